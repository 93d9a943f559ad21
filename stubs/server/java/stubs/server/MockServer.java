// Stand-in for the app's own REST server (api/REST.java, the update check) and for the Qiniu
// upload host the app's screens upload images to. Loopback only; all data held in memory.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers every REST call with the app's envelope {succeeded, message, data} computed from the
 * request and from what earlier requests changed. SMS codes are written to standard output
 * ("SMS code for 13800000000: 123456") in place of an SMS gateway; {@link #lastSmsCode} reads them.
 * Also takes Qiniu form uploads (multipart token/key/file) and serves stored files and placeholder
 * images back. It speaks HTTPS only, with a self-signed certificate for 127.0.0.1 and localhost made
 * by the JDK's keytool when the JVM first starts a server; a client must trust {@link #certificate}.
 */
public class MockServer {
    interface Call {
        JsonElement run(Req r) throws Req.Fail;
    }

    static final int AUTH = 1, LIST = 2;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final char[] PASSWORD = "stubserver".toCharArray();
    private static KeyStore keys;

    private record Route(int flags, Call call) {
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> pngs = new HashMap<>();
    final Store store = new Store();
    private HttpServer http;
    private final java.util.concurrent.atomic.AtomicInteger pending = new java.util.concurrent.atomic.AtomicInteger();
    private final java.util.concurrent.atomic.AtomicLong served = new java.util.concurrent.atomic.AtomicLong();

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static MockServer start(int port) {
        MockServer server = new MockServer();
        Accounts.routes(server, server.store);
        Catalog.routes(server, server.store);
        Orders.routes(server, server.store);
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys(), PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.http = https;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The certificate the server shows, for 127.0.0.1 and localhost. */
    public static Certificate certificate() {
        try {
            return keys().getCertificate("server");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's key and self-signed certificate, made once per JVM by keytool with an argument list. */
    private static synchronized KeyStore keys() throws GeneralSecurityException {
        if (keys == null) {
            try {
                File file = new File(Files.createTempDirectory("stubserver").toFile(), "server.p12");
                String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
                Process p = new ProcessBuilder(List.of(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                        "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                        "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD)))
                        .redirectErrorStream(true).start();
                byte[] log = p.getInputStream().readAllBytes();
                if (p.waitFor() != 0) throw new IOException("keytool: " + new String(log, StandardCharsets.UTF_8));
                KeyStore store = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(file)) {
                    store.load(in, PASSWORD);
                }
                Files.delete(file.toPath());
                Files.delete(file.getParentFile().toPath());
                keys = store;
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        return keys;
    }

    public void stop() {
        http.stop(0);
    }

    /** Calls being answered now, and calls answered so far: the host waits until both settle. */
    public int pending() {
        return pending.get();
    }

    public long served() {
        return served.get();
    }

    /** The last SMS code sent to this mobile, or null. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return store.lastCodes.get(mobile);
        }
    }

    public static void main(String[] args) {
        MockServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server on https://127.0.0.1:" + server.port());
    }

    void on(String path, int flags, Call call) {
        routes.put(path, new Route(flags, call));
    }

    private void handle(HttpExchange ex) throws IOException {
        pending.incrementAndGet();
        try {
            synchronized (store) {
                dispatch(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", GSON.toJson(fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
            served.incrementAndGet();
            pending.decrementAndGet();
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "https://" + (host != null ? host : "127.0.0.1:" + port());
        byte[] body = ex.getRequestBody().readAllBytes();

        if (type.startsWith("multipart/form-data")) {
            upload(ex, type, body);
        } else if (path.startsWith("/images/")) {
            send(ex, 200, "image/png", pngs.computeIfAbsent(path, MockServer::png));
        } else if (path.startsWith("/files/") && store.files.containsKey(path.substring(7))) {
            send(ex, 200, "application/octet-stream", store.files.get(path.substring(7)));
        } else if (path.startsWith("/pages/")) {
            String html = Catalog.page(store, path);
            if (html == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            Route route = routes.get(path);
            JsonObject answer;
            if (route == null) {
                answer = fail("接口不存在: " + path);
            } else {
                Map<String, String> form = new HashMap<>();
                JsonObject json = null;
                String text = new String(body, StandardCharsets.UTF_8);
                if (type.contains("json") && !text.isBlank()) json = JsonParser.parseString(text).getAsJsonObject();
                else parseForm(text, form);
                if (ex.getRequestURI().getRawQuery() != null) parseForm(ex.getRequestURI().getRawQuery(), form);
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
                JsonObject user = store.users.get(store.tokens.get(token));
                if ((route.flags & AUTH) != 0 && user == null) {
                    answer = fail(token.isEmpty() ? "请先登录" : "登录已失效，请重新登录");
                } else {
                    try {
                        JsonElement data = route.call.run(new Req(form, json, user));
                        answer = Store.obj("succeeded", true, "message", message("success", "成功", "0"), "data", data);
                        if ((route.flags & LIST) != 0) {
                            int n = data.getAsJsonArray().size();
                            answer.addProperty("page", 1);
                            answer.addProperty("pagesize", n);
                            answer.addProperty("totalcount", n);
                        }
                    } catch (Req.Fail f) {
                        answer = fail(f.getMessage());
                    }
                }
            }
            byte[] bytes = GSON.toJson(out(answer, base)).getBytes(StandardCharsets.UTF_8);
            send(ex, route == null ? 404 : 200, "application/json; charset=utf-8", bytes);
        }
    }

    private static JsonObject message(String type, String text, String code) {
        return Store.obj("type", type, "descript", text, "code", code);
    }

    static JsonObject fail(String text) {
        return Store.obj("succeeded", false, "message", message("error", text, "1"), "error", message("error", text, "1"));
    }

    /** Drops the server's own "_" keys and turns the server's relative file paths into URLs. */
    static JsonElement out(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
                if (!f.getKey().startsWith("_")) o.add(f.getKey(), out(f.getValue(), base));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(out(x, base));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String v = e.getAsString();
            if (v.startsWith("/images/") || v.startsWith("/files/") || v.startsWith("/pages/") || v.startsWith("/download/"))
                return new com.google.gson.JsonPrimitive(base + v);
        }
        return e;
    }

    private static void parseForm(String text, Map<String, String> form) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- Qiniu form upload: multipart fields token, key, file; answers {hash, key} ----
    // (The JDK server writes header names as "X-reqid", so the SDK, which looks for "X-Reqid", finds
    // no request id and sends the file once more; both answers are 200, which is what the app checks.)

    private void upload(HttpExchange ex, String type, byte[] body) throws IOException {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2;                       // past the boundary and its CRLF
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2); // minus the CRLF before the boundary
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) file = value;
            else fields.put(name, new String(value, StandardCharsets.UTF_8));
            at = next;
        }
        String user = store.uploadTokens.get(fields.get("token"));
        JsonObject answer;
        int status;
        if (user == null) {
            status = 401;
            answer = Store.obj("error", "bad token");
        } else if (file == null) {
            status = 400;
            answer = Store.obj("error", "file is empty");
        } else {
            // The hash returned here is the first 28 hex characters of a SHA-256 over the file's
            // bytes, unlike Qiniu, whose hash is its own etag of the content (a URL-safe Base64 of
            // a SHA-1 digest), so the two never match for the same file.
            String hash = Store.sha256(new String(file, StandardCharsets.ISO_8859_1)).substring(0, 28);
            String key = fields.containsKey("key") ? fields.get("key") : hash;
            store.files.put(key, file);
            status = 200;
            answer = Store.obj("hash", hash, "key", key);
        }
        send(ex, status, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int n = Math.max(from, 0); n <= hay.length - needle.length; n++) {
            for (int k = 0; k < needle.length; k++) if (hay[n + k] != needle[k]) continue outer;
            return n;
        }
        return -1;
    }

    // ---- placeholder images: one solid colour per path ----

    private static byte[] png(String path) {
        int[] palette = {0xEF5350, 0x42A5F5, 0x66BB6A, 0xFFA726, 0xAB47BC, 0x26A69A, 0x8D6E63, 0x78909C};
        int rgb = palette[Math.floorMod(path.hashCode(), palette.length)], w = 64;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0; y < w; y++)
            for (int x = 0; x < w; x++) {
                int p = y * (1 + w * 3) + 1 + x * 3;
                raw[p] = (byte) (rgb >> 16);
                raw[p + 1] = (byte) (rgb >> 8);
                raw[p + 2] = (byte) rgb;
            }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
