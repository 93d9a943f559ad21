// Stand-in for the app's REST server: the in-memory data behind MockServer, filled from seed.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Everything the server knows, held in memory. Keys that start with "_" are the server's own and
 * never reach the client (MockServer strips them); all other keys are the ones the app's Gson reads.
 */
final class Store {
    static final long DAY = 24L * 3600 * 1000;

    final JsonObject seed;
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();        // session token -> user id
    final Map<String, String> uploadTokens = new HashMap<>();  // upload token -> user id
    final Map<String, String[]> codes = new HashMap<>();       // mobile -> {code, expiry}
    final Map<String, String> lastCodes = new HashMap<>();     // mobile -> last code sent
    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    final Map<String, JsonObject> shops = new LinkedHashMap<>();
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final Map<String, JsonObject> packages = new HashMap<>();
    final Map<String, JsonObject> applications = new HashMap<>(); // user id -> shop application
    final Map<String, byte[]> files = new HashMap<>();            // upload key -> bytes
    final List<JsonObject> comments = new ArrayList<>();
    final List<JsonObject> addresses = new ArrayList<>();
    final List<JsonObject> collections = new ArrayList<>();
    final List<JsonObject> messages = new ArrayList<>();
    final List<JsonObject> fortunes = new ArrayList<>();
    final List<JsonObject> coupons = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> feedbacks = new ArrayList<>();
    final Random random = new Random();
    private int seq = 1000;

