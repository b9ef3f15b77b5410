/*
 * Replacement for the app's REST backend (stubs/backend), not the real server: the in-memory data
 * of the replacement server. The catalogue, settings and one verified user come from
 * stubs/backend/seed.json; users, tokens, codes, favourites, shares, hearts, gifts, devices and
 * tickets created by the routes are kept here only while the server runs.
 */
package com.galmebex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are Gson JsonObjects keyed as the app's JSON is, so views copy them with little mapping.
 * All access happens under the Store's own lock (the server takes it for each request).
 */
public final class Store {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A bearer token; refresh_token revokes the old one and issues a new one for the same subject. */
    static final class Token {
        String value;
        Integer userId;
        Integer guestId;
        long expiresAt;
        boolean revoked;
    }

    final JsonObject settings;
    final List<JsonObject> countries, categories, companies, offers, sponsors, notifications,
            preparedPoints, users, hearts, gifts;
    final List<JsonObject> guests = new ArrayList<>(), favOffers = new ArrayList<>(),
            favCompanies = new ArrayList<>(), fbShares = new ArrayList<>(),
            emailShares = new ArrayList<>(), devices = new ArrayList<>(),
            tickets = new ArrayList<>(), analytics = new ArrayList<>();
    final Map<Integer, JsonObject> branches = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    private final List<JsonObject> outbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    Store(JsonObject seed) {
        settings = seed.getAsJsonObject("settings");
        countries = rows(seed, "countries");
        categories = rows(seed, "categories");
        companies = rows(seed, "companies");
        offers = rows(seed, "offers");
        sponsors = rows(seed, "sponsors");
        notifications = rows(seed, "notifications");
        preparedPoints = rows(seed, "prepared_points");
        users = rows(seed, "users");
        hearts = rows(seed, "hearts");
        gifts = rows(seed, "gifts");
        for (JsonObject company : companies) {
            for (JsonElement b : company.getAsJsonArray("branches")) {
                JsonObject branch = b.getAsJsonObject();
                branch.addProperty("company_id", company.get("id").getAsInt());
                branches.put(branch.get("id").getAsInt(), branch);
            }
        }
        for (JsonObject user : users) {
            if (user.has("password")) user.addProperty("password", hash(user.remove("password").getAsString()));
        }
        for (JsonObject row : hearts) stamp(row, false);
        for (JsonObject row : gifts) stamp(row, false);
    }

    /**
     * Loads the seed from the system property galmebex.backend.seed, else stubs/backend/seed.json
     * under the working directory, else under a parent of the folder the server's classes were
     * loaded from (target/test-classes in the Maven build).
     */
    static Store load() throws IOException {
        List<File> candidates = new ArrayList<>();
        String property = System.getProperty("galmebex.backend.seed");
        if (property != null) candidates.add(new File(property));
        candidates.add(new File("stubs/backend/seed.json"));
        try {
            File dir = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) candidates.add(new File(dir, "stubs/backend/seed.json"));
        } catch (URISyntaxException | SecurityException | NullPointerException ignored) {
            // no class location: the working directory is the only place looked at
        }
        for (File file : candidates) {
            if (file.isFile()) {
                try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                    return new Store(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        }
        throw new IOException("seed.json not found; looked at " + candidates);
    }

    private static List<JsonObject> rows(JsonObject seed, String key) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray array = seed.getAsJsonArray(key);
        if (array != null) for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }

    // ---- test and console hooks ----

    /** Puts the server into maintenance (every route answers 503 with the message), or out with null. */
    public synchronized void setMaintenance(String message) {
        JsonObject maintenance = settings.getAsJsonObject("maintenance");
        maintenance.addProperty("status", message == null ? 0 : 1);
        if (message != null) maintenance.addProperty("message", message);
    }

    /** The e-mails the server would have sent, oldest first: each {to, subject, body}. */
    public synchronized List<JsonObject> outbox() {
        return new ArrayList<>(outbox);
    }

    /** Ends the lifetime of every token issued so far, as if their TTL had passed; refresh_token still rotates them. */
    public synchronized void expireTokens() {
        for (Token token : tokens.values()) token.expiresAt = Math.min(token.expiresAt, System.currentTimeMillis());
    }

    /** The maintenance message while the maintenance setting is on, else null. */
    String maintenance() {
        JsonObject maintenance = settings.getAsJsonObject("maintenance");
        return maintenance != null && maintenance.get("status").getAsInt() == 1
                ? maintenance.get("message").getAsString() : null;
    }

