/*
 * Replacement for the app's REST backend (stubs/backend), not the real server: the catalogue
 * routes of the replacement server (offers, brands, categories, sponsors, search, favourites),
 * with distances in km from the request's lat/lng to the nearest branch.
 */
package com.galmebex.backend;

import com.galmebex.backend.BackendServer.Call;
import com.galmebex.backend.BackendServer.HttpError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class CatalogueRoutes {

    private static final int PAGE_SIZE = 10;

    private CatalogueRoutes() {
    }

    static void register(BackendServer server) {
        server.route("POST get_nearby_offers", call -> {
            call.token();
            String kind = call.str("offer_type");
            if (!"bg".equals(kind) && !"standard".equals(kind)) throw HttpError.invalid("offer_type", "The offer type must be bg or standard.");
            if (call.number("lat") == null) throw HttpError.invalid("lat", "The lat field is required.");
            if (call.number("lng") == null) throw HttpError.invalid("lng", "The lng field is required.");
            return nearby(call, kind, call.integer("recommended"), call.integer("page"), call.integer("limit"));
        });
        server.route("POST fetch_multiple_nearby_offers", call -> {
            call.token();
            String[] kinds = call.required("offer_type").split(",");
            String[] keys = call.required("response_keys").split(",");
            String[] recommended = (call.str("recommended") == null ? "" : call.str("recommended")).split(",");
            if (kinds.length != keys.length) throw HttpError.invalid("response_keys", "One response key is needed per offer type.");
            JsonObject reply = new JsonObject();
            for (int i = 0; i < kinds.length; i++) {
                String flag = i < recommended.length ? recommended[i].trim() : "null";
                Integer only = flag.matches("\\d+") ? Integer.valueOf(flag) : null;
                reply.add(keys[i].trim(), nearby(call, kinds[i].trim(), only, 1, PAGE_SIZE));
            }
            return reply;
        });
        server.route("GET get_companies", CatalogueRoutes::companies);
        server.route("POST get_company_detail", CatalogueRoutes::companyDetail);
        server.route("POST search_brand", CatalogueRoutes::searchBrand);
        server.route("POST search_offer", CatalogueRoutes::searchOffer);
        server.route("GET get_offer_categories", call -> {
            call.token();
            return data(AccountRoutes.list(call.store.categories, call, "category_icon", "category_image"));
        });
        server.route("GET fetch_sponsors", call -> {
            call.token();
            List<JsonObject> sponsors = new ArrayList<>(call.store.sponsors);
            sponsors.sort(Comparator.comparingInt(s -> s.get("sort").getAsInt()));
            JsonArray array = AccountRoutes.list(sponsors, call, "image");
            for (JsonElement s : array) s.getAsJsonObject().remove("description");
            return data(array);
        });
        server.route("GET fetch_sponsor_details", call -> {
            call.token();
            JsonObject sponsor = Store.byId(call.store.sponsors, call.integer("sponsor_id"));
            if (sponsor == null) throw HttpError.of(404, "Sponsor not found.");
            return data(AccountRoutes.list(Arrays.asList(sponsor), call, "image").get(0));
        });
        server.route("GET get_bg_offer_detail", call -> offerDetail(call, "bg"));
        server.route("GET get_standard_offer_detail", call -> offerDetail(call, "standard"));
        server.route("POST post_favorite_offer", CatalogueRoutes::postFavoriteOffer);
        server.route("POST post_favorite_company", call -> {
            JsonObject user = call.user();
            Integer companyId = call.integer("company_id");
            if (Store.byId(call.store.companies, companyId) == null) throw HttpError.invalid("company_id", "The selected company is invalid.");
            JsonObject row = favorite(call.store.favCompanies, user, "company_id", companyId, status(call));
            JsonObject reply = new JsonObject();
            reply.add("app_user_id", row.get("app_user_id"));
            reply.add("company_id", row.get("company_id"));
            reply.add("status", row.get("status"));
            return reply;
        });
        server.route("POST get_favorite_offers", CatalogueRoutes::favoriteOffers);
        server.route("POST get_favorite_companies", CatalogueRoutes::favoriteCompanies);
    }

    static JsonObject data(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status_code", 200);
        reply.add("data", data);
        return reply;
    }

    static int i(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** Comma separated ids ("3,7") as a set; null when the filter is absent. */
    private static Set<Integer> ids(String csv) {
        if (csv == null) return null;
        Set<Integer> set = new HashSet<>();
        for (String part : csv.split(",")) if (part.trim().matches("\\d+")) set.add(Integer.valueOf(part.trim()));
        return set;
    }

    private static boolean hasTag(JsonObject offer, Set<Integer> tags) {
        if (tags == null || tags.isEmpty()) return true;
        for (JsonElement tag : offer.getAsJsonArray("tag_ids")) if (tags.contains(tag.getAsInt())) return true;
        return false;
    }

    static boolean active(JsonObject offer) {
        return "Active".equals(Store.offerStatus(offer));
    }

    /** The sort key: distance, with rows of unknown distance last. */
    static double distanceOf(JsonObject row) {
        JsonElement d = row.get("distance");
        return d == null || d.isJsonNull() ? Double.MAX_VALUE : d.getAsDouble();
    }

    /** A page of the rows with meta.pagination {total, count, per_page, current_page, total_pages}. */
    static JsonObject page(List<JsonObject> rows, Integer page, Integer limit) {
        int perPage = limit == null || limit <= 0 ? PAGE_SIZE : limit;
        int current = page == null || page <= 0 ? 1 : page;
        int from = Math.min((current - 1) * perPage, rows.size()), to = Math.min(from + perPage, rows.size());
        JsonArray data = new JsonArray();
        for (JsonObject row : rows.subList(from, to)) data.add(row);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", rows.size());
        pagination.addProperty("count", to - from);
        pagination.addProperty("per_page", perPage);
        pagination.addProperty("current_page", current);
        pagination.addProperty("total_pages", (rows.size() + perPage - 1) / perPage);
        JsonObject meta = new JsonObject();
        meta.add("pagination", pagination);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.add("meta", meta);
        return reply;
    }

    /** Company as nested in offers, gifts and hearts. */
    static JsonObject company(Call call, int companyId) {
        JsonObject company = Store.byId(call.store.companies, companyId);
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "brand_name", "galmebex_score", "brand_descripton", "status"}) view.add(key, company.get(key));
        view.add("brand_logo", call.url(company.get("brand_logo")));
        return view;
    }

    /** Active active-offers of one kind sorted by distance from the request's lat/lng, one page. */
    private static JsonObject nearby(Call call, String kind, Integer recommended, Integer page, Integer limit) {
        Integer category = call.integer("offer_category_id");
        Set<Integer> tags = ids(call.str("offer_tags"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject offer : call.store.offers) {
            if (!kind.equals(offer.get("offer_type").getAsString()) || !active(offer)) continue;
            if (category != null && i(offer, "offer_category_id") != category) continue;
            if (recommended != null && i(offer, "recommended") != recommended) continue;
            if (hasTag(offer, tags)) rows.add(listView(call, offer));
        }
        rows.sort(Comparator.comparingDouble(CatalogueRoutes::distanceOf));
        return page(rows, page, limit);
    }

    /** An offer as the lists show it (BGOffers.OfferInfo, StandardOffers.OfferData, SearchOfferDetail). */
    static JsonObject listView(Call call, JsonObject offer) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "offer_type", "standard_type", "company_id", "offer_category_id", "offer_title",
                "offer_short_description", "offer_eligibility", "offer_buy", "offer_get", "recommended", "created_at", "updated_at"}) {
            if (offer.has(key)) view.add(key, offer.get(key));
        }
        view.addProperty("status", Store.offerStatus(offer));
        view.add("offer_image", call.url(offer.get("offer_image")));
        JsonObject company = company(call, i(offer, "company_id"));
        view.add("brand_name", company.get("brand_name"));
        view.add("brand_logo", company.get("brand_logo"));
        view.add("brand_description", company.get("brand_descripton"));
        view.add("company", company);
        JsonObject branch = Store.nearest(call.store.offerBranches(offer, false), call.number("lat"), call.number("lng"));
        view.add("branch_name", branch == null ? JsonNull.INSTANCE : branch.get("branch_name"));
        view.add("distance", branch == null || !branch.has("distance") ? JsonNull.INSTANCE : branch.get("distance"));
        return view;
    }

    /** Brands with an active offer in the category / with any of the tags, nearest branch first. */
    private static JsonElement companies(Call call) {
        call.token();
        Integer category = call.integer("category_id");
        Set<Integer> tags = ids(call.str("offer_tags"));
        Double lat = call.number("lat"), lng = call.number("lng");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject company : call.store.companies) {
            if (!"Active".equals(company.get("status").getAsString())) continue;
            boolean offered = false;
            for (JsonObject offer : Store.where(call.store.offers, "company_id", company.get("id").getAsInt())) {
                offered |= active(offer) && (category == null || i(offer, "offer_category_id") == category) && hasTag(offer, tags);
            }
            if (!offered) continue;
            JsonObject view = brandView(call, company, lat, lng);
            view.add("id", company.get("id"));
            rows.add(view);
        }
        rows.sort(Comparator.comparingDouble(CatalogueRoutes::distanceOf)
                .thenComparing(r -> r.get("brand_name").getAsString()));
        for (JsonObject row : rows) row.remove("distance");
        return page(rows, call.integer("page"), PAGE_SIZE);
    }

    /** {brand_name, brand_logo, galmebex_score, branch: {branch_name, distance}} (+ "distance" to sort by). */
    private static JsonObject brandView(Call call, JsonObject company, Double lat, Double lng) {
        JsonObject view = new JsonObject();
        view.add("brand_name", company.get("brand_name"));
        view.add("brand_logo", call.url(company.get("brand_logo")));
        view.add("galmebex_score", company.get("galmebex_score"));
        JsonObject nearest = Store.nearest(call.store.companyBranches(company.get("id").getAsInt()), lat, lng);
        JsonObject branch = new JsonObject();
        if (nearest != null) {
            branch.add("id", nearest.get("id"));
            branch.add("branch_name", nearest.get("branch_name"));
            branch.add("branch_location", nearest.get("branch_location"));
            branch.add("distance", nearest.has("distance") ? nearest.get("distance") : JsonNull.INSTANCE);
        }
        view.add("branch", branch);
        view.add("distance", branch.has("distance") ? branch.get("distance") : JsonNull.INSTANCE);
        return view;
    }

    /** OfferBranch without login fields, with the pivot naming the offer. */
    static JsonArray branchViews(Call call, JsonObject offer, boolean redemption) {
        JsonArray array = new JsonArray();
        for (JsonObject branch : call.store.offerBranches(offer, redemption)) {
            JsonObject view = branch.deepCopy();
            JsonObject pivot = new JsonObject();
            pivot.add("id", branch.get("id"));
            pivot.add(offer.get("offer_type").getAsString() + "_offer_id", offer.get("id"));
            pivot.add("branch_id", branch.get("id"));
            view.add("pivot", pivot);
            array.add(view);
        }
        return array;
    }

    /** Full offer (BgOfferDetail.Data / StandardOfferDetail.Data). */
    static JsonObject detailView(Call call, JsonObject offer) {
        String kind = offer.get("offer_type").getAsString();
        JsonObject view = offer.deepCopy();
        for (String key : new String[]{"tag_ids", "branch_ids", "redemption_branch_ids", "pictures"}) view.remove(key);
        view.addProperty("status", Store.offerStatus(offer));
        view.add("offer_image", call.url(offer.get("offer_image")));
        view.add("gift_image", call.url(offer.get("gift_image")));
        view.add("company", company(call, i(offer, "company_id")));
        JsonArray pictures = new JsonArray();
        for (JsonElement path : offer.getAsJsonArray("pictures")) {
            JsonObject picture = new JsonObject();
            picture.add("image_path", call.url(path));
            picture.add(kind + "_offer_id", offer.get("id"));
            pictures.add(picture);
        }
        view.add(kind + "_offer_pictures", pictures);
        view.add(kind + "_offer_branches", branchViews(call, offer, false));
        view.add(kind + "_offer_redemption_branches", branchViews(call, offer, true));
        JsonObject category = Store.byId(call.store.categories, i(offer, "offer_category_id")).deepCopy();
        JsonArray allTags = (JsonArray) category.remove("offer_tags");
        JsonArray tags = new JsonArray();
        for (JsonElement tag : allTags) {
            if (hasTag(offer, new HashSet<>(Arrays.asList(tag.getAsJsonObject().get("id").getAsInt())))) tags.add(tag);
        }
        category.add("category_icon", call.url(category.get("category_icon")));
        category.add("category_image", call.url(category.get("category_image")));
        view.add("offer_category", category);
        view.add(kind + "_offer_tags", tags);
        if ("standard".equals(kind)) {
            JsonArray categories = new JsonArray();
            categories.add(category);
            view.add("standard_offer_categories", categories);
        }
        return view;
    }

    /** Detail with the token user's hearts, shares, gifts, favourite and follow rows (empty for guests). */
    private static JsonElement offerDetail(Call call, String kind) {
        JsonObject user = call.userOrGuest();
        JsonObject offer = call.store.offer(call.integer("id"), kind);
        if (offer == null) throw HttpError.of(404, "Offer details not found.");
        JsonObject reply = data(detailView(call, offer));
        int offerId = offer.get("id").getAsInt(), userId = user == null ? -1 : user.get("id").getAsInt();
        if ("bg".equals(kind)) {
            JsonArray hearts = new JsonArray();
            for (JsonObject heart : mine(call.store.hearts, userId, "bg_offer_id", offerId)) {
                if (!"Deleted".equals(heart.get("heart_status").getAsString())) hearts.add(heart.deepCopy());
            }
            reply.add("user_hearts", hearts);
            reply.add("user_fb_shares", copies(mine(call.store.fbShares, userId, "bg_offer_id", offerId)));
            reply.add("user_email_shares", copies(mine(call.store.emailShares, userId, "bg_offer_id", offerId)));
        } else {
            JsonArray gifts = new JsonArray();
            for (JsonObject gift : mine(call.store.gifts, userId, "offer_id", offerId)) {
                if ("standard".equals(gift.get("type").getAsString()) && !"Deleted".equals(LoyaltyRoutes.giftStatus(gift))) {
                    gifts.add(LoyaltyRoutes.giftView(call, gift));
                }
            }
            reply.add("user_gifts", gifts);
        }
        reply.add("user_favorite", copies(mine(call.store.favOffers, userId, kind + "_offer_id", offerId)));
        reply.add("user_company", copies(mine(call.store.favCompanies, userId, "company_id", i(offer, "company_id"))));
        return reply;
    }

    /** The user's rows of the list whose key has the value. */
    static List<JsonObject> mine(List<JsonObject> rows, int userId, String key, int value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : Store.where(rows, key, value)) if (i(row, "app_user_id") == userId) found.add(row);
        return found;
    }

    static JsonArray copies(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) array.add(row.deepCopy());
        return array;
    }

    private static int status(Call call) {
        Integer status = call.integer("status");
        if (status == null || (status != 0 && status != 1)) throw HttpError.invalid("status", "The status must be 1 or 0.");
        return status;
    }

    /** Upserts the (user, key=value) row with the status. */
    private static JsonObject favorite(List<JsonObject> rows, JsonObject user, String key, int value, int status) {
        int userId = user.get("id").getAsInt();
        List<JsonObject> existing = mine(rows, userId, key, value);
        JsonObject row = existing.isEmpty() ? null : existing.get(0);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("app_user_id", userId);
            row.addProperty(key, value);
            Store.insert(rows, row);
        }
        row.addProperty("status", status);
        Store.stamp(row, true);
        return row;
    }

    private static JsonElement postFavoriteOffer(Call call) {
        JsonObject user = call.user();
        String kind = call.integer("bg_offer_id") != null ? "bg" : call.integer("standard_offer_id") != null ? "standard" : null;
        if (kind == null) throw HttpError.invalid("bg_offer_id", "An offer id is required.");
        JsonObject offer = call.store.offer(call.integer(kind + "_offer_id"), kind);
        if (offer == null) throw HttpError.invalid(kind + "_offer_id", "The selected offer is invalid.");
        return data(favorite(call.store.favOffers, user, kind + "_offer_id", offer.get("id").getAsInt(), status(call)).deepCopy());
    }

    /** The user's favourite offers of offer_type (status 1), nearest first; always a data array. */
    private static JsonElement favoriteOffers(Call call) {
        JsonObject user = call.user();
        String kind = call.str("offer_type");
        if (!"bg".equals(kind) && !"standard".equals(kind)) throw HttpError.invalid("offer_type", "The offer type must be bg or standard.");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject fav : Store.where(call.store.favOffers, "app_user_id", user.get("id").getAsInt())) {
            if (i(fav, "status") != 1 || !fav.has(kind + "_offer_id")) continue;
            JsonObject offer = call.store.offer(i(fav, kind + "_offer_id"), kind);
            JsonObject listed = listView(call, offer), view = new JsonObject();
            view.add("id", fav.get("id"));
            view.add(kind + "_offer_id", offer.get("id"));
            for (String key : new String[]{"standard_type", "offer_title", "offer_short_description", "brand_name", "offer_image", "distance", "status"}) {
                if (listed.has(key)) view.add(key, listed.get(key));
            }
            view.add("updated_at", fav.get("updated_at"));
            rows.add(view);
        }
        rows.sort(Comparator.comparingDouble(CatalogueRoutes::distanceOf));
        return data(copies(rows));
    }

    private static JsonElement favoriteCompanies(Call call) {
        JsonObject user = call.user();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject fav : Store.where(call.store.favCompanies, "app_user_id", user.get("id").getAsInt())) {
            if (i(fav, "status") != 1) continue;
            JsonObject view = brandView(call, Store.byId(call.store.companies, i(fav, "company_id")), call.number("lat"), call.number("lng"));
            view.add("id", fav.get("id"));
            view.add("company_id", fav.get("company_id"));
            view.add("updated_at", fav.get("updated_at"));
            rows.add(view);
        }
        rows.sort(Comparator.comparingDouble(CatalogueRoutes::distanceOf));
        for (JsonObject row : rows) row.remove("distance");
        return data(copies(rows));
    }

    /** Brand page: branches, images, offers with the user's hearts and gifts, and the follow row. */
    private static JsonElement companyDetail(Call call) {
        JsonObject user = call.userOrGuest();
        int userId = user == null ? -1 : user.get("id").getAsInt();
        JsonObject company = Store.byId(call.store.companies, call.integer("id"));
        if (company == null) throw HttpError.of(404, "Brand details not found.");
        JsonObject view = company.deepCopy();
        int companyId = company.get("id").getAsInt();
        view.add("brand_logo", call.url(company.get("brand_logo")));
        view.add("brand_menu", call.url(company.get("brand_menu")));
        view.add("branches", copies(call.store.companyBranches(companyId)));
        for (String key : new String[]{"company_brand_images", "company_brand_menu_images"}) {
            for (JsonElement image : view.getAsJsonArray(key)) {
                image.getAsJsonObject().addProperty("company_id", companyId);
                image.getAsJsonObject().add("image_path", call.url(image.getAsJsonObject().get("image_path")));
            }
        }
        JsonObject country = Store.byId(call.store.countries, i(company, "country_id"));
        if (country != null) view.add("country", country.deepCopy());
        JsonArray bg = new JsonArray(), standard = new JsonArray();
        for (JsonObject offer : Store.where(call.store.offers, "company_id", companyId)) {
            JsonObject o = detailView(call, offer);
            if ("bg".equals(offer.get("offer_type").getAsString())) {
                o.add("hearts", copies(mine(call.store.hearts, userId, "bg_offer_id", offer.get("id").getAsInt())));
                bg.add(o);
            } else {
                JsonArray gifts = new JsonArray();
                for (JsonObject gift : mine(call.store.gifts, userId, "offer_id", offer.get("id").getAsInt())) {
                    if ("standard".equals(gift.get("type").getAsString())) gifts.add(LoyaltyRoutes.giftView(call, gift));
                }
                o.add("standard_offer_gifts", gifts);
                standard.add(o);
            }
        }
        view.add("company_bg_offers", bg);
        view.add("company_standard_offers", standard);
        JsonObject reply = data(view);
        reply.add("user_favorite", copies(mine(call.store.favCompanies, userId, "company_id", companyId)));
        return reply;
    }

    /** One row per brand whose name or description holds the query, with its nearest branch. */
    private static JsonElement searchBrand(Call call) {
        call.token();
        String query = call.required("search_query").toLowerCase(Locale.ROOT), kind = call.str("offer_type");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject company : call.store.companies) {
            String text = (company.get("brand_name").getAsString() + " " + AccountRoutes.str(company, "brand_descripton")).toLowerCase(Locale.ROOT);
            if (!"Active".equals(company.get("status").getAsString()) || !text.contains(query)) continue;
            if (kind != null) {
                boolean offered = false;
                for (JsonObject offer : Store.where(call.store.offers, "company_id", company.get("id").getAsInt())) {
                    offered |= active(offer) && kind.equals(offer.get("offer_type").getAsString());
                }
                if (!offered) continue;
            }
            JsonObject view = brandView(call, company, call.number("lat"), call.number("lng"));
            JsonObject branch = (JsonObject) view.remove("branch");
            view.add("company_id", company.get("id"));
            view.add("brand_descripton", company.get("brand_descripton"));
            view.add("branch_id", branch.get("id"));
            view.add("branch_name", branch.get("branch_name"));
            view.add("branch_location", branch.get("branch_location"));
            rows.add(view);
        }
        rows.sort(Comparator.comparingDouble(CatalogueRoutes::distanceOf));
        return data(copies(rows));
    }

    /** Active offers whose title, description or brand holds the query, nearest first. */
    private static JsonElement searchOffer(Call call) {
        call.token();
        String query = call.required("search_query").toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject offer : call.store.offers) {
            if (!active(offer)) continue;
            JsonObject view = listView(call, offer);
            String text = (view.get("offer_title").getAsString() + " " + view.get("offer_short_description").getAsString()
                    + " " + view.get("brand_name").getAsString()).toLowerCase(Locale.ROOT);
            if (text.contains(query)) rows.add(view);
        }
        rows.sort(Comparator.comparingDouble(CatalogueRoutes::distanceOf));
        return data(copies(rows));
    }
}
