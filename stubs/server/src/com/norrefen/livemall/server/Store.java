// Part of the replacement server: a stand-in for the app's real server, which can't be had here.
package com.norrefen.livemall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** The in-memory data: named tables of JSON records, loaded from seed.json on reset. */
public class Store {
    static final Map<String, List<JsonObject>> tables = new HashMap<>();
    static final Map<String, String> sms = new HashMap<>();
    static final Map<String, Long> sessions = new HashMap<>();
    static final Map<String, Server.Part> files = new HashMap<>();
    /** Single records of the seed: version, official, openinfo, consult. */
    static JsonObject misc = new JsonObject();
    private static long seq;

    static synchronized void reset() {
        tables.clear(); sms.clear(); sessions.clear(); files.clear();
        misc = new JsonObject();
        seq = 10000;
        JsonObject seed = JsonParser.parseString(readSeed()).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> l = t(e.getKey());
                for (JsonElement x : e.getValue().getAsJsonArray()) l.add(seeded(x.getAsJsonObject()));
            } else if (e.getValue().isJsonObject()) misc.add(e.getKey(), e.getValue());
        }
    }

    /** Gives a seed record a createtime, and turns "+48h" style times into epoch ms from now. */
    private static JsonObject seeded(JsonObject o) {
        if (!o.has("createtime")) o.addProperty("createtime", now());
        for (String k : new ArrayList<>(o.keySet())) {
            String v = o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
            if (v.matches("[+-]\\d+h")) o.addProperty(k, System.currentTimeMillis() + Long.parseLong(v.replace("+", "").replace("h", "")) * 3600000L);
        }
        return o;
    }

    /** seed.json: -Dlivemall.seed, the classpath, or stubs/server/seed.json under the working directory. */
    private static String readSeed() {
        try {
            String p = System.getProperty("livemall.seed");
            if (p != null) return Files.readString(Path.of(p));
            InputStream in = Store.class.getResourceAsStream("/seed.json");
            if (in != null) try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                StringBuilder sb = new StringBuilder();
                char[] buf = new char[8192];
                for (int n; (n = r.read(buf)) > 0; ) sb.append(buf, 0, n);
                return sb.toString();
            }
            for (Path d = Path.of("").toAbsolutePath(); d != null; d = d.getParent()) {
                for (String c : new String[]{"stubs/server/seed.json", "server/seed.json", "seed.json"})
                    if (Files.exists(d.resolve(c))) return Files.readString(d.resolve(c));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new IllegalStateException("seed.json not found (set -Dlivemall.seed)");
    }

    static List<JsonObject> t(String name) { return tables.computeIfAbsent(name, k -> new ArrayList<>()); }

    static long nextId() { return ++seq; }

    static long id(JsonObject o) { return o == null ? -1 : o.get("id").getAsLong(); }

    static JsonObject byId(List<JsonObject> l, long id) {
        for (JsonObject o : l) if (id(o) == id) return o;
        return null;
    }

    static JsonObject byId(String table, long id) { return byId(t(table), id); }

    static JsonObject need(String table, long id, String msg) {
        JsonObject o = byId(table, id);
        if (o == null) throw new Server.Refuse(msg);
        return o;
    }

    static List<JsonObject> find(String table, Predicate<JsonObject> p) {
        return t(table).stream().filter(p).collect(Collectors.toList());
    }

    static JsonObject first(String table, Predicate<JsonObject> p) {
        for (JsonObject o : t(table)) if (p.test(o)) return o;
        return null;
    }

    /** Adds a record with a fresh id and createtime; newest records go first. */
    static JsonObject add(String table, JsonObject o) {
        o.addProperty("id", nextId());
        if (!o.has("createtime")) o.addProperty("createtime", now());
        t(table).add(0, o);
        return o;
    }

    static String now() { return fmt(System.currentTimeMillis()); }

    static String fmt(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }

    /** Epoch ms from a number (s or ms) or "yyyy-MM-dd HH:mm[:ss]"; def when blank or unreadable. */
    static long time(String s, long def) {
        if (s == null || s.isBlank()) return def;
        try {
            long v = (long) Double.parseDouble(s);
            return v < 100000000000L ? v * 1000 : v;
        } catch (NumberFormatException e) { /* a date text */ }
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try { return new SimpleDateFormat(f).parse(s.trim()).getTime(); } catch (Exception e) { /* next */ }
        }
        return def;
    }

    /** A JSON object from key, value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) o.add(k, null);
        else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) a.add(x instanceof JsonElement ? (JsonElement) x : Server.GSON.toJsonTree(x));
            o.add(k, a);
        }
        else o.addProperty(k, v.toString());
    }

    static JsonArray arr(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long n(JsonObject o, String k) {
        try { return (long) Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    static double d(JsonObject o, String k) {
        try { return Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    static String money(double v) { return String.format("%.2f", v); }

    /** Ids held in a record's array field, e.g. a live room's goods. */
    static List<Long> ids(JsonObject o, String k) {
        List<Long> l = new ArrayList<>();
        if (o.has(k) && o.get(k).isJsonArray()) for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsLong());
        return l;
    }

    /** Approves pending shop applications and live-room applications (there is no admin side here). */
    public static synchronized void approvePending() {
        for (JsonObject m : t("merchs")) if (n(m, "state") == 0 && n(m, "step") >= 2) m.addProperty("state", 1);
        for (JsonObject l : t("lives")) if (n(l, "status") == 2) l.addProperty("status", 3);
    }
}
