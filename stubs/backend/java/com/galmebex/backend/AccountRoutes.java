/*
 * Replacement for the app's REST backend (stubs/backend), not the real server: the account,
 * session, profile, settings, notification and support routes of the replacement server.
 */
package com.galmebex.backend;

import com.galmebex.backend.BackendServer.Call;
import com.galmebex.backend.BackendServer.HttpError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class AccountRoutes {

    private static final String EMAIL = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$";

    private AccountRoutes() {
    }

    static void register(BackendServer server) {
        server.route("POST register", AccountRoutes::register);
        server.route("GET verify/*", AccountRoutes::verify);
        server.route("POST login", AccountRoutes::login);
        server.route("POST register_social", AccountRoutes::registerSocial);
        server.route("POST check_user", call -> {
            if (call.store.userByEmail(call.required("email")) == null) throw HttpError.of(404, "No account with this email.");
            return message("An account with this email exists.");
        });
        server.route("POST resend_verification_code", AccountRoutes::resendVerification);
        server.route("POST register_guest", call -> {
            JsonObject guest = Store.insert(call.store.guests, new JsonObject());
            JsonObject reply = message("Guest session started.");
            reply.addProperty("token", call.store.issueToken(null, guest.get("id").getAsInt()).value);
            return reply;
        });
        server.route("POST refresh_token", call -> {
            Store.Token old = call.store.tokens.get(call.str("token"));
            if (old == null || old.revoked) throw HttpError.of(401, "Token cannot be refreshed.");
            old.revoked = true;
            JsonObject reply = new JsonObject();
            reply.addProperty("new_token", call.store.issueToken(old.userId, old.guestId).value);
            reply.addProperty("status_code", 200);
            return reply;
        });
        server.route("POST send_pass_verification_code", AccountRoutes::sendResetCode);
        server.route("POST verify_pass_verification_code", call -> {
            checkResetCode(call);
            return message("The code is valid.");
        });
        server.route("POST update_password", call -> {
            JsonObject user = checkResetCode(call);
            String password = call.required("password");
            if (password.length() < 6) throw HttpError.invalid("password", "The password must be at least 6 characters.");
            user.addProperty("password", Store.hash(password));
            user.remove("reset");
            Store.stamp(user, true);
            return message("Your password has been changed.");
        });
        server.route("GET get_profile", call -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("status_code", 200);
            reply.add("data", userView(call, call.user()));
            return reply;
        });
        server.route("POST update_profile", AccountRoutes::updateProfile);
        server.route("GET get_countries", call -> {
            call.token();
            JsonObject reply = new JsonObject();
            reply.addProperty("response", true);
            reply.add("data", list(call.store.countries, call, "flag_image"));
            return reply;
        });
        server.route("POST fetch_app_settings", AccountRoutes::settings);
        server.route("POST analytics", call -> {
            Store.Token token = call.token();
            JsonObject event = new JsonObject();
            event.addProperty("app_user_id", token.userId);
            event.addProperty("guest_id", token.guestId);
            event.addProperty("event", "app_open");
            Store.insert(call.store.analytics, event);
            return message("Recorded.");
        });
        server.route("POST register_notification_user", AccountRoutes::registerDevice);
        server.route("GET fetch_notifications", call -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("status_code", 200);
            reply.add("data", notifications(call));
            return reply;
        });
        server.route("POST fetch_notification_detail", call -> {
            call.required("id");
            int id = call.integer("id");
            for (JsonElement n : notifications(call)) {
                if (n.getAsJsonObject().get("id").getAsInt() == id) {
                    JsonObject reply = new JsonObject();
                    reply.addProperty("status_code", 200);
                    reply.add("data", n);
                    return reply;
                }
            }
            throw HttpError.of(404, "Notification not found.");
        });
        server.route("POST create_appuser_support", AccountRoutes::support);
    }

    static JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status_code", 200);
        reply.addProperty("message", text);
        return reply;
    }

    /** Copies of the rows with the named image fields made absolute. */
    static JsonArray list(List<JsonObject> rows, Call call, String... imageKeys) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject copy = row.deepCopy();
            for (String key : imageKeys) if (copy.has(key)) copy.add(key, call.url(copy.get(key)));
            array.add(copy);
        }
        return array;
    }

    /** UserDetail as the app reads it (never the password, codes or tokens). */
    static JsonObject userView(Call call, JsonObject user) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "first_name", "last_name", "email", "gender", "mobile", "birth_date",
                "country_id", "galmebex_score", "created_at", "updated_at"}) {
            if (user.has(key)) view.add(key, user.get(key));
        }
        view.add("profile_pic", call.url(user.get("profile_pic")));
        JsonElement countryId = user.get("country_id");
        JsonObject country = countryId == null || countryId.isJsonNull() ? null : Store.byId(call.store.countries, countryId.getAsInt());
        if (country != null) {
            JsonObject c = new JsonObject();
            c.add("id", country.get("id"));
            c.add("country", country.get("country"));
            view.add("country", c);
        }
        return view;
    }

    /** The login reply: {status_code, message, data: user, token, qr}, with a new token. */
    private static JsonObject session(Call call, JsonObject user, String text) {
        JsonObject reply = message(text);
        reply.add("data", userView(call, user));
        reply.addProperty("token", call.store.issueToken(user.get("id").getAsInt(), null).value);
        reply.add("qr", user.get("qr"));
        return reply;
    }

    private static JsonElement register(Call call) {
        JsonObject error = new JsonObject();
        String email = call.str("email"), password = call.str("password");
        if (email == null || !email.matches(EMAIL)) add(error, "email", "A valid email address is required.");
        else if (call.store.userByEmail(email) != null) add(error, "email", "The email has already been taken.");
        if (password == null || password.length() < 6) add(error, "password", "The password must be at least 6 characters.");
        if (call.str("first_name") == null) add(error, "first_name", "The first name field is required.");
        if (call.str("last_name") == null) add(error, "last_name", "The last name field is required.");
        if (error.size() > 0) {
            HttpError invalid = HttpError.of(422, "The given data was invalid.");
            invalid.body.add("error", error);
            throw invalid;
        }
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", Store.hash(password));
        for (String key : new String[]{"first_name", "last_name", "gender", "mobile", "birth_date"}) user.addProperty(key, call.str(key));
        user.addProperty("country_id", call.integer("country_id"));
        user.addProperty("galmebex_score", "0");
        user.addProperty("source", "Email");
        user.addProperty("verified", false);
        user.addProperty("verify_token", call.store.randomHex(16));
        Store.insert(call.store.users, user);
        user.addProperty("qr", "MEMBER-" + String.format("%04d", user.get("id").getAsInt()));
        sendVerification(call, user);
        call.status = 201;
        JsonObject reply = message("Registered. Please open the link we sent to " + email + " to verify your account.");
        reply.addProperty("status_code", 201);
        return reply;
    }

    private static void add(JsonObject error, String field, String text) {
        JsonArray messages = new JsonArray();
        messages.add(text);
        error.add(field, messages);
    }

    private static void sendVerification(Call call, JsonObject user) {
        call.store.mail(user.get("email").getAsString(), "Verify your email",
                call.base + "verify/" + user.get("verify_token").getAsString());
    }

    private static JsonElement verify(Call call) {
        JsonObject user = Store.first(call.store.users, "verify_token", call.path.substring("verify/".length()));
        if (user == null) throw HttpError.of(404, "This verification link is not valid.");
        if (user.get("verified").getAsBoolean()) throw HttpError.of(410, "This email is already verified.");
        user.addProperty("verified", true);
        Store.stamp(user, true);
        JsonObject reply = message("Your email has been verified. You can sign in now.");
        reply.add("data", userView(call, user));
        return reply;
    }

    private static JsonElement login(Call call) {
        String email = call.str("email"), password = call.str("password");
        if (email == null || password == null) {
            HttpError invalid = HttpError.of(422, "The given data was invalid.");
            JsonObject error = new JsonObject();
            if (email == null) add(error, "email", "The email field is required.");
            if (password == null) add(error, "password", "The password field is required.");
            invalid.body.add("error", error);
            throw invalid;
        }
        JsonObject user = call.store.userByEmail(email);
        if (user == null || !user.has("password") || !user.get("password").getAsString().equals(Store.hash(password))) {
            throw HttpError.of(401, "These credentials do not match our records.");
        }
        if (!user.get("verified").getAsBoolean()) throw HttpError.of(412, "Please verify your email address first.");
        return session(call, user, "Logged in successfully.");
    }

    /** Finds the user by (source, social_id), else by email (linking it), else creates a verified one. */
    private static JsonElement registerSocial(Call call) {
        String source = call.str("source"), socialId = call.str("social_id");
        if (!"Google".equals(source) && !"Facebook".equals(source)) throw HttpError.invalid("source", "The selected source is invalid.");
        if (socialId == null) throw HttpError.invalid("social_id", "The social id field is required.");
        JsonObject user = null;
        for (JsonObject u : call.store.users) {
            if (source.equals(str(u, "source")) && socialId.equals(str(u, "social_id"))) user = u;
        }
        String email = call.str("email");
        if (user == null && email != null) user = call.store.userByEmail(email);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("email", email);
            user.addProperty("first_name", call.str("first_name"));
            user.addProperty("last_name", call.str("last_name"));
            user.addProperty("galmebex_score", "0");
            Store.insert(call.store.users, user);
            user.addProperty("qr", "MEMBER-" + String.format("%04d", user.get("id").getAsInt()));
        }
        user.addProperty("source", source);
        user.addProperty("social_id", socialId);
        user.addProperty("verified", true);
        String picture = call.str("base_pic");
        if (picture != null) savePicture(call, user, picture);
        Store.stamp(user, true);
        return session(call, user, "Logged in successfully.");
    }

    static String str(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void savePicture(Call call, JsonObject user, String base64) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw HttpError.invalid("profile_pic", "The picture must be a Base64 encoded image.");
        }
        String path = "images/profile_" + user.get("id").getAsInt() + "_" + call.store.randomHex(4) + ".jpg";
        call.store.images.put(path, bytes);
        user.addProperty("profile_pic", path);
    }

    private static JsonElement resendVerification(Call call) {
        JsonObject user = call.store.userByEmail(call.required("email"));
        if (user == null) throw HttpError.of(404, "No account with this email.");
        if (user.get("verified").getAsBoolean()) throw HttpError.of(410, "This email is already verified.");
        sendVerification(call, user);
        return message("We have sent the verification link again.");
    }

    private static JsonElement sendResetCode(Call call) {
        JsonObject user = call.store.userByEmail(call.required("email"));
        if (user == null) throw HttpError.of(404, "No account with this email.");
        JsonObject reset = new JsonObject();
        reset.addProperty("code", call.store.randomDigits(6));
        reset.addProperty("expires_at", LocalDateTime.now()
                .plusMinutes(call.store.settings.get("reset_code_minutes").getAsLong()).format(Store.TIME));
        user.add("reset", reset);
        call.store.mail(user.get("email").getAsString(), "Your password reset code", reset.get("code").getAsString());
        return message("We have sent a code to your email.");
    }

    /** The user whose unexpired reset code matches token and email, else 422. */
    private static JsonObject checkResetCode(Call call) {
        JsonObject user = call.store.userByEmail(call.required("email"));
        String code = call.required("token");
        JsonObject reset = user == null ? null : user.getAsJsonObject("reset");
        if (reset == null || !reset.get("code").getAsString().equals(code)
                || LocalDateTime.parse(reset.get("expires_at").getAsString(), Store.TIME).isBefore(LocalDateTime.now())) {
            throw HttpError.of(422, "The code is not valid or has expired.");
        }
        return user;
    }

    private static JsonElement updateProfile(Call call) {
        JsonObject user = call.user();
        Integer countryId = call.integer("country_id");
        if (countryId != null && Store.byId(call.store.countries, countryId) == null) {
            throw HttpError.invalid("country_id", "The selected country is invalid.");
        }
        for (String key : new String[]{"first_name", "last_name", "gender", "mobile", "birth_date"}) {
            if (call.str(key) != null) user.addProperty(key, call.str(key));
        }
        if (countryId != null) user.addProperty("country_id", countryId);
        String picture = call.str("profile_pic");
        if (picture != null) savePicture(call, user, picture);
        Store.stamp(user, true);
        JsonObject reply = message("Profile updated.");
        reply.add("user", userView(call, user));
        return reply;
    }

    /** The ad keys whose user_state is BOTH or the request's (all when the request names none). */
    private static JsonElement settings(Call call) {
        String state = call.str("user_state");
        JsonObject settings = new JsonObject();
        for (String key : call.store.settings.getAsJsonObject("ads").keySet()) {
            JsonObject ad = call.store.settings.getAsJsonObject("ads").getAsJsonObject(key);
            String adState = ad.get("user_state").getAsString();
            if (state == null || "BOTH".equals(adState) || adState.equals(state)) settings.add(key, ad.deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.add("settings", settings);
        return reply;
    }

    /** Upserts the device by device_id (else fcm_token) and links it to the token's user. */
    private static JsonElement registerDevice(Call call) {
        Store.Token token = call.token();
        String deviceId = call.str("device_id"), fcm = call.str("fcm_token");
        if (deviceId == null && fcm == null) throw HttpError.invalid("device_id", "The device id field is required.");
        JsonObject device = deviceId != null ? Store.first(call.store.devices, "device_id", deviceId)
                : Store.first(call.store.devices, "fcm_token", fcm);
        if (device == null) device = Store.insert(call.store.devices, new JsonObject());
        if (deviceId != null) device.addProperty("device_id", deviceId);
        if (fcm != null) device.addProperty("fcm_token", fcm);
        device.addProperty("device_type", call.str("device_type"));
        device.addProperty("user_type", call.str("user_type"));
        device.addProperty("app_user_id", token.userId);
        Store.stamp(device, true);
        JsonObject reply = new JsonObject();
        reply.addProperty("response", true);
        reply.addProperty("message", "Device registered.");
        reply.add("notification_user", device.deepCopy());
        return reply;
    }

    /** Broadcast notifications plus those for the token's user, newest first. */
    private static JsonArray notifications(Call call) {
        Integer userId = call.token().userId;
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : call.store.notifications) {
            JsonElement target = n.get("target_user_id");
            if (target == null || target.isJsonNull() || (userId != null && target.getAsInt() == userId)) mine.add(n);
        }
        mine.sort((a, b) -> b.get("updated_at").getAsString().compareTo(a.get("updated_at").getAsString()));
        JsonArray array = new JsonArray();
        for (JsonObject n : mine) {
            JsonObject copy = n.deepCopy();
            copy.remove("target_user_id");
            array.add(copy);
        }
        return array;
    }

    /** Stores the ticket; a token is optional here (the app may send none), the body's email is not. */
    private static JsonElement support(Call call) {
        Store.Token token = call.store.validToken(call.bearer);
        JsonObject ticket = new JsonObject();
        String email = call.required("email");
        if (!email.matches(EMAIL)) throw HttpError.invalid("email", "A valid email address is required.");
        ticket.addProperty("support_type", call.str("support_type"));
        ticket.addProperty("email", email);
        ticket.addProperty("message", call.required("message"));
        ticket.addProperty("app_user_id", token != null ? token.userId : null);
        Store.insert(call.store.tickets, ticket);
        JsonObject reply = message("Thank you. We will get back to you soon.");
        reply.add("data", ticket.deepCopy());
        return reply;
    }
}