    void mail(String to, String subject, String body) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", to);
        mail.addProperty("subject", subject);
        mail.addProperty("body", body);
        outbox.add(mail);
        System.out.println("[backend] mail to " + to + ": " + subject + " - " + body);
    }

    // ---- rows ----

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** Adds the row to the list with the next free id and its time stamps; returns the row. */
    static JsonObject insert(List<JsonObject> list, JsonObject row) {
        int max = 0;
        for (JsonObject r : list) max = Math.max(max, r.get("id").getAsInt());
        row.addProperty("id", max + 1);
        stamp(row, false);
        list.add(row);
        return row;
    }

    /** Sets updated_at to now (and created_at when missing, or always when touched is false). */
    static JsonObject stamp(JsonObject row, boolean touched) {
        if (!row.has("created_at")) row.addProperty("created_at", now());
        if (touched || !row.has("updated_at")) row.addProperty("updated_at", now());
        return row;
    }

    static JsonObject byId(List<JsonObject> list, Integer id) {
        return id == null ? null : first(list, "id", id);
    }

    static JsonObject first(List<JsonObject> list, String key, Object value) {
        for (JsonObject row : list) if (matches(row, key, value)) return row;
        return null;
    }

    static List<JsonObject> where(List<JsonObject> list, String key, Object value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : list) if (matches(row, key, value)) found.add(row);
        return found;
    }

    private static boolean matches(JsonObject row, String key, Object value) {
        JsonElement e = row.get(key);
        if (e == null || e.isJsonNull()) return value == null;
        return value != null && e.getAsString().equalsIgnoreCase(String.valueOf(value));
    }

    JsonObject userByEmail(String email) {
        return email == null ? null : first(users, "email", email.trim());
    }

    /** The offer of the given kind ("bg" or "standard"), or any kind when kind is null. */
    JsonObject offer(Integer id, String kind) {
        JsonObject offer = byId(offers, id);
        return offer != null && (kind == null || kind.equals(offer.get("offer_type").getAsString())) ? offer : null;
    }

    /** "Expired" once the seed says so or end_datetime has passed, else the seed status. */
    static String offerStatus(JsonObject offer) {
        String status = offer.get("status").getAsString();
        JsonElement end = offer.get("end_datetime");
        if (end != null && !end.isJsonNull() && LocalDateTime.parse(end.getAsString(), TIME).isBefore(LocalDateTime.now())) {
            return "Expired";
        }
        return status;
    }

    // ---- users and tokens ----

    static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(("galmebex:" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) hex.append(String.format("%02x", x));
        return hex.toString();
    }

    String randomDigits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) digits.append(random.nextInt(10));
        return digits.toString();
    }

    Token issueToken(Integer userId, Integer guestId) {
        Token token = new Token();
        token.value = randomHex(24);
        token.userId = userId;
        token.guestId = guestId;
        token.expiresAt = System.currentTimeMillis() + settings.get("token_ttl_minutes").getAsLong() * 60_000L;
        tokens.put(token.value, token);
        return token;
    }

    /** A known, unrevoked and unexpired token, else null. */
    Token validToken(String value) {
        Token token = value == null ? null : tokens.get(value);
        return token != null && !token.revoked && token.expiresAt > System.currentTimeMillis() ? token : null;
    }

    // ---- geography ----

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 1000.0) / 1000.0;
    }

    /** The offer's branches (branch_ids, or all the company's branches) or its redemption branches. */
    List<JsonObject> offerBranches(JsonObject offer, boolean redemption) {
        JsonArray ids = offer.getAsJsonArray(redemption ? "redemption_branch_ids" : "branch_ids");
        if (ids == null) return companyBranches(offer.get("company_id").getAsInt());
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject branch = branches.get(id.getAsInt());
            if (branch != null) list.add(branch);
        }
        return list;
    }

    List<JsonObject> companyBranches(int companyId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject branch : branches.values()) {
            if (branch.get("company_id").getAsInt() == companyId) list.add(branch);
        }
        list.sort((a, b) -> a.get("id").getAsInt() - b.get("id").getAsInt());
        return list;
    }

    /**
     * The nearest active branch of the list to lat/lng with its distance as "distance" in a copy,
     * or the first active branch without a distance when lat/lng are unknown; null if none.
     */
    static JsonObject nearest(List<JsonObject> list, Double lat, Double lng) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonObject branch : list) {
            if (!"Active".equals(branch.get("status").getAsString())) continue;
            if (lat == null || lng == null) {
                if (best == null) best = branch.deepCopy();
                continue;
            }
            double d = km(lat, lng, branch.get("map_latitude").getAsDouble(), branch.get("map_longitude").getAsDouble());
            if (d < bestKm) {
                bestKm = d;
                best = branch.deepCopy();
                best.addProperty("distance", d);
            }
        }
        return best;
    }

    static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
