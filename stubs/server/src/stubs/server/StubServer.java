/*
 * Runs one process-wide JDK HttpServer whose static state (server, data folder, overrides map) is
 * shared by every caller, so start must run before any request is served. Each request goes
 * through handle, and its path is normalised first. A POST body has each field URL-decoded, with
 * newlines in values turned into spaces, before its line is logged. A GET path is looked up in the
 * overrides first, which win over files. Only then is it tried as a file under the data folder,
 * accepted only when its canonical path lies inside that folder. Tests read the log back with
 * posts and reset it with clearPosts.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's HTTP server (Constants.FRONT_SERVER / MAIN_SERVER, http://app.example:8080/,
 * pointed at 127.0.0.1 by the hosts file stubs/hosts). GET answers from files under the data folder:
 * the exact path, else path + ".json", else path + ".html" (so /api/v1/x -> api/v1/x.json,
 * /poster/current -> poster/current.html); repeated slashes are folded and the query string is ignored.
 * POST appends one line "path field=value&..." to the posts file and answers {"result":"ok"}.
 */
public class StubServer {

    public static final int PORT = 8080;

    private static HttpServer server;
    private static File data;
    private static final Map<String, String> overrides = Collections.synchronizedMap(new HashMap<String, String>());

    /** Starts on 127.0.0.1:8080; no-op when already started here; throws when another process holds the port. */
    public static synchronized void start(File dataDir) {
        if (server != null) {
            return;
        }
        data = dataDir.getAbsoluteFile();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        } catch (BindException e) {
            throw new IllegalStateException("StubServer: 127.0.0.1:" + PORT + " is already in use by another server; stop it first", e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", StubServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** In-memory answer for a GET path (e.g. "/api/v1/firmwares/search/currentVersion"); body null -> 404. */
    public static void override(String path, String body) {
        overrides.put(normalise(path), body);
    }

    public static void clearOverrides() {
        overrides.clear();
    }

    public static String posts() {
        try {
            File f = postsFile();
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void clearPosts() {
        postsFile().delete();
    }

    private static File postsFile() {
        String p = System.getProperty("stub.posts");
        return p != null ? new File(p) : new File(System.getProperty("java.io.tmpdir"), "stub-server-posts.log");
    }

    private static String normalise(String path) {
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        return ("/" + path).replaceAll("/+", "/");
    }

    private static void handle(HttpExchange ex) throws IOException {
        // toString, not getPath: "//downloads/..." would parse as a host name.
        String path = normalise(ex.getRequestURI().toString());
        try {
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                StringBuilder fields = new StringBuilder();
                for (String pair : form.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    fields.append(fields.length() > 0 ? "&" : "").append(name).append('=').append(value.replace('\n', ' '));
                }
                String line = path + " " + fields;
                synchronized (StubServer.class) {
                    Files.write(postsFile().toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                System.out.println("StubServer POST " + line);
                send(ex, 200, "application/json", "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (overrides.containsKey(path)) {
                String body = overrides.get(path);
                if (body == null) {
                    notFound(ex);
                } else {
                    String trimmed = body.trim();
                    String type = trimmed.startsWith("{") || trimmed.startsWith("[") ? "application/json" : "text/html";
                    send(ex, 200, type, body.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            for (String suffix : new String[] {"", ".json", ".html"}) {
                File f = new File(data, path + suffix);
                if (f.isFile() && f.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator)) {
                    String name = f.getName();
                    String type = name.endsWith(".json") ? "application/json" : name.endsWith(".html") ? "text/html"
                            : name.endsWith(".png") ? "image/png" : "application/octet-stream";
                    send(ex, 200, type, Files.readAllBytes(f.toPath()));
                    return;
                }
            }
            notFound(ex);
        } finally {
            ex.close();
        }
    }

    // A JSON body, so the app's JsonHttpResponseHandler reaches its onFailure(..., JSONObject).
    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type.startsWith("image") || type.endsWith("stream") ? type : type + "; charset=utf-8");
        // No kept-alive connections: each request of the app (or of a test) gets a fresh one.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Start command: args dataDir [postsFile]; runs until killed. */
    public static void main(String[] args) {
        if (args.length > 1) {
            System.setProperty("stub.posts", args[1]);
        }
        start(new File(args[0]));
        System.out.println("StubServer on http://127.0.0.1:" + PORT + "/ serving " + data + ", posts to " + postsFile());
    }
}
