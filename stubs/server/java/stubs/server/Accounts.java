// Stand-in for the app's REST server: accounts, SMS codes, profile, wallet, points, coupons,
// addresses, favourites, messages, WeChat binding, shop applications and feedback.
package stubs.server;

import static stubs.server.MockServer.AUTH;
import static stubs.server.MockServer.LIST;
import static stubs.server.Store.arr;
import static stubs.server.Store.d;
import static stubs.server.Store.i;
import static stubs.server.Store.ms;
import static stubs.server.Store.now;
import static stubs.server.Store.obj;
import static stubs.server.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Accounts {
    private Accounts() {
    }

    static void routes(MockServer m, Store st) {
        m.on("/api/v1/captchas", 0, r -> {
            String mobile = mobile(r);
            String type = r.s("type", "");
            JsonObject u = st.userByMobile(mobile);
            if (type.equals("register") && u != null) throw new Req.Fail("该手机号已注册，请直接登录");
            if (type.equals("password") && u == null) throw new Req.Fail("该手机号未注册");
            if (type.equals("pay") && (r.user == null || !mobile.equals(s(r.user, "mobile")))) throw new Req.Fail("请先登录");
            String code = String.format("%06d", st.random.nextInt(1000000));
            st.codes.put(mobile, new String[]{code, ms(now() + 10 * 60 * 1000)});
            st.lastCodes.put(mobile, code);
            System.out.println("SMS code for " + mobile + ": " + code);
            System.out.flush();
            return obj("mobile", mobile, "type", type);
        });
        m.on("/api/v1/users/login/password", 0, r -> {
            String mobile = r.need("mobile", "请输入手机号码");
            String password = r.need("password", "请输入密码");
            JsonObject u = st.userByMobile(mobile);
            if (u == null || !Store.sha256(password).equals(s(u, "_password"))) throw new Req.Fail("手机号或密码错误");
            return st.auth(u);
        });
        m.on("/api/v1/users/login/captcha", 0, r -> {
            String mobile = mobile(r);
            st.checkCode(mobile, r.s("code"));
            JsonObject u = st.userByMobile(mobile);
            return st.auth(u != null ? u : st.newUser(mobile, null)); // a first SMS login opens the account
        });
        m.on("/api/v1/users/register", 0, r -> {
            String mobile = mobile(r);
            if (st.userByMobile(mobile) != null) throw new Req.Fail("该手机号已注册，请直接登录");
            String password = password(r);
            st.checkCode(mobile, r.s("code"));
            return st.auth(st.newUser(mobile, password));
        });
        m.on("/api/v1/users/password/reset", 0, r -> {
            String mobile = mobile(r);
            JsonObject u = st.userByMobile(mobile);
            if (u == null) throw new Req.Fail("该手机号未注册");
            String password = password(r);
            st.checkCode(mobile, r.s("code"));
            u.addProperty("_password", Store.sha256(password));
            return obj("mobile", mobile);
        });
        m.on("/api/v1/users/login/token", AUTH, r -> st.auth(r.user));

        m.on("/api/v1/profiles/stat", AUTH, r -> obj("id", r.uid(), "isBindWechatMobile", r.user.has("_wechat"),
                "wallet", st.wallet(r.user), "coupon", obj("count", st.usableCoupons(r.uid()).size()),
                "profile", st.userView(r.user)));
        m.on("/api/v1/profiles/update", AUTH, r -> {
            String name = r.need("name", "请输入昵称");
            String gender = r.need("gender", "请选择性别");
            if (!gender.equals("male") && !gender.equals("female")) throw new Req.Fail("性别不正确");
            String birthday = r.need("birthday", "请选择生日");
            JsonObject u = r.user;
            u.addProperty("name", name);
            u.addProperty("gender", gender);
            u.addProperty("birthday", birthday);
            if (r.s("avatar") != null && !r.s("avatar").isEmpty()) u.addProperty("avatar", Store.filePath(r.s("avatar")));
            u.addProperty("updatedAt", ms(now()));
            return st.userView(u);
        });

        // WeChat: the auth code from the WeChat stand-in names one WeChat account
        m.on("/api/v1/users/bind/wechat/mobile", AUTH, r -> {
            String code = r.need("code", "微信授权失败");
            String openid = "o" + Store.sha256("wechat:" + code).substring(0, 27);
            for (JsonObject other : st.users.values())
                if (other != r.user && other.has("_wechat") && openid.equals(s(other.getAsJsonObject("_wechat"), "openid")))
                    throw new Req.Fail("该微信已绑定其他账号");
            JsonObject wx = obj("openid", openid, "nickname", "微信用户" + openid.substring(1, 5),
                    "headimgurl", "/images/wechat/" + openid + ".png");
            r.user.add("_wechat", wx);
            JsonObject v = st.userView(r.user);
            v.addProperty("nickname", s(wx, "nickname"));
            v.addProperty("headimgurl", s(wx, "headimgurl"));
            return v;
        });
        m.on("/api/v1/users/wechat/mobile/info", AUTH, r -> {
            JsonObject wx = wechat(r);
            return obj("id", s(wx, "openid"), "userId", r.uid(), "nickname", s(wx, "nickname"),
                    "headimgurl", s(wx, "headimgurl"), "name", s(wx, "nickname"), "gender", s(r.user, "gender"));
        });

        // wallet and points
        m.on("/api/v1/wallets/withdraw", AUTH, r -> {
            double amount;
            try {
                amount = Store.money(Double.parseDouble(r.need("balance", "请输入提现金额")));
            } catch (NumberFormatException e) {
                throw new Req.Fail("请输入正确的提现金额");
            }
            if (amount <= 0) throw new Req.Fail("请输入正确的提现金额");
            if (!"wechat".equals(r.s("type"))) throw new Req.Fail("暂不支持该提现方式");
            JsonObject wx = wechat(r);
            if (amount > d(r.user, "_balance")) throw new Req.Fail("余额不足");
            st.moveBalance(r.user, -amount, "提现到微信",
                    obj("account", s(wx, "openid"), "name", s(wx, "nickname"), "status", "todo"));
            return obj("id", s(st.fortunes.get(st.fortunes.size() - 1), "id"), "status", "todo");
        });
        m.on("/api/v1/wallets/exchange", AUTH, r -> {
            int credit = r.i("credit", 0);
            JsonObject rate = null;
            for (JsonElement e : st.seed.getAsJsonObject("configures").getAsJsonArray("exchange"))
                if (i(e.getAsJsonObject(), "credit") == credit) rate = e.getAsJsonObject();
            if (rate == null) throw new Req.Fail("请选择兑换积分类型");
            if (i(r.user, "_currentCredit") < credit) throw new Req.Fail("积分不足");
            st.moveCredit(r.user, -credit, "积分兑换余额");
            st.moveBalance(r.user, i(rate, "balance"), credit + "积分兑换", null);
            return obj("id", s(st.fortunes.get(st.fortunes.size() - 1), "id"), "status", "pass");
        });
        m.on("/api/v1/fortunes/list", AUTH, r -> {
            String type = r.s("type", "");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : st.fortunes)
                if (r.uid().equals(s(f, "_userId")) && (type.isEmpty() || type.equals(s(f, "type")))) list.add(0, f);
            return Store.page(list, r.i("pageIndex", 1));
        });

        m.on("/api/v1/messages/list", AUTH, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject msg : st.messages)
                if (!msg.has("_userId") || r.uid().equals(s(msg, "_userId"))) list.add(msg);
            list.sort(Comparator.comparingLong((JsonObject x) -> Long.parseLong(s(x, "createdAt"))).reversed());
            return Store.page(list, r.i("pageIndex", 1));
        });
        m.on("/api/v1/feedbacks/add", 0, r -> {
            String content = r.need("content", "请输入反馈内容");
            JsonObject f = obj("id", st.id("fb"), "content", content,
                    "userId", r.user != null ? r.uid() : r.s("userId", ""), "createdAt", ms(now()));
            st.feedbacks.add(f);
            return f;
        });

        // addresses
        m.on("/api/v1/addresses/list", AUTH | LIST, r -> arr(mine(st.addresses, r)));
        m.on("/api/v1/addresses/add", AUTH, r -> {
            JsonObject a = obj("id", st.id("d"), "_userId", r.uid(), "createdAt", ms(now()));
            st.addresses.add(fillAddress(a, r));
            return a;
        });
        m.on("/api/v1/addresses/edit", AUTH, r -> fillAddress(address(st, r, r.s("id")), r));
        m.on("/api/v1/addresses/del", AUTH, r -> {
            JsonObject a = address(st, r, r.s("id"));
            st.addresses.remove(a);
            return a;
        });

        // favourites: the app removes by product id
        m.on("/api/v1/collections/list", AUTH, r -> {
            String type = r.s("type", "");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : mine(st.collections, r)) {
                JsonObject p = st.products.get(s(c, "productId"));
                if (p == null || !(type.isEmpty() || type.equals(s(p, "type")))) continue;
                JsonObject v = c.deepCopy();
                v.add("product", st.productView(p, null, 0, 0));
                list.add(0, v);
            }
            return Store.page(list, r.i("pageIndex", 1));
        });
        m.on("/api/v1/collections/add", AUTH, r -> {
            JsonObject p = Catalog.product(st, r.need("productId", "商品不存在"));
            if (collection(st, r, s(p, "id")) == null)
                st.collections.add(obj("id", st.id("c"), "_userId", r.uid(), "userId", r.uid(), "productId", s(p, "id"),
                        "type", s(p, "type"), "createdAt", ms(now())));
            JsonObject v = st.productView(p, null, 0, 0);
            v.addProperty("isCollected", true);
            return v;
        });
        m.on("/api/v1/collections/del", AUTH, r -> {
            JsonObject p = Catalog.product(st, r.need("id", "商品不存在"));
            st.collections.remove(collection(st, r, s(p, "id")));
            JsonObject v = st.productView(p, null, 0, 0);
            v.addProperty("isCollected", false);
            return v;
        });

        // coupons: the user's unused, unexpired ones; for an order only those its price reaches
        m.on("/api/v1/coupons/list", AUTH | LIST, r -> {
            String type = r.s("type", ""), shopId = r.s("shopId", "");
            boolean forOrder = "order".equals(r.s("from"));
            double price = r.d("price", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : st.usableCoupons(r.uid())) {
                if (!type.isEmpty() && !type.equals(s(c, "type"))) continue;
                if (type.equals("service") && !s(c, "shop_id", "").isEmpty() && !s(c, "shop_id").equals(shopId)) continue;
                if (forOrder && d(c, "condition") > price) continue;
                list.add(st.couponView(c));
            }
            list.sort(Comparator.comparingDouble((JsonObject c) -> d(c, "discount")).reversed());
            return arr(list);
        });

        // shop applications (入驻)
        m.on("/api/v1/shops/show", AUTH, r -> {
            JsonObject app = st.applications.get(r.uid());
            return app == null ? obj() : applicationView(st, app);
        });
        m.on("/api/v1/shops/add", AUTH, r -> {
            if (st.applications.containsKey(r.uid())) throw new Req.Fail("您已提交过入驻申请");
            JsonObject app = fillApplication(st, obj("id", st.id("a"), "createdAt", ms(now())), r);
            st.applications.put(r.uid(), app);
            st.addMessage(r.uid(), "入驻申请已提交", "您的入驻申请「" + s(app, "name") + "」已提交，我们将在3个工作日内完成审核。");
            return obj("id", s(app, "id"), "status", s(app, "status"));
        });
        m.on("/api/v1/shops/edit", AUTH, r -> {
            JsonObject old = st.applications.get(r.uid());
            if (old == null) throw new Req.Fail("您还没有提交入驻申请");
            JsonObject app = fillApplication(st, obj("id", s(old, "id"), "createdAt", s(old, "createdAt")), r);
            st.applications.put(r.uid(), app);
            return obj("id", s(app, "id"), "status", s(app, "status"));
        });
    }

    private static String mobile(Req r) throws Req.Fail {
        String mobile = r.need("mobile", "请输入手机号码");
        if (!mobile.matches("1\\d{10}")) throw new Req.Fail("请输入正确的手机号码");
        return mobile;
    }

    private static String password(Req r) throws Req.Fail {
        String password = r.need("password", "请输入密码");
        if (password.length() < 6 || password.length() > 14) throw new Req.Fail("请输入6-14位密码");
        return password;
    }

    private static JsonObject wechat(Req r) throws Req.Fail {
        if (!r.user.has("_wechat")) throw new Req.Fail("请先绑定微信");
        return r.user.getAsJsonObject("_wechat");
    }

    static List<JsonObject> mine(List<JsonObject> all, Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : all) if (r.uid().equals(s(o, "_userId"))) list.add(o);
        return list;
    }

    static JsonObject address(Store st, Req r, String id) throws Req.Fail {
        for (JsonObject a : mine(st.addresses, r)) if (s(a, "id").equals(id)) return a;
        throw new Req.Fail("地址不存在");
    }

    private static JsonObject fillAddress(JsonObject a, Req r) throws Req.Fail {
        a.addProperty("username", r.need("username", "姓名不能为空"));
        a.addProperty("mobile", r.need("mobile", "手机号码不能为空"));
        a.addProperty("name", r.need("name", "收货地址不能为空"));
        a.addProperty("detail", r.s("detail", ""));
        a.addProperty("city", r.s("city", ""));
        a.addProperty("gender", r.s("gender", "male"));
        a.addProperty("longitude", r.d("longitude", 0));
        a.addProperty("latitude", r.d("latitude", 0));
        a.addProperty("updatedAt", ms(now()));
        return a;
    }

    private static JsonObject collection(Store st, Req r, String productId) {
        for (JsonObject c : mine(st.collections, r)) if (productId.equals(s(c, "productId"))) return c;
        return null;
    }

    private static JsonObject fillApplication(Store st, JsonObject app, Req r) throws Req.Fail {
        String type = r.need("type", "请选择入驻类型");
        if (!type.equals("store") && !type.equals("service")) throw new Req.Fail("入驻类型不正确");
        String cover = r.need("cover", "请上传封面图");
        r.need("name", "请输入品牌名称");
        if (r.arr("papers").size() == 0) throw new Req.Fail("请上传营业执照");
        if (type.equals("service") && r.arr("categories").size() == 0) throw new Req.Fail("请选择服务项目");
        r.need("company", "请输入公司名称");
        r.need("mobile", "请输入联系人电话");
        String code = r.s("code");
        if (code != null) { // the SMS code from the join screen, sent to the account's or the contact's mobile
            String own = s(r.user, "mobile");
            try {
                st.checkCode(own, code);
            } catch (Req.Fail f) {
                st.checkCode(r.s("mobile"), code);
            }
        }
        for (String k : new String[]{"company", "location", "detail", "introduction", "name", "website", "wechatMpNum",
                "serviceNum", "webMaster", "email", "qq", "wechatNum", "bankAccount", "bankName", "bankPerson",
                "mobile", "area", "city"})
            if (r.s(k) != null) app.addProperty(k, r.s(k));
        app.addProperty("type", type);
        app.addProperty("cover", Store.filePath(cover));
        app.addProperty("longitude", r.d("longitude", 0));
        app.addProperty("latitude", r.d("latitude", 0));
        for (String k : new String[]{"papers", "legalPerson", "others"}) app.add(k, Store.filePaths(r.arr(k)));
        app.add("categories", r.arr("categories"));
        app.addProperty("status", "todo");
        app.addProperty("updatedAt", ms(now()));
        return app;
    }

    /** ShopModel: bankPerson and bankName carry no @SerializedName, so their keys are snake_case. */
    private static JsonObject applicationView(Store st, JsonObject app) {
        JsonObject v = app.deepCopy();
        if (v.has("bankPerson")) v.add("bank_person", v.remove("bankPerson"));
        if (v.has("bankName")) v.add("bank_name", v.remove("bankName"));
        Map<String, JsonObject> tops = new LinkedHashMap<>();
        for (JsonElement e : app.getAsJsonArray("categories")) {
            JsonObject c = st.categories.get(e.getAsString());
            if (c == null) continue;
            String parentId = s(c, "categoryId", "").isEmpty() ? s(c, "id") : s(c, "categoryId");
            JsonObject top = tops.computeIfAbsent(parentId, id -> {
                JsonObject t = st.categories.get(id).deepCopy();
                t.add("sub", new JsonArray());
                return t;
            });
            if (!parentId.equals(s(c, "id"))) top.getAsJsonArray("sub").add(c.deepCopy());
        }
        v.add("selectedCategories", arr(new ArrayList<>(tops.values())));
        return v;
    }
}
