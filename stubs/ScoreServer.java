/*
 * Stand-in for the game's score server (http://www.games.example/backend/...), which can't be
 * had here. It is not that server: it keeps the submitted entries in memory while it runs.
 * Start it with `java stubs/ScoreServer.java PORT`; the game reaches it through the JVM's proxy
 * settings, -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT, so its URLs stay as written.
 *   /backend/scoresubmission.asp?name=..&score=..&email=..&country=..  keeps one entry
 *   /backend/globalhighscore.asp?top=N  answers the best N entries as name~~score~~name~~score
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    // name, score, email, country, in the order they came
    private static final List<String[]> entries = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/backend/scoresubmission.asp", exchange -> {
            Map<String, String> query = query(exchange);
            String[] entry = {query.get("name"), query.get("score"), query.get("email"), query.get("country")};
            try {
                Integer.parseInt(entry[1]);
            } catch (NumberFormatException ex) {
                reply(exchange, 400, "bad score");
                return;
            }
            synchronized (entries) {
                entries.add(entry);
            }
            System.out.println("received " + String.join(" | ", entry));
            reply(exchange, 200, "OK");
        });
        server.createContext("/backend/globalhighscore.asp", exchange -> {
            String top = query(exchange).get("top");
            List<String[]> ranked;
            synchronized (entries) {
                ranked = new ArrayList<>(entries);
            }
            ranked.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < ranked.size() && i < (top == null ? 10 : Integer.parseInt(top)); i++) {
                body.append(i == 0 ? "" : "~~").append(ranked.get(i)[0]).append("~~").append(ranked.get(i)[1]);
            }
            reply(exchange, 200, body.toString());
        });
        server.start();
        System.out.println("score server on port " + port);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
