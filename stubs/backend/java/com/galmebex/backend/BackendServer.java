/*
 * Replacement for the app's REST backend (stubs/backend), not the real server: a small working
 * server, written from the app's own callers (dao/api/ApiService.kt and the repositories), on the
 * JDK's HTTP server and Gson. It binds 127.0.0.1 on a given or free port; tests start and stop it
 * in their own JVM and point the app at baseUrl() through the galmebex.baseUrl system property.
 */
package com.galmebex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** Runs the routes of AccountRoutes, CatalogueRoutes and LoyaltyRoutes over one Store. */
public final class BackendServer {

    /** One route: returns the JSON body of a 2xx reply or throws HttpError. */
    interface Route {
        JsonElement handle(Call call);
    }

    /** A non-2xx reply with its JSON body. */
    static final class HttpError extends RuntimeException {
        final int status;
        final JsonObject body;

        HttpError(int status, JsonObject body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }

        /** {status_code, message}. */
        static HttpError of(int status, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("status_code", status);
            body.addProperty("message", message);
            return new HttpError(status, body);
        }

        /** 422 with error.{field: [message]}, as the app's validation error bodies have it. */
        static HttpError invalid(String field, String message) {
            HttpError error = of(422, message);
            JsonObject fields = new JsonObject();
            JsonArray messages = new JsonArray();
            messages.add(message);
            fields.add(field, messages);
            error.body.add("error", fields);
            return error;
        }
    }

    /** One request: its path, query and JSON body, and the token's subject once checked. */
    static final class Call {
        final String method, path, base;
        final Map<String, String> query = new HashMap<>();
        final JsonObject body;
        final String bearer;
        final Store store;
        int status = 200;

        Call(HttpExchange exchange, Store store, String base) throws IOException {
            this.store = store;
            this.base = base;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            String text = Store.text(readAll(exchange.getRequestBody())).trim();
            JsonElement parsed = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            if (!parsed.isJsonObject()) throw HttpError.of(400, "A JSON object is expected");
            body = parsed.getAsJsonObject();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        }

        /** The field from the body, else from the query; blank counts as absent. */
        String str(String key) {
            JsonElement e = body.get(key);
            String value = e == null || e.isJsonNull() ? query.get(key) : e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return value == null || value.trim().isEmpty() || "null".equals(value.trim()) ? null : value.trim();
        }

        Integer integer(String key) {
            Double value = number(key);
            return value == null ? null : value.intValue();
        }

        Double number(String key) {
            String value = str(key);
            try {
                return value == null ? null : Double.valueOf(value);
            } catch (NumberFormatException e) {
                throw HttpError.invalid(key, "The " + key + " must be a number.");
            }
        }

        String required(String key) {
            String value = str(key);
            if (value == null) throw HttpError.invalid(key, "The " + key.replace('_', ' ') + " field is required.");
            return value;
        }

        /** Any valid bearer token (user or guest), else 401. */
        Store.Token token() {
            Store.Token token = store.validToken(bearer);
            if (token == null) throw HttpError.of(401, "Unauthenticated.");
            return token;
        }

        /** The token's user: 401 without a valid token, 403 for a guest or another user's app_user_id. */
        JsonObject user() {
            Store.Token token = token();
            if (token.userId == null) throw HttpError.of(403, "Please sign in to use this feature.");
            Integer claimed = integer("app_user_id");
            if (claimed != null && !claimed.equals(token.userId)) throw HttpError.of(403, "This account does not match the signed-in user.");
            return Store.byId(store.users, token.userId);
        }

        /** The token's user, or null for a guest token (a valid token is still required). */
        JsonObject userOrGuest() {
            return token().userId == null ? null : user();
        }

        /** Absolute URL for a stored relative image path; absolute ones pass through. */
        JsonElement url(JsonElement path) {
            if (path == null || path.isJsonNull()) return JsonNull.INSTANCE;
            String value = path.getAsString();
            return new JsonPrimitive(value.matches("^[a-z]+://.*") ? value : base + value);
        }
    }

    /** A 1x1 grey PNG, served for every image path the seed names (uploaded pictures are served as sent). */
    private static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC");

    private final HttpServer http;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();

    private BackendServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        AccountRoutes.register(this);
        CatalogueRoutes.register(this);
        LoyaltyRoutes.register(this);
        http.createContext("/", this::exchange);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed data. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer server = new BackendServer(http, Store.load());
        http.start();
        return server;
    }

    public static BackendServer start() throws IOException {
        return start(0);
    }

    public void stop() {
        http.stop(0);
    }

    /** http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public Store store() {
        return store;
    }

    /** Registers a route under "METHOD path"; a path ending in "/*" takes every path below it. */
    void route(String methodAndPath, Route route) {
        routes.put(methodAndPath, route);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        int status;
        JsonElement reply;
        byte[] raw = null;
        try {
            Call call = new Call(exchange, store, baseUrl());
            synchronized (store) {
                String maintenance = store.maintenance();
                if (maintenance != null) throw HttpError.of(503, maintenance);
                if (call.method.equals("GET") && call.path.startsWith("images/")) {
                    raw = store.images.containsKey(call.path) ? store.images.get(call.path) : PLACEHOLDER;
                }
                Route route = routes.get(call.method + " " + call.path);
                int slash = call.path.indexOf('/');
                if (route == null && slash > 0) route = routes.get(call.method + " " + call.path.substring(0, slash) + "/*");
                if (route == null && raw == null) throw HttpError.of(404, "No route for " + call.method + " /" + call.path);
                reply = raw == null ? route.handle(call) : null;
                status = call.status;
            }
        } catch (HttpError e) {
            status = e.status;
            reply = e.body;
        } catch (JsonParseException e) {
            status = 400;
            reply = HttpError.of(400, "Malformed JSON: " + e.getMessage()).body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = HttpError.of(500, "Server error: " + e).body;
        }
        byte[] bytes = raw != null ? raw : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", raw != null
                ? (exchange.getRequestURI().getPath().endsWith(".png") ? "image/png" : "image/jpeg")
                : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Runs the server alone: optional argument the port (default 8080); stops with Ctrl-C. */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[backend] listening on " + server.baseUrl() + " (seed user member@example.com / Member123)");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }
}
