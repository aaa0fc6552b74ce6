/*
 * Stand-in for the share server (a server that can't be had here): a small HTTP server on
 * 127.0.0.1 that stores each upload, the form fields code and name, under a new id and answers
 * with that id as plain text. The app reaches it through the system property share.url.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ShareServer {
    private final HttpServer server;
    private final AtomicInteger lastId = new AtomicInteger(1000);
    /** The uploads by id: each a map with the fields code and name. */
    public final Map<String, Map<String, String>> uploads = new ConcurrentHashMap<>();

    /** Starts the server on a free port and points the app's share.url at it. */
    public static ShareServer start() throws IOException {
        ShareServer share = new ShareServer();
        share.server.start();
        System.setProperty("share.url", share.url());
        return share;
    }

    private ShareServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/webble/share", this::upload);
    }

    private void upload(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                    field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
        }
        String id = String.valueOf(lastId.incrementAndGet());
        uploads.put(id, fields);
        byte[] answer = id.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/webble/share";
    }

    public void stop() {
        server.stop(0);
    }
}
