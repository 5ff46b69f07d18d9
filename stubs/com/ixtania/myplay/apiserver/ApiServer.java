// Replacement of the app's HTTP API server, which can't be had here: a small working backend on
// this machine. It serves the catalogue in catalogue.json (beside this file) and keeps the user's
// state (login, favourites, playlists, follows, languages, coins, subscription) in memory. Every
// answer is computed from that data and that state; the app reaches it only through its settings
// (R.string.api_base_url and the URL templates that music_home.php hands out).
package com.ixtania.myplay.apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ApiServer {

    /** The port the app's settings name (R.string.api_base_url). */
    public static final int DEFAULT_PORT = 8765;

    /** One endpoint: answers a request from its query and body. */
    interface Endpoint {
        Object answer(Request request) throws IOException;
    }

    /** What an endpoint reads of a request. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final String body;

        Request(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        String param(String name, String fallback) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }
    }

    /** Raw bytes with their content type, for answers that are not JSON (audio). */
    static final class Bytes {
        final String contentType;
        final byte[] data;

        Bytes(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final HttpServer server;
    private final Catalogue catalogue;
    private final UserState state = new UserState();
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private final Set<String> refused = ConcurrentHashMap.newKeySet();
    private final Gson gson = new Gson();

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        catalogue = Catalogue.load();
        Endpoints.register(this, catalogue, state);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the given port of this machine (0: any free port). */
    public static ApiServer start(int port) throws IOException {
        ApiServer apiServer = new ApiServer(port);
        apiServer.server.start();
        return apiServer;
    }

    /** Arguments: the port, then a catalogue file to serve instead of catalogue.json (see Catalogue.load). */
    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            System.setProperty("apiserver.catalogue", args[1]);
        }
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("API server on " + apiServer.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public UserState state() {
        return state;
    }

    public void stop() {
        server.stop(0);
    }

    /** From now on the server refuses (HTTP 403) this request, path and query, as a test asks: one song's stream, say. */
    public void refuse(String pathAndQuery) {
        refused.add(pathAndQuery);
    }

    void add(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        Endpoint endpoint = endpoints.get(path);
        int status = 200;
        byte[] out;
        String type = "application/json";
        try {
            if (endpoint == null) {
                status = 404;
                out = ("{\"code\":404,\"message\":\"no endpoint " + path + "\"}").getBytes(StandardCharsets.UTF_8);
            } else if (refused.contains(path + "?" + exchange.getRequestURI().getRawQuery())) {
                status = 403;
                out = "{\"code\":403,\"message\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                Object answer = endpoint.answer(new Request(exchange.getRequestMethod(), path,
                        query(exchange.getRequestURI().getRawQuery()), read(exchange.getRequestBody())));
                if (answer instanceof Bytes) {
                    type = ((Bytes) answer).contentType;
                    out = ((Bytes) answer).data;
                } else {
                    out = (answer instanceof JsonElement ? answer.toString() : gson.toJson(answer))
                            .getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("code", 400);
            error.addProperty("message", String.valueOf(e.getMessage()));
            out = error.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