    Store() {
        try (InputStreamReader in = new InputStreamReader(
                Store.class.getResourceAsStream("/stubs/server/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json not on the class path", e);
        }
        long now = now();
        for (JsonElement e : seed.getAsJsonArray("categories")) put(categories, e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("shops")) put(shops, e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = put(products, e.getAsJsonObject());
            p.addProperty("createdAt", ms(now - 30 * DAY));
            if (p.has("packages")) for (JsonElement k : p.getAsJsonArray("packages")) {
                k.getAsJsonObject().addProperty("productId", s(p, "id"));
                put(packages, k.getAsJsonObject());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("createdAt", ms(now - c.remove("_daysAgo").getAsLong() * DAY));
            comments.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("id", id("m"));
            m.addProperty("createdAt", ms(now - m.remove("_daysAgo").getAsLong() * DAY));
            messages.add(m);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            JsonObject app = u.has("_application") ? u.remove("_application").getAsJsonObject() : null;
            JsonObject made = newUser(s(u, "mobile"), s(u, "_password"));
            for (Map.Entry<String, JsonElement> f : u.entrySet()) if (!f.getKey().equals("_password")) made.add(f.getKey(), f.getValue());
            if (app != null) {
                app.addProperty("id", id("a"));
                app.addProperty("createdAt", ms(now - 3 * DAY));
                app.addProperty("updatedAt", ms(now - DAY));
                applications.put(s(made, "id"), app);
            }
        }
    }

    // ---- ids, times, small JSON helpers ----

    synchronized String id(String prefix) {
        return prefix + (++seq);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String ms(long t) {
        return String.valueOf(t);
    }

    static JsonObject put(Map<String, JsonObject> map, JsonObject o) {
        map.put(s(o, "id"), o);
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String s(JsonObject o, String k, String def) {
        String v = s(o, k);
        return v == null ? def : v;
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) {
            Object v = kv[n + 1];
            String k = (String) kv[n];
            if (v == null) continue;
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    static JsonArray arr(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) a.add(e);
        return a;
    }

    /** Rounds money to cents, so sums of prices do not show float noise. */
    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An uploaded image as the server keeps it: "/files/<key>", whether the app sent the key or its URL. */
    static String filePath(String v) {
        if (v == null || v.trim().isEmpty()) return "";
        for (String dir : new String[]{"/files/", "/images/"}) if (v.contains(dir)) return v.substring(v.indexOf(dir));
        return v.startsWith("http") ? v : "/files/" + v.trim();
    }

    static JsonArray filePaths(JsonArray in) {
        JsonArray a = new JsonArray();
        for (JsonElement e : in) a.add(filePath(e.isJsonPrimitive() ? e.getAsString() : null));
        return a;
    }

    /** Checks an SMS code sent to this mobile; a right code is used up. */
    void checkCode(String mobile, String code) throws Req.Fail {
        if (code == null || code.trim().isEmpty()) throw new Req.Fail("请输入验证码");
        String[] sent = codes.get(mobile);
        if (sent == null || !sent[0].equals(code.trim())) throw new Req.Fail("验证码错误");
        codes.remove(mobile);
        if (Long.parseLong(sent[1]) < now()) throw new Req.Fail("验证码已过期，请重新获取");
    }

    // ---- users ----

    JsonObject userByMobile(String mobile) {
        for (JsonObject u : users.values()) if (mobile != null && mobile.equals(s(u, "mobile"))) return u;
        return null;
    }

    JsonObject newUser(String mobile, String password) {
        String uid = id("u");
        JsonObject u = obj("id", uid, "mobile", mobile, "name", "用户" + mobile.substring(mobile.length() - 4),
                "gender", "male", "birthday", "", "avatar", "", "createdAt", ms(now()),
                "_password", password == null ? null : sha256(password),
                "_balance", 0.0, "_totalCredit", 0, "_currentCredit", 0);
        users.put(uid, u);
        // every new account receives the seed's coupons (新人券)
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            JsonObject t = e.getAsJsonObject();
            coupons.add(obj("id", id("q"), "_userId", uid, "_template", s(t, "id"), "type", s(t, "type"),
                    "discount", d(t, "discount"), "condition", d(t, "condition"), "shop_id", s(t, "shop_id", ""),
                    "mobile", mobile, "count", 1, "expiry", ms(now() + i(t, "_validDays") * DAY),
                    "createdAt", ms(now())));
        }
        addMessage(uid, "注册成功", "欢迎加入，已为您发放新人优惠券，可在「我的-优惠券」中查看。");
        return u;
    }

    /** Issues a session token and an upload token for the user (Auth). */
    JsonObject auth(JsonObject u) {
        String uid = s(u, "id");
        String token = sha256(uid + ":" + now() + ":" + random.nextLong()).substring(0, 40);
        tokens.put(token, uid);
        // Qiniu's SDK parses an upload token as "ak:sign:urlsafe-base64(json with scope and deadline)"
        String policy = java.util.Base64.getUrlEncoder().encodeToString(
                obj("scope", "uploads", "deadline", now() / 1000 + 7 * 24 * 3600).toString().getBytes(StandardCharsets.UTF_8));
        // The access key here is "stub" and the sign is a SHA-256 prefix rather than an HMAC made
        // with a Qiniu secret key, so Qiniu's own upload service would refuse this token.
        String upload = "stub:" + sha256(token + policy).substring(0, 27) + ":" + policy;
        uploadTokens.put(upload, uid);
        return obj("id", uid, "token", token, "uploadToken", upload);
    }

    JsonObject userView(JsonObject u) {
        return obj("id", s(u, "id"), "userId", s(u, "id"), "name", s(u, "name"), "avatar", s(u, "avatar"),
                "gender", s(u, "gender"), "mobile", s(u, "mobile"), "birthday", s(u, "birthday"),
                "location", s(u, "location"), "createdAt", s(u, "createdAt"));
    }

    JsonObject wallet(JsonObject u) {
        return obj("id", "w" + s(u, "id"), "userId", s(u, "id"), "balance", money(d(u, "_balance")),
                "totalCredit", i(u, "_totalCredit"), "currentCredit", i(u, "_currentCredit"));
    }

    /** Changes the balance and writes the wallet record (Fortunes, type balance). */
    void moveBalance(JsonObject u, double amount, String remark, JsonObject extra) {
        u.addProperty("_balance", money(d(u, "_balance") + amount));
        JsonObject f = obj("id", id("f"), "_userId", s(u, "id"), "type", "balance", "amount", money(amount),
                "remark", remark, "status", "pass", "transactionId", "T" + now() + random.nextInt(1000),
                "createdAt", ms(now()));
        if (extra != null) for (Map.Entry<String, JsonElement> e : extra.entrySet()) f.add(e.getKey(), e.getValue());
        fortunes.add(f);
    }

    /** Changes the points and writes the points record; earned points also raise totalCredit (level). */
    void moveCredit(JsonObject u, int credit, String remark) {
        u.addProperty("_currentCredit", i(u, "_currentCredit") + credit);
        if (credit > 0) u.addProperty("_totalCredit", i(u, "_totalCredit") + credit);
        fortunes.add(obj("id", id("f"), "_userId", s(u, "id"), "type", "credit", "amount", credit,
                "remark", remark, "status", "pass", "createdAt", ms(now())));
    }

    void addMessage(String userId, String title, String content) {
        messages.add(obj("id", id("m"), "_userId", userId, "title", title, "content", content, "createdAt", ms(now())));
    }

    List<JsonObject> usableCoupons(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : coupons)
            if (userId.equals(s(c, "_userId")) && !c.has("_orderId") && Long.parseLong(s(c, "expiry")) > now()) list.add(c);
        return list;
    }

    JsonObject couponView(JsonObject c) {
        JsonObject v = c.deepCopy();
        JsonObject shop = shops.get(s(c, "shop_id"));
        if (shop != null) v.add("shop", obj("id", s(shop, "id"), "name", s(shop, "name"), "cover", s(shop, "cover")));
        return v;
    }

    // ---- catalogue views ----

    /** A shop as the app's User pojo (product.shop, order.shop, shops/view). */
    JsonObject shopView(JsonObject shop, double lat, double lng) {
        if (shop == null) return null;
        JsonObject v = obj("id", s(shop, "id"), "userId", s(shop, "id"), "name", s(shop, "name"),
                "cover", s(shop, "cover"), "avatar", s(shop, "cover"), "mobile", s(shop, "mobile"),
                "serviceNum", s(shop, "serviceNum"), "location", s(shop, "location"), "gallery", s(shop, "gallery"));
        if (lat != 0 || lng != 0) v.addProperty("distance", distance(lat, lng, d(shop, "latitude"), d(shop, "longitude")));
        return v;
    }

    static String distance(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.toRadians(1), dLat = (lat2 - lat1) * r, dLng = (lng2 - lng1) * r;
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin(dLng / 2), 2);
        double km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
    }

    /** Packages a city can buy: those of no city, or of that city. */
    static List<JsonObject> packagesFor(JsonObject p, String city) {
        List<JsonObject> list = new ArrayList<>();
        if (p.has("packages")) for (JsonElement e : p.getAsJsonArray("packages")) {
            String c = s(e.getAsJsonObject(), "city", "");
            if (city == null || city.isEmpty() || c.isEmpty() || c.equals(city)) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** A product as it appears in lists: min/max price from its packages, its shop as a User. */
    JsonObject productView(JsonObject p, String city, double lat, double lng) {
        JsonObject v = p.deepCopy();
        v.remove("packages");
        v.remove("conditions");
        double min = d(p, "price"), max = min;
        List<JsonObject> packs = packagesFor(p, city);
        if (!packs.isEmpty()) {
            min = Double.MAX_VALUE;
            max = 0;
            for (JsonObject k : packs) {
                min = Math.min(min, d(k, "price"));
                max = Math.max(max, d(k, "price"));
            }
            v.addProperty("price", min);
        }
        v.addProperty("minPrice", min);
        v.addProperty("maxPrice", max);
        v.add("shop", shopView(shops.get(s(p, "shopId")), lat, lng));
        return v;
    }

    JsonObject commentView(JsonObject c) {
        JsonObject v = c.deepCopy();
        JsonObject u = users.get(s(c, "userId"));
        JsonObject profile = u != null ? userView(u) : obj("name", s(c, "_name", "匿名用户"));
        if (b(c, "isAnonymous")) profile = obj("name", "匿名用户");
        v.add("profile", profile);
        v.addProperty("profileid", s(profile, "id"));
        return v;
    }

    /** Top-level categories of a type (parent id ""), or the children of one category. */
    List<JsonObject> categoriesUnder(String parentId, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : categories.values())
            if (s(c, "categoryId", "").equals(parentId) && (type == null || type.equals(s(c, "type")))) {
                JsonObject v = c.deepCopy();
                List<JsonObject> sub = new ArrayList<>();
                for (JsonObject x : categories.values()) if (s(c, "id").equals(s(x, "categoryId"))) sub.add(x.deepCopy());
                if (!sub.isEmpty()) v.add("sub", arr(sub));
                list.add(v);
            }
        list.sort((a, b) -> i(a, "weight") - i(b, "weight"));
        return list;
    }

    /** A page of a list, as the app's *List pojos: {list, pageIndex, pageSize, isMore}. */
    static JsonObject page(List<JsonObject> all, int pageIndex) {
        int size = 10, p = Math.max(pageIndex, 1), from = Math.min((p - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        return obj("list", arr(all.subList(from, to)), "pageIndex", p, "pageSize", size, "isMore", to < all.size() ? 1 : 0);
    }
}
