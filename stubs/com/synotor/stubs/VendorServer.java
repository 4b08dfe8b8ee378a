/*
 * STAND-IN: the vendor's HTTP servers (script cdn, event log endpoint, editor screenshot upload),
 * which cannot be reached here. One small JDK server on 127.0.0.1 plays all three: it serves the
 * script files it is given and keeps what is posted to the log and screenshot endpoints. Point the
 * SDK at it with the system property synotor.baseUrl = baseUrl().
 */
package com.synotor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VendorServer implements AutoCloseable {

    public static final String EVENT_PATH = "/event/bulkLog";
    public static final String UPLOAD_PATH = "/ScreenshotApi/UploadImage";

    /** A request body kept by the server. */
    public static final class Post {
        public final String path;
        public final String contentType;
        public final String body;

        Post(String path, String contentType, String body) {
            this.path = path;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, String> files = new ConcurrentHashMap<>();
    private final List<Post> posts = new CopyOnWriteArrayList<>();

    public VendorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves content at path from now on. */
    public void serve(String path, String content) {
        files.put(path, content);
    }

    /** What was posted to path, oldest first. */
    public List<Post> posts(String path) {
        final List<Post> found = new ArrayList<>();
        for (Post post : posts) {
            if (post.path.equals(path)) {
                found.add(post);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String method = exchange.getRequestMethod();
        final byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if ("GET".equals(method) && files.containsKey(path)) {
            reply(exchange, 200, files.get(path));
        } else if ("POST".equals(method) && (path.equals(EVENT_PATH) || path.equals(UPLOAD_PATH))) {
            posts.add(new Post(path, exchange.getRequestHeaders().getFirst("Content-Type"), new String(body, StandardCharsets.UTF_8)));
            reply(exchange, 200, "{\"status\":\"ok\"}");
        } else {
            reply(exchange, 404, "not found: " + method + " " + path);
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
