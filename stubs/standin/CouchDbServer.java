// The CouchDB server the app replicates with: pouchdb-server (from the npm registry, installed by .ci/run into
// node_modules) kept in memory on a back port, behind a small front on 127.0.0.1 that reads each request head,
// leaves out any header line whose name is empty (the app's client-certificate header has a hidden, empty name,
// and pouchdb-server answers 400 to such a request), and hands the rest on. It seeds the server with the
// documents in stubs/standin/couchdb-seed.json (a database name to its documents).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class CouchDbServer {
    private static Process pouchdb;
    private static ServerSocket front;
    private static int backPort;

    /** Starts pouchdb-server on backPort and the front on port (once), then seeds the databases. */
    public static synchronized void start(int port, int back) throws IOException, InterruptedException {
        if (front != null) {
            return;
        }
        backPort = back;
        File server = new File("node_modules/.bin/pouchdb-server");
        if (!server.canExecute()) {
            throw new IOException("pouchdb-server is not installed: run .ci/run or npm install pouchdb-server");
        }
        File work = new File("target/pouchdb");
        work.mkdirs();
        pouchdb = new ProcessBuilder(server.getAbsolutePath(), "--in-memory", "-p", String.valueOf(back), "-n")
                .directory(work).redirectErrorStream(true).redirectOutput(new File(work, "output.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(pouchdb::destroy));
        long deadline = System.currentTimeMillis() + 30000;
        while (status("GET", "http://127.0.0.1:" + back + "/", null) != 200) {
            if (System.currentTimeMillis() > deadline) {
                throw new IOException("pouchdb-server did not start");
            }
            Thread.sleep(200);
        }
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(CouchDbServer::accept, "couchdb-front");
        acceptor.setDaemon(true);
        acceptor.start();
        seed();
    }

    /** Stops the server, as when it is down; start() brings it back, seeded anew. */
    public static synchronized void stop() throws IOException {
        if (front != null) {
            front.close();
            front = null;
        }
        if (pouchdb != null) {
            pouchdb.destroy();
            pouchdb = null;
        }
    }

    /** Writes a document (over any older one) into a database of the server, creating the database when needed. */
    public static void put(String database, String id, JsonObject document) throws IOException {
        String base = "http://127.0.0.1:" + backPort + "/" + database;
        status("PUT", base, null);
        JsonObject old = get(database, id);
        if (old != null) {
            document = document.deepCopy();
            document.add("_rev", old.get("_rev"));
        }
        int status = status("PUT", base + "/" + id, document.toString());
        if (status != 201 && status != 200) {
            throw new IOException("could not store " + database + "/" + id + ": " + status);
        }
    }

    /** A document of the server, or null. */
    public static JsonObject get(String database, String id) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + backPort + "/" + database + "/" + id).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void seed() throws IOException {
        File seed = new File("stubs/standin/couchdb-seed.json");
        if (!seed.isFile()) {
            return;
        }
        try (InputStream in = new java.io.FileInputStream(seed)) {
            JsonObject databases = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (Map.Entry<String, JsonElement> database : databases.entrySet()) {
                for (Map.Entry<String, JsonElement> document : database.getValue().getAsJsonObject().entrySet()) {
                    put(database.getKey(), document.getKey(), document.getValue().getAsJsonObject());
                }
            }
        }
    }

    private static int status(String method, String url, String body) throws IOException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (java.net.ConnectException e) {
            return -1;
        }
    }

    // ---------- the front ----------

    private static void accept() {
        while (true) {
            try {
                Socket client = front.accept();
                Thread thread = new Thread(() -> relay(client), "couchdb-front-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request per connection: the head without empty-named header lines, then the rest as it comes. */
    private static void relay(Socket client) {
        try (Socket clientSocket = client; Socket server = new Socket("127.0.0.1", backPort)) {
            InputStream in = clientSocket.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int matched = 0;
            while (matched < 4) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
                matched = (b == "\r\n\r\n".charAt(matched)) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            StringBuilder filtered = new StringBuilder();
            for (String line : head.toString(StandardCharsets.ISO_8859_1.name()).split("\r\n")) {
                if (line.isEmpty() || line.startsWith(":") || line.toLowerCase().startsWith("connection:")) {
                    continue;
                }
                filtered.append(line).append("\r\n");
            }
            filtered.append("Connection: close\r\n\r\n");
            OutputStream toServer = server.getOutputStream();
            toServer.write(filtered.toString().getBytes(StandardCharsets.ISO_8859_1));
            Thread upload = new Thread(() -> pipe(in, toServer), "couchdb-front-upload");
            upload.setDaemon(true);
            upload.start();
            pipe(server.getInputStream(), clientSocket.getOutputStream());
        } catch (IOException e) {
            // the connection ended
        }
    }

    private static void pipe(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
    }
}
