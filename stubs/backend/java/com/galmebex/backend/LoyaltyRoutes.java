/*
 * Replacement for the app's REST backend (stubs/backend), not the real server: the hearts, shares,
 * prepared point codes and gifts of the replacement server. Confirmed active hearts reaching a bg
 * offer's offer_buy become a gift; hearts and gifts move between their statuses by the app's actions.
 */
package com.galmebex.backend;

import com.galmebex.backend.BackendServer.Call;
import com.galmebex.backend.BackendServer.HttpError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class LoyaltyRoutes {

    private LoyaltyRoutes() {
    }

    static void register(BackendServer server) {
        server.route("POST get_offer_hearts", LoyaltyRoutes::hearts);
        server.route("POST trash_heart", LoyaltyRoutes::trashHeart);
        server.route("POST assign_fb_heart", call -> share(call, "fb"));
        server.route("POST assign_email_heart", call -> share(call, "email"));
        server.route("POST assign_prepared_heart", LoyaltyRoutes::preparedHeart);
        server.route("POST get_bg_gifts", call -> gifts(call, "bg"));
        server.route("POST get_standard_gifts", call -> gifts(call, "standard"));
        server.route("POST update_gift", call -> updateGift(call, call.str("type") == null ? "bg" : call.str("type")));
        server.route("POST update_bg_gift", call -> updateGift(call, "bg"));
        server.route("POST update_standard_gift", call -> updateGift(call, "standard"));
    }

    // ---- hearts ----

    /** One row per bg offer on which the user has hearts of the requested status, with those hearts. */
    private static JsonElement hearts(Call call) {
        JsonObject user = call.user();
        List<String> statuses = Arrays.asList(call.required("heart_status").split(","));
        Map<Integer, JsonArray> byOffer = new LinkedHashMap<>();
        List<JsonObject> mine = Store.where(call.store.hearts, "app_user_id", user.get("id").getAsInt());
        mine.sort((a, b) -> b.get("updated_at").getAsString().compareTo(a.get("updated_at").getAsString()));
        for (JsonObject heart : mine) {
            if (!statuses.contains(heart.get("heart_status").getAsString())) continue;
            byOffer.computeIfAbsent(heart.get("bg_offer_id").getAsInt(), id -> new JsonArray()).add(heart.deepCopy());
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<Integer, JsonArray> entry : byOffer.entrySet()) {
            JsonObject row = CatalogueRoutes.detailView(call, call.store.offer(entry.getKey(), "bg"));
            JsonObject first = entry.getValue().get(0).getAsJsonObject();
            for (String key : new String[]{"heart_status", "confirmed_status", "heart_source", "app_user_id"}) row.add(key, first.get(key));
            row.add("bg_offer_user_hearts", entry.getValue());
            data.add(row);
        }
        return CatalogueRoutes.data(data);
    }

    /** Trash (Active to Trashed), Restore (Trashed to Active) or Delete (Trashed to Deleted) the user's hearts on one offer. */
    private static JsonElement trashHeart(Call call) {
        JsonObject user = call.user();
        String action = call.required("action").toLowerCase(Locale.ROOT);
        String from, to, done;
        switch (action) {
            case "trash": from = "Active"; to = "Trashed"; done = "Hearts moved to the bin."; break;
            case "restore": from = "Trashed"; to = "Active"; done = "Hearts restored."; break;
            case "delete": from = "Trashed"; to = "Deleted"; done = "Hearts deleted."; break;
            default: throw refused("The action must be Trash, Restore or Delete.", "action");
        }
        int offerId = call.integer("bg_offer_id") == null ? -1 : call.integer("bg_offer_id");
        int moved = 0;
        for (JsonObject heart : CatalogueRoutes.mine(call.store.hearts, user.get("id").getAsInt(), "bg_offer_id", offerId)) {
            if (from.equals(heart.get("heart_status").getAsString())) {
                heart.addProperty("heart_status", to);
                Store.stamp(heart, true);
                moved++;
            }
        }
        if (moved == 0) throw refused("There are no " + from.toLowerCase(Locale.ROOT) + " hearts on this offer.", null);
        return AccountRoutes.message(done);
    }

    /** 422 whose error is the text (the app shows it) and, for a field, also field: [text]. */
    private static HttpError refused(String text, String field) {
        HttpError error = HttpError.of(422, text);
        error.body.addProperty("error", text);
        if (field != null) {
            JsonArray messages = new JsonArray();
            messages.add(text);
            error.body.add(field, messages);
        }
        return error;
    }

    /** An active bg offer for hearts, else 404 (unknown) or 422 (expired). */
    private static JsonObject heartOffer(Call call, Integer offerId) {
        JsonObject offer = call.store.offer(offerId, "bg");
        if (offer == null) throw HttpError.of(404, "Offer not found.");
        if (!CatalogueRoutes.active(offer)) throw refused("This offer has expired.", "bg_offer_id");
        return offer;
    }

    /** Adds count confirmed active hearts; returns them. */
    private static List<JsonObject> addHearts(Call call, JsonObject user, JsonObject offer, int count, String source) {
        List<JsonObject> added = new ArrayList<>();
        for (int n = 0; n < count; n++) {
            JsonObject heart = new JsonObject();
            heart.addProperty("app_user_id", user.get("id").getAsInt());
            heart.addProperty("bg_offer_id", offer.get("id").getAsInt());
            heart.addProperty("heart_status", "Active");
            heart.addProperty("confirmed_status", 1);
            heart.addProperty("heart_source", source);
            heart.addProperty("issue_date", Store.now());
            added.add(Store.insert(call.store.hearts, heart));
        }
        return added;
    }

    /** While the user holds offer_buy confirmed active hearts on the offer, redeems them into a Valid gift. */
    private static List<JsonObject> completeGifts(Call call, JsonObject user, JsonObject offer) {
        List<JsonObject> issued = new ArrayList<>();
        int buy = CatalogueRoutes.i(offer, "offer_buy");
        while (buy > 0) {
            List<JsonObject> ready = new ArrayList<>();
            for (JsonObject heart : CatalogueRoutes.mine(call.store.hearts, user.get("id").getAsInt(), "bg_offer_id", offer.get("id").getAsInt())) {
                if ("Active".equals(heart.get("heart_status").getAsString()) && CatalogueRoutes.i(heart, "confirmed_status") == 1) ready.add(heart);
            }
            if (ready.size() < buy) break;
            for (JsonObject heart : ready.subList(0, buy)) {
                heart.addProperty("heart_status", "Redeemed");
                Store.stamp(heart, true);
            }
            JsonObject gift = new JsonObject();
            gift.addProperty("type", "bg");
            gift.addProperty("app_user_id", user.get("id").getAsInt());
            gift.addProperty("offer_id", offer.get("id").getAsInt());
            gift.addProperty("gift_status", "Valid");
            gift.addProperty("gift_expiry_date", LocalDateTime.now()
                    .plusDays(call.store.settings.get("gift_validity_days").getAsLong()).format(Store.TIME));
            gift.addProperty("issued_branch_id", call.store.offerBranches(offer, true).get(0).get("id").getAsInt());
            gift.addProperty("pos_discount_code", "POS-" + call.store.randomDigits(6));
            issued.add(Store.insert(call.store.gifts, gift));
        }
        return issued;
    }

    private static String earned(int hearts, List<JsonObject> gifts, JsonObject offer) {
        return "You earned " + hearts + (hearts == 1 ? " heart." : " hearts.")
                + (gifts.isEmpty() ? "" : " Your gift " + offer.get("gift_name").getAsString() + " is ready.");
    }

    /** Facebook or e-mail share: checks the offer's flag and the user's limit, records it and adds hearts. */
    private static JsonElement share(Call call, String kind) {
        JsonObject user = call.user();
        JsonObject offer = heartOffer(call, call.integer("bg_offer_id"));
        int userId = user.get("id").getAsInt(), offerId = offer.get("id").getAsInt();
        List<JsonObject> shares = kind.equals("fb") ? call.store.fbShares : call.store.emailShares;
        if (CatalogueRoutes.i(offer, kind + "_share") != 1) throw refused("This offer cannot be shared this way.", null);
        List<JsonObject> done = CatalogueRoutes.mine(shares, userId, "bg_offer_id", offerId);
        if (done.size() >= CatalogueRoutes.i(offer, kind + "_share_limit")) throw refused("You have reached the share limit for this offer.", null);
        JsonObject share = new JsonObject();
        share.addProperty("app_user_id", userId);
        share.addProperty("bg_offer_id", offerId);
        share.addProperty("shared_on_date", Store.now());
        if (kind.equals("email")) {
            String email = call.str("shared_with_email");
            if (email == null || !email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) throw refused("Please enter a valid email address.", "shared_with_email");
            if (email.equalsIgnoreCase(user.get("email").getAsString())) throw refused("You cannot share an offer with yourself.", "shared_with_email");
            if (Store.first(done, "shared_with_email", email) != null) throw refused("You have already shared this offer with " + email + ".", "shared_with_email");
            share.addProperty("shared_with_email", email);
            share.addProperty("expires_at", LocalDateTime.now().plusDays(CatalogueRoutes.i(offer, "email_share_expiry_days")).format(Store.TIME));
            call.store.mail(email, user.get("first_name").getAsString() + " shared an offer with you", offer.get("offer_title").getAsString());
        }
        int count = Math.max(1, CatalogueRoutes.i(offer, kind + "_share_hearts"));
        List<JsonObject> added = addHearts(call, user, offer, count, kind.equals("fb") ? "Facebook Share" : "Email Share");
        share.addProperty("heart_id", added.get(0).get("id").getAsInt());
        Store.insert(shares, share);
        return AccountRoutes.message(earned(count, completeGifts(call, user, offer), offer));
    }

    /** Redeems a one-time prepared point code for its hearts on its bg offer. */
    private static JsonElement preparedHeart(Call call) {
        JsonObject user = call.user();
        JsonObject code = Store.first(call.store.preparedPoints, "code", call.required("prepared_point_code"));
        if (code == null) {
            HttpError unknown = HttpError.of(404, "This code is not valid.");
            unknown.body.addProperty("response", false);
            unknown.body.addProperty("error", "This code is not valid.");
            throw unknown;
        }
        if (code.has("used_by")) throw refused("This code has already been used.", "prepared_point_code");
        JsonObject offer = heartOffer(call, code.get("bg_offer_id").getAsInt());
        code.addProperty("used_by", user.get("id").getAsInt());
        code.addProperty("used_at", Store.now());
        int count = code.get("hearts").getAsInt();
        List<JsonObject> added = addHearts(call, user, offer, count, "Prepared Point");
        for (JsonObject heart : added) heart.addProperty("prepared_point_id", code.get("code").getAsString());
        List<JsonObject> gifts = completeGifts(call, user, offer);
        int held = 0;
        for (JsonObject heart : CatalogueRoutes.mine(call.store.hearts, user.get("id").getAsInt(), "bg_offer_id", offer.get("id").getAsInt())) {
            if ("Active".equals(heart.get("heart_status").getAsString())) held++;
        }
        JsonObject reply = AccountRoutes.message(earned(count, gifts, offer));
        reply.addProperty("response", true);
        reply.add("heart_id", added.get(0).get("id"));
        reply.add("offer_detail", CatalogueRoutes.detailView(call, offer));
        reply.addProperty("heart_count", held);
        return reply;
    }

    // ---- gifts ----

    /** The gift's status, turning a Valid gift whose expiry date has passed into Expired first. */
    static String giftStatus(JsonObject gift) {
        String status = gift.get("gift_status").getAsString();
        if ("Valid".equals(status) && LocalDateTime.parse(gift.get("gift_expiry_date").getAsString(), Store.TIME).isBefore(LocalDateTime.now())) {
            gift.addProperty("gift_status", status = "Expired");
            Store.stamp(gift, true);
        }
        return status;
    }

    /** BgGifts.Detail / StandardGifts.Detail (and the gifts nested in offer and brand details). */
    static JsonObject giftView(Call call, JsonObject gift) {
        String kind = gift.get("type").getAsString();
        JsonObject offer = call.store.offer(gift.get("offer_id").getAsInt(), kind);
        JsonObject view = gift.deepCopy();
        view.remove("type");
        view.remove("offer_id");
        view.remove("prev_status");
        view.addProperty("gift_status", giftStatus(gift));
        view.add(kind + "_offer_id", offer.get("id"));
        view.add("company_id", offer.get("company_id"));
        for (String key : new String[]{"offer_description", "offer_eligibility", "terms_conditions", "gift_name"}) {
            if (offer.has(key)) view.add(key, offer.get(key));
        }
        view.add("offer_image", call.url(offer.get("offer_image")));
        if (offer.has("gift_image")) view.add("gift_image", call.url(offer.get("gift_image")));
        JsonObject nested = new JsonObject();
        for (String key : new String[]{"id", "offer_title", "standard_type", "offer_eligibility"}) {
            if (offer.has(key)) nested.add(key, offer.get(key));
        }
        nested.add("offer_image", call.url(offer.get("offer_image")));
        nested.add(kind + "_offer_redemption_branches", CatalogueRoutes.branchViews(call, offer, true));
        view.add(kind + "_offer", nested);
        view.add("company", CatalogueRoutes.company(call, CatalogueRoutes.i(offer, "company_id")));
        return view;
    }

    /** The user's gifts of one kind whose status is in the comma list gift_status, newest first. */
    private static JsonElement gifts(Call call, String kind) {
        JsonObject user = call.user();
        List<String> statuses = Arrays.asList(call.required("gift_status").split(","));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject gift : Store.where(call.store.gifts, "app_user_id", user.get("id").getAsInt())) {
            if (kind.equals(gift.get("type").getAsString()) && statuses.contains(giftStatus(gift))) rows.add(giftView(call, gift));
        }
        rows.sort((a, b) -> b.get("updated_at").getAsString().compareTo(a.get("updated_at").getAsString()));
        return CatalogueRoutes.data(CatalogueRoutes.copies(rows));
    }

    /**
     * trash (Valid/Expired to Trashed), untrash (Trashed back to its earlier status) or delete
     * (Trashed to Deleted); the target status names (Trashed, Valid, Deleted) work as actions too.
     */
    private static JsonElement updateGift(Call call, String kind) {
        JsonObject user = call.user();
        JsonObject gift = null;
        for (JsonObject g : Store.where(call.store.gifts, "app_user_id", user.get("id").getAsInt())) {
            if (kind.equals(g.get("type").getAsString()) && g.get("id").getAsInt() == (call.integer("id") == null ? -1 : call.integer("id"))) gift = g;
        }
        if (gift == null || "Deleted".equals(giftStatus(gift))) throw HttpError.of(404, "Gift not found.");
        String status = giftStatus(gift), action = call.required("action").toLowerCase(Locale.ROOT), message;
        if ((action.equals("trash") || action.equals("trashed")) && (status.equals("Valid") || status.equals("Expired"))) {
            gift.addProperty("prev_status", status);
            gift.addProperty("gift_status", "Trashed");
            message = "Gift moved to the bin.";
        } else if ((action.equals("untrash") || action.equals("valid") || action.equals("restore")) && status.equals("Trashed")) {
            gift.addProperty("gift_status", gift.has("prev_status") ? gift.remove("prev_status").getAsString() : "Valid");
            message = "Gift restored.";
        } else if ((action.equals("delete") || action.equals("deleted")) && status.equals("Trashed")) {
            gift.addProperty("gift_status", "Deleted");
            message = "Gift deleted.";
        } else {
            throw refused("A " + status.toLowerCase(Locale.ROOT) + " gift cannot be moved by " + action + ".", "action");
        }
        Store.stamp(gift, true);
        giftStatus(gift);
        return AccountRoutes.message(message);
    }
}
