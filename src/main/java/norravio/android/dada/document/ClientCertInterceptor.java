/*
 * Attaches a client certificate and private key to each outgoing HTTPS request and adds a header
 * built from the constructor argument. On every interceptRequest call it rebuilds an in-memory key
 * store from decoded strings, wraps it in an SSL context and installs that context's socket
 * factory on the connection. If any build step throws, the error is printed and the request
 * continues without the client certificate.
 */
package norravio.android.dada.document;

import android.util.Base64;

import com.cloudant.http.HttpConnectionInterceptorContext;
import com.cloudant.http.HttpConnectionRequestInterceptor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import norravio.android.dada.model.OnePassLogin;
import norravio.android.dada.utils.StringDecoder;

import org.apache.commons.io.IOUtils;

public class ClientCertInterceptor implements HttpConnectionRequestInterceptor {

  /**
   * Value formatted into the added request header on every intercepted request.
   */
  private final String headerArgument;

  public ClientCertInterceptor(String headerArgument) {
    this.headerArgument = headerArgument;
  }

  @Override
  public HttpConnectionInterceptorContext interceptRequest(HttpConnectionInterceptorContext context) {
    SSLContext sslContext = null;
    InputStream certInputStream = null;
    try {
      // The certificate text is decoded and wrapped in a stream for the certificate factory to
      // parse; the finally block closes it.
      certInputStream = IOUtils.toInputStream(StringDecoder.decode(""));

      KeyFactory keyFactory = null;
      PrivateKey privateKey = null;
      Certificate cert = null;
      KeyStore keystore = null;
      KeyManagerFactory keyManagerFactory = null;

      cert = CertificateFactory.getInstance(OnePassLogin.xorDecode("")).generateCertificate(certInputStream);

      // Every match of a decoded regular expression is stripped from the decoded key text before
      // Base64 decoding yields the PKCS#8 key bytes.
      String privateKeyContents = StringDecoder.decode("")
              .replaceAll(OnePassLogin.xorDecode(""), "");
      byte[] privateKeyBytes = Base64.decode(privateKeyContents, Base64.DEFAULT);

      PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
      try {
        keyFactory = KeyFactory.getInstance(StringDecoder.decode(""), OnePassLogin.xorDecode(""));
      } catch(Exception e) {
        // provider unavailable: fall back to the default one below
      }
      if (keyFactory == null) {
        keyFactory = KeyFactory.getInstance(StringDecoder.decode(""));
      }
      privateKey = keyFactory.generatePrivate(keySpec);

      keystore = KeyStore.getInstance(OnePassLogin.xorDecode(""));
      // Loading with a null stream and password creates an empty key store, which must happen
      // before entries can be set.
      keystore.load(null, null);
      keystore.setKeyEntry(StringDecoder.decode(""), privateKey, OnePassLogin.xorDecode("").toCharArray(), new Certificate[] { cert });

      keyManagerFactory = KeyManagerFactory.getInstance(StringDecoder.decode(""));
      keyManagerFactory.init(keystore, OnePassLogin.xorDecode("").toCharArray());

      sslContext = SSLContext.getInstance(StringDecoder.decode(""));
      // Only key managers are supplied; passing null trust managers and random source leaves those
      // to the platform defaults.
      sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

    } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | KeyManagementException | UnrecoverableKeyException | InvalidKeySpecException | IOException e) {
      // A failure leaves sslContext null, so the socket factory step below is skipped.
      e.printStackTrace();
    } finally {
      if (certInputStream != null) {
        try {
          certInputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    HttpURLConnection connection = context.connection.getConnection();
    // Plain HTTP connections and a failed build both leave the connection's socket factory
    // unchanged.
    if (connection instanceof HttpsURLConnection && sslContext != null) {
      HttpsURLConnection connections = (HttpsURLConnection) connection;
      connections.setSSLSocketFactory(sslContext.getSocketFactory());
    }
    // The header is added whether or not the certificate setup succeeded.
    context.connection.requestProperties.put(
            OnePassLogin.xorDecode(""),
            String.format(StringDecoder.decode(""), headerArgument));
    return context;
  }
}
