// Stand-in for the app's REST server: order check and submit, recharge orders, order lists and
// details, cancel, confirm, review, and payment (wallet with SMS code; WeChat/Alipay pay orders).
package stubs.server;

import static stubs.server.MockServer.AUTH;
import static stubs.server.Store.b;
import static stubs.server.Store.d;
import static stubs.server.Store.i;
import static stubs.server.Store.money;
import static stubs.server.Store.ms;
import static stubs.server.Store.now;
import static stubs.server.Store.obj;
import static stubs.server.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Orders {
    private Orders() {
    }

    static void routes(MockServer m, Store st) {
        // which goods can be bought and delivered to the address; the app then submits with these shops
        m.on("/api/v1/orders/check", AUTH, r -> {
            JsonObject address = Accounts.address(st, r, r.need("addressId", "请选择地址"));
            JsonArray shops = new JsonArray(), remove = new JsonArray();
            Set<String> seen = new LinkedHashSet<>();
            for (JsonElement e : r.arr("goods")) {
                String id = e.isJsonObject() ? s(e.getAsJsonObject(), "id") : e.getAsString();
                JsonObject p = st.products.get(id);
                String city = p == null ? "" : s(p, "city", "");
                if (p == null || !b(p, "active") || i(p, "_stock") < 1
                        || (!city.isEmpty() && !city.equals(s(address, "city", city)))) {
                    remove.add(id);
                } else if (seen.add(s(p, "shopId"))) {
                    shops.add(st.shopView(st.shops.get(s(p, "shopId")), 0, 0));
                }
            }
            return obj("id", st.id("k"), "shops", shops, "remove", remove);
        });
        m.on("/api/v1/orders", AUTH, r -> {
            String type = r.need("type", "订单类型不正确");
            if (type.equals("pay")) return recharge(st, r);
            if (!type.equals("store") && !type.equals("service")) throw new Req.Fail("订单类型不正确");
            return submit(st, r, type);
        });
        m.on("/api/v1/orders/list", AUTH, r -> {
            String status = r.s("status", "all"), type = r.s("type", "");
            List<String> wanted = status.equals("ing") ? Arrays.asList("todo", "pay", "accept", "delivery")
                    : status.equals("complete") || status.equals("evaluate") ? List.of(status) : null;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : Accounts.mine(st.orders, r)) {
                if (type.isEmpty() ? "pay".equals(s(o, "type")) : !type.equals(s(o, "type"))) continue;
                if (wanted == null || wanted.contains(s(o, "status"))) list.add(0, o);
            }
            return Store.page(list, r.i("pageIndex", 1));
        });
        m.on("/api/v1/orders/view", AUTH, r -> order(st, r));
        m.on("/api/v1/orders/user/cancel", AUTH, r -> {
            JsonObject o = order(st, r);
            String status = s(o, "status");
            if (!Arrays.asList("todo", "pay", "accept", "delivery").contains(status)) throw new Req.Fail("订单当前状态不能取消");
            if (!status.equals("todo") && "wallet".equals(s(o, "_payWay")))
                st.moveBalance(r.user, d(o, "totalPrice"), "订单" + s(o, "num") + "取消退款", null);
            for (JsonElement e : o.getAsJsonArray("goods")) {
                JsonObject p = st.products.get(s(e.getAsJsonObject(), "id"));
                if (p != null && "store".equals(s(o, "type"))) p.addProperty("_stock", i(p, "_stock") + i(e.getAsJsonObject(), "count"));
            }
            for (JsonObject c : st.coupons) if (s(o, "id").equals(s(c, "_orderId"))) c.remove("_orderId");
            return step(o, "cancel", "取消订单", "取消完成");
        });
        m.on("/api/v1/orders/confirm", AUTH, r -> {
            JsonObject o = order(st, r);
            if (!Arrays.asList("pay", "accept", "delivery").contains(s(o, "status"))) throw new Req.Fail("订单当前状态不能确认收货");
            int credit = (int) Math.floor(d(o, "totalPrice"));
            if (credit > 0) st.moveCredit(r.user, credit, "订单" + s(o, "num") + "完成获得积分");
            return step(o, "complete", "确认完成", "等待评价");
        });
        m.on("/api/v1/comments/add", AUTH, r -> {
            JsonObject o = order(st, r, r.need("orderId", "订单不存在"));
            if (!"complete".equals(s(o, "status"))) throw new Req.Fail("订单当前状态不能评价");
            String content = r.need("content", "请输入评价内容");
            double star = Math.max(0, Math.min(5, r.d("star", 5)));
            JsonObject first = null;
            Set<String> done = new LinkedHashSet<>();
            for (JsonElement e : o.getAsJsonArray("goods")) {
                JsonObject p = st.products.get(s(e.getAsJsonObject(), "id"));
                if (p == null || !done.add(s(p, "id"))) continue;
                JsonObject c = obj("id", st.id("r"), "productId", s(p, "id"), "userId", r.uid(), "orderId", s(o, "id"),
                        "content", content, "star", star, "img", Store.filePaths(r.arr("img")),
                        "isAnonymous", r.b("isAnonymous"), "createdAt", ms(now()));
                st.comments.add(c);
                int n = i(p, "evaluations");
                p.addProperty("star", Math.round((d(p, "star") * n + star) / (n + 1) * 10) / 10.0);
                p.addProperty("evaluations", n + 1);
                if (first == null) first = c;
            }
            step(o, "evaluate", "评价完成", "已评价");
            return st.commentView(first);
        });

        m.on("/api/v1/pays/mobile", AUTH, r -> {
            JsonObject o = order(st, r);
            String way = r.need("type", "请选择支付方式");
            if (!"todo".equals(s(o, "status"))) throw new Req.Fail("订单已支付或已取消");
            String id = st.id("p");
            if (way.equals("wallet")) {
                if ("pay".equals(s(o, "type"))) throw new Req.Fail("充值订单不能使用余额支付");
                st.checkCode(s(r.user, "mobile"), r.s("code"));
                if (d(r.user, "_balance") < d(o, "totalPrice")) throw new Req.Fail("余额不足，请先充值");
                st.moveBalance(r.user, -d(o, "totalPrice"), "订单" + s(o, "num") + "支付", null);
                o.addProperty("_payWay", "wallet"); // the app shows an empty payWay as 余额支付
                for (JsonElement e : o.getAsJsonArray("goods")) {
                    JsonObject p = st.products.get(s(e.getAsJsonObject(), "id"));
                    if (p != null) p.addProperty("sales", i(p, "sales") + Math.max(1, i(e.getAsJsonObject(), "count")));
                }
                step(o, "pay", "支付成功", "等待商家接单");
                st.addMessage(r.uid(), "订单支付成功", "您的订单" + s(o, "num") + "已支付成功，等待商家接单。");
                return obj("id", id);
            }
            // WeChat and Alipay: the pay order the app hands to their SDKs; the order stays unpaid
            // until that SDK reports payment (the stand-ins never do)
            String nonce = Store.sha256(id + st.random.nextLong()).substring(0, 32);
            String stamp = String.valueOf(now() / 1000);
            if (way.equals("wechat")) {
                // The prepay id is built here from the clock and the nonce, while WeChat Pay hands
                // out real prepay ids from its own order API, so the WeChat SDK cannot finish a
                // payment with this one.
                String prepay = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nonce.substring(0, 10);
                // This sign is an unkeyed SHA-256 hex cut to 32 upper-case characters, whereas
                // WeChat Pay signs these fields together with the merchant's key, so it will not
                // match what WeChat expects.
                String sign = Store.sha256("appid=wxstubapp&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid="
                        + prepay + "&timestamp=" + stamp).substring(0, 32).toUpperCase();
                return obj("id", id, "appid", "wxstubapp", "partnerid", "1900000109", "prepayid", prepay,
                        "noncestr", nonce, "timestamp", stamp, "sign", sign);
            }
            if (way.equals("alipay")) {
                String biz = obj("out_trade_no", s(o, "num"), "total_amount", String.format("%.2f", d(o, "totalPrice")),
                        "subject", "pay".equals(s(o, "type")) ? "余额充值" : "订单" + s(o, "num"), "product_code", "QUICK_MSECURITY_PAY").toString();
                String config = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                        + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + stamp + "&version=1.0";
                // The sign added here is a plain SHA-256 hex of the string, not the RSA signature
                // that sign_type=RSA2 stands for, so Alipay's SDK would not accept this config.
                return obj("id", id, "config", config + "&sign=" + Store.sha256(config));
            }
            throw new Req.Fail("不支持的支付方式");
        });
    }

    private static JsonObject order(Store st, Req r) throws Req.Fail {
        return order(st, r, r.need("id", "订单不存在"));
    }

    private static JsonObject order(Store st, Req r, String id) throws Req.Fail {
        for (JsonObject o : Accounts.mine(st.orders, r)) if (id.equals(s(o, "id"))) return o;
        throw new Req.Fail("订单不存在");
    }

    /** Moves an order to a status and appends the step the app shows (the last step is the current one). */
    private static JsonObject step(JsonObject o, String state, String name, String todo) {
        o.addProperty("status", state);
        o.addProperty("updatedAt", ms(now()));
        o.getAsJsonArray("steps").add(obj("id", state + o.getAsJsonArray("steps").size(), "state", state, "name", name,
                "todo", todo, "time", now()));
        return o;
    }

    private static JsonObject newOrder(Store st, Req r, String type) {
        String id = st.id("o");
        JsonObject o = obj("id", id, "_userId", r.uid(), "type", type,
                "num", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id.substring(1),
                "createdAt", ms(now()), "payWay", "", "discount", 0, "carriage", 0.0, "count", 0,
                "serviceMobile", s(st.seed, "serviceMobile"), "goods", new JsonArray(), "steps", new JsonArray());
        return step(o, "todo", type.equals("pay") ? "提交充值" : "提交订单", "等待付款");
    }

    private static JsonObject recharge(Store st, Req r) throws Req.Fail {
        double price = money(r.d("price", 0));
        if (price <= 0) throw new Req.Fail("请输入正确的充值金额");
        JsonObject o = newOrder(st, r, "pay");
        o.addProperty("originalPrice", price);
        o.addProperty("totalPrice", price);
        o.addProperty("remark", "余额充值");
        st.orders.add(o);
        return o;
    }

    private static JsonObject submit(Store st, Req r, String type) throws Req.Fail {
        JsonObject address = Accounts.address(st, r, r.need("addressId", "请选择地址"));
        long begin = Catalog.time(r.need("beginTime", "请选择时间"));
        String endText = r.s("endTime", "");
        long end = endText.isEmpty() ? begin : Catalog.time(endText);
        JsonArray goods = new JsonArray();
        double original = 0, carriage = 0;
        int count = 0;
        Set<String> shopIds = new LinkedHashSet<>();
        JsonArray conditions = new JsonArray();
        if (type.equals("store")) {
            JsonArray wanted = r.arr("goods");
            if (wanted.size() == 0) throw new Req.Fail("请选择商品");
            for (JsonElement e : wanted) {
                JsonObject g = e.getAsJsonObject();
                JsonObject p = st.products.get(s(g, "id"));
                int n = Math.max(1, i(g, "count"));
                if (p == null || !b(p, "active") || !"store".equals(s(p, "type"))) throw new Req.Fail("商品已下架");
                if (i(p, "_stock") < n) throw new Req.Fail(s(p, "title") + "库存不足");
                JsonObject item = st.productView(p, null, 0, 0);
                item.addProperty("count", n);
                goods.add(item);
                original += d(p, "price") * n;
                count += n;
                shopIds.add(s(p, "shopId"));
            }
            JsonObject rule = st.seed.getAsJsonObject("configures").getAsJsonObject("carriage");
            if (original < d(rule, "condition")) carriage = d(rule, "amount");
        } else {
            JsonObject pack = st.packages.get(r.need("packageId", "请选择服务套餐"));
            if (pack == null) throw new Req.Fail("套餐不存在");
            JsonObject p = st.products.get(s(pack, "productId"));
            count = r.i("count", i(pack, "count"));
            if (count < Math.max(1, i(pack, "count"))) throw new Req.Fail("购买数量不能少于" + Math.max(1, i(pack, "count")));
            if (begin <= now()) throw new Req.Fail("服务时间已过，请重新选择");
            if (Catalog.booked(st, s(p, "shopId"), begin) >= i(st.seed.getAsJsonObject("serviceTimes"), "capacity"))
                throw new Req.Fail("该时间段已约满，请选择其他时间");
            JsonObject item = st.productView(p, s(address, "city"), 0, 0);
            JsonObject chosen = pack.deepCopy();
            chosen.addProperty("count", count);
            item.add("package", chosen);
            item.addProperty("count", count);
            goods.add(item);
            original = d(pack, "price") * count;
            shopIds.add(s(p, "shopId"));
            for (JsonElement e : r.arr("conditions"))
                if (e.isJsonObject()) conditions.add(obj("name", s(e.getAsJsonObject(), "name"),
                        "options", e.getAsJsonObject().has("options") ? e.getAsJsonObject().get("options") : new JsonArray()));
        }
        original = money(original);
        JsonObject o = newOrder(st, r, type);
        int discount = 0;
        String couponId = r.s("couponId", "");
        if (!couponId.isEmpty()) {
            JsonObject coupon = null;
            for (JsonObject c : st.usableCoupons(r.uid())) if (couponId.equals(s(c, "id"))) coupon = c;
            String shopId = shopIds.iterator().next();
            if (coupon == null || !type.equals(s(coupon, "type"))
                    || !(s(coupon, "shop_id", "").isEmpty() || s(coupon, "shop_id").equals(shopId)))
                throw new Req.Fail("优惠券不可用");
            if (original < d(coupon, "condition")) throw new Req.Fail("未达到优惠券使用条件");
            discount = (int) d(coupon, "discount");
            coupon.addProperty("_orderId", s(o, "id"));
        }
        if (type.equals("store"))
            for (JsonElement e : goods) {
                JsonObject p = st.products.get(s(e.getAsJsonObject(), "id"));
                p.addProperty("_stock", i(p, "_stock") - i(e.getAsJsonObject(), "count"));
            }
        String shopId = shopIds.iterator().next();
        o.addProperty("_shopId", shopId);
        if (shopIds.size() == 1) o.add("shop", st.shopView(st.shops.get(shopId), 0, 0));
        o.add("addressDetail", address.deepCopy());
        o.addProperty("locationId", s(address, "id"));
        o.addProperty("city", s(address, "city"));
        o.add("goods", goods);
        o.addProperty("count", count);
        o.add("conditions", conditions);
        o.addProperty("originalPrice", original);
        o.addProperty("carriage", carriage);
        o.addProperty("discount", discount);
        o.addProperty("totalPrice", money(Math.max(0, original + carriage - discount)));
        o.addProperty("beginTime", ms(begin));
        o.addProperty("endTime", ms(end));
        if (r.s("remark") != null) o.addProperty("remark", r.s("remark"));
        st.orders.add(o);
        return o;
    }
}
