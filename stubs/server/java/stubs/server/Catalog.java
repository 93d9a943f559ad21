// Stand-in for the app's REST server: banners, categories, shops, products, comments, configures,
// service dates and times, the update check, and the small web pages the app opens.
package stubs.server;

import static stubs.server.MockServer.LIST;
import static stubs.server.Store.arr;
import static stubs.server.Store.b;
import static stubs.server.Store.d;
import static stubs.server.Store.i;
import static stubs.server.Store.ms;
import static stubs.server.Store.now;
import static stubs.server.Store.obj;
import static stubs.server.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Catalog {
    private Catalog() {
    }

    static void routes(MockServer m, Store st) {
        m.on("/api/v1/galleries", LIST, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : st.seed.getAsJsonArray("galleries")) list.add(e.getAsJsonObject());
            list.sort(Comparator.comparingInt((JsonObject a) -> i(a, "weight")));
            return arr(list);
        });
        m.on("/api/v1/shops/recommended", LIST, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject x : st.shops.values())
                if (b(x, "_recommended")) list.add(obj("id", s(x, "id"), "name", s(x, "name"), "cover", s(x, "cover"),
                        "introduction", s(x, "introduction"), "mobile", s(x, "mobile"), "detail", s(x, "detail"),
                        "type", s(x, "type"), "locationId", s(x, "city"), "location", s(x, "location"),
                        "longitude", d(x, "longitude"), "latitude", d(x, "latitude"), "_weight", i(x, "_weight")));
            list.sort(Comparator.comparingInt((JsonObject a) -> i(a, "_weight")));
            return arr(list);
        });
        m.on("/api/v1/categories", 0, r -> {
            String id = r.s("categoryId", "");
            if (id.isEmpty())
                return obj("id", "all", "store", arr(st.categoriesUnder("", "store")), "service", arr(st.categoriesUnder("", "service")));
            JsonObject c = st.categories.get(id);
            if (c == null) throw new Req.Fail("分类不存在");
            JsonObject v = obj("id", id, "store", new JsonArray(), "service", new JsonArray());
            v.add(s(c, "type"), arr(st.categoriesUnder(id, null)));
            return v;
        });
        m.on("/api/v1/configures", 0, r -> {
            JsonObject c = st.seed.getAsJsonObject("configures").deepCopy();
            c.addProperty("id", "1");
            return c;
        });
        m.on("/api/v1/shops/view", 0, r -> {
            JsonObject shop = st.shops.get(r.need("id", "商家不存在"));
            if (shop == null) throw new Req.Fail("商家不存在");
            return st.shopView(shop, 0, 0);
        });

        m.on("/api/v1/products/list", 0, r -> {
            String type = r.s("type", ""), title = r.s("title", "").trim(), shopId = r.s("shopId", "");
            String categoryId = r.s("categoryId", ""), city = r.s("city", ""), order = r.s("order", "");
            double lat = r.d("latitude", 0), lng = r.d("longitude", 0);
            Set<String> cats = new HashSet<>();
            if (!categoryId.isEmpty()) {
                cats.add(categoryId);
                for (JsonObject c : st.categoriesUnder(categoryId, null)) cats.add(s(c, "id"));
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : st.products.values()) {
                if (!b(p, "active")) continue;
                if (!type.isEmpty() && !type.equals(s(p, "type"))) continue;
                if (!shopId.isEmpty() && !shopId.equals(s(p, "shopId"))) continue;
                if (!cats.isEmpty() && !cats.contains(s(p, "_categoryId"))) continue;
                if (r.b("recommended") && !b(p, "_recommended")) continue;
                if (!city.isEmpty() && !s(p, "city", "").isEmpty() && !city.equals(s(p, "city"))) continue;
                JsonObject shop = st.shops.get(s(p, "shopId"));
                if (!title.isEmpty() && !s(p, "title").contains(title) && !(shop != null && s(shop, "name").contains(title)))
                    continue;
                list.add(st.productView(p, city, lat, lng));
            }
            String key = order.equals("price") ? "price" : order.equals("sales") ? "sales" : order.equals("evaluations") ? "evaluations" : null;
            if (key != null) {
                Comparator<JsonObject> by = Comparator.comparingDouble(x -> d(x, key));
                list.sort("asc".equals(r.s("sort")) ? by : by.reversed());
            }
            return Store.page(list, r.i("pageIndex", 1));
        });
        m.on("/api/v1/products/view", 0, r -> {
            JsonObject p = product(st, r.need("id", "商品不存在"));
            String city = r.s("city", "");
            JsonObject v = st.productView(p, city, 0, 0);
            JsonArray packs = new JsonArray();
            for (JsonObject k : Store.packagesFor(p, city)) packs.add(k.deepCopy());
            v.add("packages", packs);
            v.add("conditions", p.has("conditions") ? p.get("conditions").deepCopy() : new JsonArray());
            v.add("article", obj("id", "t" + s(p, "id"), "product_id", s(p, "id"), "content", s(p, "_article", "")));
            List<JsonObject> latest = new ArrayList<>();
            for (JsonObject c : comments(st, s(p, "id"))) if (latest.size() < 3) latest.add(st.commentView(c));
            v.add("comments", arr(latest));
            v.addProperty("shareUrl", "/pages/product/" + s(p, "id") + ".html");
            v.addProperty("shareTitle", s(p, "title"));
            String userId = r.user != null ? r.uid() : r.s("userId", "");
            boolean collected = false;
            for (JsonObject c : st.collections)
                if (userId.equals(s(c, "_userId")) && s(p, "id").equals(s(c, "productId"))) collected = true;
            v.addProperty("isCollected", collected);
            return v;
        });
        m.on("/api/v1/comments/list", 0, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : comments(st, r.need("productId", "商品不存在"))) list.add(st.commentView(c));
            return Store.page(list, r.i("pageIndex", 1));
        });

        m.on("/api/v1/orders/time", LIST, r -> {
            JsonObject pack = st.packages.get(r.need("packageId", "请选择服务套餐"));
            if (pack == null) throw new Req.Fail("套餐不存在");
            String shopId = s(st.products.get(s(pack, "productId")), "shopId");
            JsonObject conf = st.seed.getAsJsonObject("serviceTimes");
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            String[] names = {"今天", "明天", "后天"}, week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
            Calendar cal = Calendar.getInstance();
            JsonArray dates = new JsonArray();
            for (int n = 0; n < i(conf, "days"); n++) {
                String date = day.format(cal.getTime());
                JsonArray slots = new JsonArray();
                boolean any = false;
                for (JsonElement e : conf.getAsJsonArray("slots")) {
                    String start = e.getAsJsonArray().get(0).getAsString(), end = e.getAsJsonArray().get(1).getAsString();
                    long begin = time(date + " " + start + ":00");
                    boolean free = begin > now() + i(conf, "leadMinutes") * 60_000L
                            && booked(st, shopId, begin) < i(conf, "capacity");
                    any |= free;
                    slots.add(obj("id", date + " " + start, "start", start, "end", end, "isAvailable", free));
                }
                dates.add(obj("id", date, "date", date, "day", n < 3 ? names[n] : week[cal.get(Calendar.DAY_OF_WEEK) - 1],
                        "list", slots, "isAllDisable", !any));
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            return dates;
        });

        // update check (UpdateManager: GET /AlertApi/getAlert); -Dstub.server.version overrides the seed
        m.on("/AlertApi/getAlert", 0, r -> {
            JsonObject v = st.seed.getAsJsonObject("version").deepCopy();
            String name = System.getProperty("stub.server.version");
            if (name != null && !name.isEmpty()) v.addProperty("name", name);
            v.addProperty("downloadUrl", "/download/app-" + s(v, "name") + ".apk");
            return v;
        });
    }

    static JsonObject product(Store st, String id) throws Req.Fail {
        JsonObject p = st.products.get(id);
        if (p == null) throw new Req.Fail("商品不存在");
        return p;
    }

    /** A product's comments, newest first. */
    static List<JsonObject> comments(Store st, String productId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : st.comments) if (productId.equals(s(c, "productId"))) list.add(c);
        list.sort(Comparator.comparingLong((JsonObject c) -> Long.parseLong(s(c, "createdAt"))).reversed());
        return list;
    }

    /** "yyyy-MM-dd H:mm:ss" as epoch milliseconds. */
    static long time(String text) throws Req.Fail {
        try {
            return new SimpleDateFormat("yyyy-MM-dd H:mm:ss").parse(text.trim()).getTime();
        } catch (ParseException e) {
            throw new Req.Fail("时间格式不正确");
        }
    }

    /** Orders still open for a shop's slot starting at this time. */
    static int booked(Store st, String shopId, long begin) {
        int n = 0;
        for (JsonObject o : st.orders)
            if ("service".equals(s(o, "type")) && shopId.equals(s(o, "_shopId")) && ms(begin).equals(s(o, "beginTime"))
                    && !"cancel".equals(s(o, "status"))) n++;
        return n;
    }

    /** Pages the server serves itself: about us (configures.aboutusUrl) and a product's share page. */
    static String page(Store st, String path) {
        String body;
        if (path.equals("/pages/about.html")) {
            body = s(st.seed, "aboutHtml");
        } else if (path.matches("/pages/product/[^/]+\\.html")) {
            JsonObject p = st.products.get(path.substring(15, path.length() - 5));
            if (p == null) return null;
            body = "<h3>" + s(p, "title") + "</h3>" + s(p, "_article", "");
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "</head><body>" + body + "</body></html>";
    }
}
