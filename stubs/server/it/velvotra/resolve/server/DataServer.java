/*
 * Stand-in for the app's data server, which can't be had here. It listens on 127.0.0.1, answers
 * 401 unless the request carries the Basic auth of the user and password it was started with, and
 * serves GET /api/<endpoint> from the JSON arrays in a folder (the app's assets, api/), filtered by
 * the query that the app's DataManager sends. Any other path answers 404.
 *
 * By hand: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *          -Dexec.mainClass=it.velvotra.resolve.server.DataServer -Dexec.args="PORT USER PASSWORD"
 */
package it.velvotra.resolve.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** For each endpoint, the query parameter that filters it and the field that it matches. */
    private static final Map<String, Map<String, String>> FILTERS = new HashMap<>();

    static {
        FILTERS.put("allevamento", Map.of("id", "id"));
        FILTERS.put("esame", Map.of("allevamentoId", "allevamento", "specieId", "specie", "malattiaId", "malattia"));
        FILTERS.put("anagrafe", Map.of("allevamentoId", "allevamento"));
        FILTERS.put("specie", Map.of());
        FILTERS.put("malattia", Map.of());
    }

    private final HttpServer server;
    private final File apiDir;
    private final String authorization;

    public DataServer(int port, String user, String password, File apiDir) throws IOException {
        this.apiDir = apiDir;
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().replaceFirst("^/api/", "");
        byte[] body = new byte[0];
        int status;
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else if (!"GET".equals(exchange.getRequestMethod()) || !FILTERS.containsKey(endpoint)) {
            status = 404;
        } else {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            ArrayNode result = MAPPER.createArrayNode();
            for (JsonNode item : MAPPER.readTree(new File(apiDir, endpoint))) {
                if (matches(endpoint, item, query)) {
                    result.add(item);
                }
            }
            status = 200;
            body = MAPPER.writeValueAsBytes(result);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean matches(String endpoint, JsonNode item, Map<String, String> query) {
        for (Map.Entry<String, String> filter : FILTERS.get(endpoint).entrySet()) {
            String value = query.get(filter.getKey());
            if (value != null && !value.equals(item.path(filter.getValue()).asText())) {
                return false;
            }
        }
        String specieIds = query.get("specieId");
        if ("allevamento".equals(endpoint) && specieIds != null) {
            // species 1 are the pigs (suini), species 2 the wild boars (cinghiali)
            List<String> ids = Arrays.asList(specieIds.split(","));
            return (ids.contains("1") && item.path("suini").asInt() > 0)
                    || (ids.contains("2") && item.path("cinghiali").asInt() > 0);
        }
        return true;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        DataServer server = new DataServer(Integer.parseInt(args[0]), args[1], args[2], new File("src/main/assets/api"));
        server.start();
        System.out.println("Data server on http://127.0.0.1:" + server.getPort() + "/");
    }
}
