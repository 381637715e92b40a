/*
 * Stand-in for the game's server (not rebuilt): a small HTTP server on the app's game_server
 * address. It issues order ids, keeps the records sent to it, and turns a 360 login code into the
 * user's token; each answer is computed from the request.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class GameServer {

    /** The records sent to /record, each its query's parameters. */
    public final List<Map<String, String>> records = new CopyOnWriteArrayList<>();
    private final AtomicInteger orders = new AtomicInteger();
    private final HttpServer server;

    public GameServer(String address) throws IOException {
        URI uri = URI.create(address);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/order", exchange -> answer(exchange, order(query(exchange))));
        server.createContext("/token", exchange -> answer(exchange, token(query(exchange))));
        server.createContext("/record", exchange -> {
            records.add(query(exchange));
            answer(exchange, "ok");
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** An order id for a player's positive whole amount on a server; "" when it can't be issued. */
    private String order(Map<String, String> query) {
        String username = query.getOrDefault("username", "");
        String money = query.getOrDefault("money", "");
        if (username.isEmpty() || !money.matches("[1-9][0-9]*")) {
            return "";
        }
        return query.get("serverId") + "-" + username + "-" + money + "-" + orders.incrementAndGet();
    }

    /** A login code is "<360 user id>.<nonce>"; the token and the game's ids follow from it. */
    private String token(Map<String, String> query) {
        String code = query.getOrDefault("code", "");
        if (!code.matches("[0-9]+\\.[0-9a-f]+") || query.getOrDefault("app_key", "").isEmpty()) {
            return "{\"status\":\"1\",\"info\":\"invalid code " + code + "\"}";
        }
        String userId = code.substring(0, code.indexOf('.'));
        return "{\"status\":\"0\",\"info\":{\"username\":\"player" + userId + "\",\"access_token\":\""
                + Integer.toHexString(code.hashCode()) + "\",\"originalid\":\"" + userId + "\",\"uid\":\"g" + userId + "\"}}";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
