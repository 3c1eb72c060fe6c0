/*
 * Acts as a second user by calling the backend's HTTP API on the local BACKEND_PORT directly. The
 * constructor requests a verification code, reads it back from BackendServer, logs in and keeps
 * the returned JWT. post and get then send that JWT as a bearer token and return only the payload
 * field.
 */
package norravio.android.dada;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.BackendServer;

/** Another user, on another phone, talking to the backend stand-in's API with its own token. */
public final class OtherPhone {
    private final String token;

    public OtherPhone(String phone) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("phone", phone);
        call("POST", "/api/user/send_v_code", body, null);
        // The same body object now carries both phone and v_code.
        body.addProperty("v_code", BackendServer.verificationCode(phone));
        token = call("POST", "/api/user/login_with_ca", body, null).getAsJsonObject("payload")
                .get("user_jwt_auth").getAsString();
    }

    public JsonElement post(String path, JsonObject body) throws IOException {
        return call("POST", path, body, token).get("payload");
    }

    public JsonElement get(String path) throws IOException {
        return call("GET", path, null, token).get("payload");
    }

    private static JsonObject call(String method, String path, JsonObject body, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + Device.BACKEND_PORT + path).openConnection();
        connection.setRequestMethod(method);
        // The token is null for the login calls, which run before any token exists.
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // Error statuses are read from the error stream and still parsed as JSON, then thrown as
        // an IOException holding the status and body, for example 401 followed by the JSON.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            if (status >= 400) {
                throw new IOException(status + " " + answer);
            }
            return answer;
        }
    }
}
