// Part of the replacement server: a stand-in for the app's real server, which can't be had here.
package com.norrefen.livemall.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Core: routing, envelope, form and multipart parsing, JSON. Every API is a POST under /api/. */
public class Server {
    public interface H { Object handle(Req r) throws Exception; }

    /** A refused request: answered with this code and a Chinese msg, without data (a null can't be read as an object). */
    public static class Refuse extends RuntimeException {
        final int code;
        public Refuse(int code, String msg) { super(msg); this.code = code; }
        public Refuse(String msg) { this(201, msg); }
    }

    /** Wraps a value that is written as is, without the envelope (pay/order and the like). */
    public static class Raw {
        final Object body;
        public Raw(Object body) { this.body = body; }
    }

    public static class Part {
        public String name, filename, type;
        public byte[] data;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** What pay/orderquery and pay/backorderQuery answer; only tests set it to "SUCCESS". */
    public static volatile String payAnswer = "NOTPAY";

    static final Map<String, H> routes = new HashMap<>();
    private static HttpServer http;
    private static java.util.concurrent.ExecutorService pool;

    static void on(String path, H h) { routes.put(path, h); }

    public static synchronized String start(int port) throws IOException {
        if (http != null) stop();
        if (routes.isEmpty()) {
            AuthApi.register(); BrowseApi.register(); GoodsApi.register(); LiveApi.register();
            OrderApi.register(); UserApi.register(); ShopApi.register(); ShopGoodsApi.register();
            ShopOrderApi.register(); MoneyApi.register(); CouponApi.register(); ReportApi.register();
        }
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", Server::serve);
        http.setExecutor(pool = java.util.concurrent.Executors.newFixedThreadPool(8));
        http.start();
        return baseUrl();
    }

    public static synchronized void stop() {
        if (http != null) { http.stop(0); http = null; pool.shutdownNow(); }
    }

    public static void reset() { Store.reset(); payAnswer = "NOTPAY"; }

    public static int port() { return http == null ? -1 : http.getAddress().getPort(); }

    /** The URL the app's Retrofit base should be set to, ending in /api/. */
    public static String baseUrl() { return "http://127.0.0.1:" + port() + "/api/"; }

    /** Approves waiting shop and live-room applications (tests; there is no admin side). */
    public static void approvePending() { synchronized (Store.class) { Store.approvePending(); } }

    /** A table of the in-memory data (users, goods, orders, ...), for tests to read. */
    public static List<JsonObject> table(String name) { return Store.t(name); }

    /** The last code sent by sms/send to this phone, or null. */
    public static String smsCode(String mobile) { return Store.sms.get(mobile); }

