// Stand-in for the app's REST server: one parsed request (form or JSON body, caller's account).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Req {
    /** A refused request: answered with succeeded false and this text as message.descript. */
    static final class Fail extends Exception {
        Fail(String message) {
            super(message);
        }
    }

    final Map<String, String> form;
    final JsonObject json;
    final JsonObject user;

    Req(Map<String, String> form, JsonObject json, JsonObject user) {
        this.form = form;
        this.json = json;
        this.user = user;
    }

    JsonElement el(String k) {
        JsonElement e = json == null ? null : json.get(k);
        return e == null || e.isJsonNull() ? null : e;
    }

    /** A field as text, from the form or the JSON body; null when absent. */
    String s(String k) {
        String v = form.get(k);
        if (v != null) return v;
        JsonElement e = el(k);
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    String s(String k, String def) {
        String v = s(k);
        return v == null ? def : v;
    }

    /** A field that must be there and not blank. */
    String need(String k, String whatIsMissing) throws Fail {
        String v = s(k);
        if (v == null || v.trim().isEmpty()) throw new Fail(whatIsMissing);
        return v.trim();
    }

    double d(String k, double def) throws Fail {
        String v = s(k);
        if (v == null || v.trim().isEmpty()) return def;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数" + k + "格式不正确");
        }
    }

    int i(String k, int def) throws Fail {
        return (int) d(k, def);
    }

    boolean b(String k) {
        return "true".equals(s(k));
    }

    JsonArray arr(String k) {
        JsonElement e = el(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    String uid() {
        return Store.s(user, "id");
    }
}