    /**
     * Posts {"type", "data"} to live room liveid's IM group as the official account, as the real
     * server does: through the in-process IM stand-in when the app runs in this process, else (run
     * alone) only logged. nick is the sender name the app reads as JSON where a type needs it, or null.
     */
    static void roomMessage(long liveid, int type, Object data, String nick) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.add("data", GSON.toJsonTree(data));
        String group = "live" + liveid, json = GSON.toJson(m);
        try {
            Class.forName("com.tencent.imsdk.v2.V2TIMManager")
                    .getMethod("sendFromServer", String.class, String.class, byte[].class, String.class)
                    .invoke(null, Store.s(Store.misc.getAsJsonObject("official"), "imid"), nick, json.getBytes(StandardCharsets.UTF_8), group);
        } catch (ClassNotFoundException e) {
            System.out.println("IM " + group + ": " + json);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8989;
        System.out.println("LiveMall replacement server at " + start(port));
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + port();
            if (path.startsWith("/files/")) { serveFile(ex, path.substring(7)); return; }
            if (!path.startsWith("/api/")) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
            Req r = new Req(ex, path.substring(5), host);
            String out;
            synchronized (Store.class) {
                out = answer(r);
            }
            out = out.replaceAll("([\",])/files/", "$1http://" + host + "/files/");
            if (r.cookie != null) ex.getResponseHeaders().add("Set-Cookie", r.cookie);
            send(ex, 200, "application/json;charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static String answer(Req r) throws Exception {
        H h = route(r);
        JsonObject env = new JsonObject();
        try {
            if (h == null) throw new Refuse(404, "接口不存在");
            Object data = h.handle(r);
            if (data instanceof Raw) return GSON.toJson(((Raw) data).body);
            env.addProperty("code", 200);
            env.addProperty("msg", r.msg);
            env.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        } catch (Refuse e) {
            env.addProperty("code", e.code);
            env.addProperty("msg", e.getMessage());
        }
        return GSON.toJson(env);
    }

    /** Exact path first, then patterns with {name} segments; a lone unknown segment is a policy page. */
    static H route(Req r) {
        H h = routes.get(r.path);
        if (h != null) return h;
        String[] segs = r.path.split("/");
        for (Map.Entry<String, H> e : routes.entrySet()) {
            String[] p = e.getKey().split("/");
            if (p.length != segs.length || !e.getKey().contains("{")) continue;
            Map<String, String> vars = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < p.length && ok; i++) {
                if (p[i].startsWith("{")) vars.put(p[i].substring(1, p[i].length() - 1), segs[i]);
                else ok = p[i].equals(segs[i]);
            }
            if (ok) { r.vars.putAll(vars); return e.getValue(); }
        }
        return null;
    }

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        Part f = Store.files.get(name);
        if (f == null) send(ex, 404, "text/plain", "not found".getBytes());
        else send(ex, 200, f.type == null ? "application/octet-stream" : f.type, f.data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** One request: form fields, uploaded parts, path variables, and the caller found by session. */
    public static class Req {
        public final String path, host;
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, List<Part>> files = new HashMap<>();
        public final Map<String, String> vars = new HashMap<>();
        final String session;
        String cookie;
        /** The msg of a successful answer. */
        public String msg = "ok";

        Req(HttpExchange ex, String path, String host) throws IOException {
            this.path = path;
            this.host = host;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) parseForm(q);
            byte[] body;
            try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) parseMultipart(body, ct);
            else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8));
            String s = ex.getRequestHeaders().getFirst("Authorization");
            String c = ex.getRequestHeaders().getFirst("Cookie");
            if ((s == null || s.isEmpty()) && c != null)
                for (String kv : c.split(";\\s*")) if (kv.startsWith("sid=")) s = kv.substring(4).replace("\"", "");
            session = s;
        }

        private void parseForm(String q) {
            for (String kv : q.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                form.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] body, String ct) {
            String b = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
            byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the boundary
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
                int next = indexOf(body, delim, headEnd);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Part p = new Part();
                p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                for (String line : head.split("\r\n")) {
                    String low = line.toLowerCase();
                    if (low.startsWith("content-type:")) p.type = line.substring(13).trim();
                    if (low.startsWith("content-disposition:")) {
                        p.name = attr(line, "name");
                        p.filename = attr(line, "filename");
                    }
                }
                if (p.filename == null) form.put(p.name, new String(p.data, StandardCharsets.UTF_8));
                else files.computeIfAbsent(p.name, k -> new ArrayList<>()).add(p);
                pos = next;
            }
        }

        private static String attr(String line, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(line);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }

        public boolean has(String k) { String v = get(k); return v != null && !v.isEmpty(); }
        public String get(String k) { return vars.containsKey(k) ? vars.get(k) : form.get(k); }
        public String s(String k) { String v = get(k); return v == null ? "" : v.trim(); }
        public long l(String k) { return l(k, -1); }
        public long l(String k, long def) {
            try { return (long) Double.parseDouble(s(k)); } catch (NumberFormatException e) { return def; }
        }
        public int i(String k) { return (int) l(k, -1); }
        public int i(String k, int def) { return (int) l(k, def); }
        public double d(String k) {
            try { return Double.parseDouble(s(k)); } catch (NumberFormatException e) { return 0; }
        }
        /** Required non-blank field. */
        public String need(String k, String msg) { if (!has(k)) throw new Refuse(msg); return s(k); }

        /** The caller: the given field when it names a user, else the session of this request. */
        public JsonObject user(String field) {
            JsonObject u = field == null ? null : Store.byId("users", l(field));
            if (u == null && session != null) {
                Long id = Store.sessions.get(session);
                if (id != null) u = Store.byId("users", id);
            }
            return u;
        }
        public JsonObject needUser(String field) {
            JsonObject u = user(field);
            if (u == null) throw new Refuse(1024, "请先登录");
            return u;
        }
        public long uid(String field) { JsonObject u = user(field); return u == null ? -1 : Store.id(u); }

        /** 1-based page of a list; page 0 counts as the first. */
        public <T> List<T> page(List<T> all, String pageKey, int defSize) {
            int size = i("pagesize", defSize);
            if (size <= 0) size = defSize;
            int p = Math.max(1, i(pageKey, 1));
            int from = Math.min(all.size(), (p - 1) * size);
            return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        }

        void setSession(String token) { cookie = "sid=" + token + "; Path=/; Max-Age=2592000"; }

        /** Keeps an uploaded part and returns its URL path. */
        public String keep(Part p) {
            String ext = p.filename != null && p.filename.contains(".") ? p.filename.substring(p.filename.lastIndexOf('.')) : "";
            String name = s("type") + "-" + Store.nextId() + ext.replaceAll("[^.A-Za-z0-9]", "");
            Store.files.put(name, p);
            return "/files/" + name;
        }
    }

}
