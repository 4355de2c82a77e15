// Part of the replacement server: a stand-in for the app's real server, which can't be had here.
package com.norrefen.livemall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static com.norrefen.livemall.server.Server.Refuse;
import static com.norrefen.livemall.server.Server.on;
import static com.norrefen.livemall.server.Store.*;

/** Home feed, categories, filters, search, videos, shops as buyers see them, help, app version, uploads, opening a shop. */
public class BrowseApi {
    static void register() {
        on("index/lideshow", r -> carousels(r.i("type")));
        on("topimg", r -> { List<JsonObject> l = carousels(r.i("type")); return l.isEmpty() ? null : l.get(0); });
        on("index/hot", r -> arr(LiveApi.rooms(l -> n(l, "hot") == 1 || n(l, "isstart") == 1).stream().map(LiveApi::liveView).collect(Collectors.toList())));
        on("index/recommend", r -> {
            List<JsonObject> l = LiveApi.rooms(x -> n(x, "isstart") == 1).stream().map(LiveApi::liveView).collect(Collectors.toList());
            l.addAll(GoodsApi.onSale(g -> true).stream().map(g -> GoodsApi.goodView(g, r.uid(null))).collect(Collectors.toList()));
            return arr(r.page(l, "page", 10));
        });
        on("good/topcategory", r -> categories(0));
        on("good/childcategory/{pid}", r -> categories(r.l("pid")));
        on("good/material", r -> t("materials"));
        on("good/list/{categoryid}", r -> {
            long cat = r.l("categoryid"), pid = r.l("pid", 0);
            List<String> mats = r.has("material") ? Arrays.asList(r.s("material").split(",")) : null;
            double low = r.has("lowprice") ? r.d("lowprice") : -1, top = r.has("topprice") ? r.d("topprice") : -1;
            List<JsonObject> l = GoodsApi.onSale(g -> {
                JsonObject c = byId("categories", n(g, "category_id"));
                double p = n(g, "type") == 1 ? GoodsApi.nowprice(g) : d(g, "productprice");
                JsonObject m = GoodsApi.merchOf(g);
                return (cat > 0 ? n(g, "category_id") == cat : pid <= 0 || n(c, "pid") == pid || n(g, "category_id") == pid)
                        && (!r.has("type") || String.valueOf(n(g, "type")).equals(r.s("type")))
                        && (!r.has("goodname") || s(g, "title").contains(r.s("goodname")))
                        && (mats == null || mats.contains(s(g, "material")) || mats.contains(String.valueOf(materialId(s(g, "material")))))
                        && (low < 0 || p >= low) && (top < 0 || p <= top)
                        && Arrays.stream(new String[]{"isauction", "refund", "isquality", "postage", "isdirect", "isoem"})
                            .allMatch(k -> !"1".equals(r.s(k)) || n(m, k) == 1);
            });
            Comparator<JsonObject> by = r.i("sorttype") == 1
                    ? Comparator.comparingDouble(g -> n(g, "type") == 1 ? GoodsApi.nowprice(g) : d(g, "productprice"))
                    : Comparator.comparing(g -> s(g, "createtime"));
            l.sort("down".equals(r.s("sortway")) ? by.reversed() : by);
            return GoodsApi.list(r.page(l, "page", 10), r.uid(null));
        });
        on("search", r -> {
            String q = r.s("name");
            int type = r.i("type", 1);
            if (type == 2) return arr(r.page(find("merchs", m -> n(m, "state") == 1 && s(m, "store_name").contains(q)), "page", 10)
                    .stream().map(BrowseApi::shopView).collect(Collectors.toList()));
            if (type == 3) return arr(r.page(LiveApi.rooms(l -> s(l, "name").contains(q) || s(byId("merchs", n(l, "merchid")), "store_name").contains(q)), "page", 10)
                    .stream().map(LiveApi::liveView).collect(Collectors.toList()));
            return GoodsApi.list(r.page(GoodsApi.onSale(g -> s(g, "title").contains(q)), "page", 10), r.uid(null));
        });

        on("video/category", r -> t("videocategories"));
        on("video/list/{categoryid}", r -> videos(r, v -> r.l("categoryid") <= 0 || n(v, "category") == r.l("categoryid")));
        // Related videos: the app sends the category's name (Good.category), or an id.
        on("video/fav", r -> videos(r, v -> !r.has("categoryid") || n(v, "category") == r.l("categoryid")
                || s(byId("videocategories", n(v, "category")), "name").equals(r.s("categoryid"))));
        on("video/top", r -> t("videos").stream().max(Comparator.comparingLong(v -> n(v, "playnum"))).map(v -> videoView(v, r.uid(null))).orElse(null));
        on("video/detail/{videoid}", r -> {
            JsonObject v = need("videos", r.l("videoid"), "视频不存在");
            v.addProperty("playnum", n(v, "playnum") + 1);
            return videoView(v, r.uid("userid"));
        });

        on("merch/detail", r -> {
            JsonObject m = shop(r.l("id"));
            long uid = r.uid(null);
            JsonObject v = shopView(m);
            long orders = find("orders", o -> n(o, "merchid") == id(m) && n(o, "status") > 0).size();
            long done = find("orders", o -> n(o, "merchid") == id(m) && n(o, "status") >= 3).size();
            long back = find("orders", o -> n(o, "merchid") == id(m) && n(o, "backstatus") == 2).size();
            List<JsonObject> cs = find("comments", c -> n(c, "merchid") == id(m));
            long good = cs.stream().filter(c -> n(c, "score") >= 4).count();
            for (Object[] kv : new Object[][]{{"imid", s(m, "member_id")}, {"margin", s(m, "margin")}, {"merchscore", score(m)},
                    {"focusnum", focus(m)}, {"goodper", pct(good, cs.size())}, {"successper", pct(done, orders)},
                    {"backper", pct(back, orders)}, {"isfollow", UserApi.follows(uid, 1, id(m)) ? "yes" : "no"},
                    {"description", s(m, "description")},
                    {"auctiongoodnum", GoodsApi.onSale(g -> n(g, "merchid") == id(m) && n(g, "type") == 1).size()},
                    {"pricegoodnum", GoodsApi.onSale(g -> n(g, "merchid") == id(m) && n(g, "type") == 0).size()}, {"lideshowlist", arr(find("banners", b -> n(b, "type") == 0 && n(b, "merchid") == id(m)).stream()
                    .map(BrowseApi::carousel).collect(Collectors.toList()))}})
                put(v, (String) kv[0], kv[1]);
            return v;
        });
        on("merch/merchgood", r -> GoodsApi.list(r.page(GoodsApi.onSale(g -> n(g, "merchid") == r.l("id") && n(g, "type") == r.i("type")), "page", 1000), r.uid(null)));
        on("merch/list/{categoryid}", r -> arr(r.page(find("merchs", m -> n(m, "state") == 1
                && (r.l("categoryid") <= 0 || n(m, "categoryid") == r.l("categoryid"))), "page", 10).stream().map(BrowseApi::shopView).collect(Collectors.toList())));
        on("merch/impression", r -> {
            JsonObject m = shop(r.l("merchid"));
            JsonObject lv = UserApi.level(n(m, "score"));
            JsonObject v = o("isopen", n(m, "isopen"), "margin", s(m, "margin"), "createtime", s(m, "createtime"),
                    "levelname", s(lv, "name"), "levelcode", s(lv, "code"), "level", s(lv, "name"), "description", s(m, "description"),
                    "avatar", s(m, "avatar"), "score", score(m), "name", s(m, "store_name"), "refund_address", s(m, "refund_address"),
                    "state", n(m, "state"), "deposit", s(m, "deposit"));
            GoodsApi.tags(v, m);
            if (r.i("type") == 2) {
                List<JsonObject> cs = find("comments", c -> n(c, "merchid") == id(m));
                v.addProperty("allnum", cs.size());
                v.addProperty("imgnum", cs.stream().filter(c -> !s(c, "img").isEmpty()).count());
                v.add("commentlist", arr(cs.stream().map(c -> {
                    JsonObject u = byId("users", n(c, "userid"));
                    return o("avatar", s(u, "headimg"), "nickname", s(u, "nickname"), "comment", s(c, "comment"),
                            "img", s(c, "img"), "score", s(c, "score"), "finishtime", s(c, "createtime"));
                }).collect(Collectors.toList())));
            }
            return v;
        });

        on("help/top", r -> find("helpcategories", c -> true));
        on("help/list/{categoryid}", r -> arr(find("helps", h -> n(h, "hCategoryId") == r.l("categoryid")).stream()
                .map(h -> o("id", id(h), "name", s(h, "title"))).collect(Collectors.toList())));
        on("help/detail/{helpid}", r -> need("helps", r.l("helpid"), "内容不存在"));
        on("getversion", r -> misc.get("version"));

        on("uploadfile", r -> {
            List<Server.Part> f = r.files.get("file");
            if (f == null || f.isEmpty()) throw new Refuse("请选择文件");
            return r.keep(f.get(0));
        });
        on("uploadfiles", r -> {
            List<Server.Part> f = r.files.getOrDefault("files", new ArrayList<>());
            if (f.isEmpty()) throw new Refuse("请选择文件");
            return f.stream().map(r::keep).collect(Collectors.toList());
        });

        on("register/get_info", r -> misc.get("openinfo"));
        on("merch/category", r -> o("list", arr(t("merchcategories"))));
        on("merch/sellcate", r -> o("list", arr(t("sellcates"))));
        on("merch/businessentity", r -> o("list", arr(t("businesses"))));
        on("register/step1", r -> {
            JsonObject u = r.needUser("memberid");
            if (!r.s("mobile").matches("^1[0-9]{10}$")) throw new Refuse("手机号格式不正确");
            JsonObject m = first("merchs", x -> n(x, "member_id") == id(u) && n(x, "state") == 0);
            if (m == null) m = add("merchs", o("member_id", id(u), "state", 0, "margin", "0.00", "credit", "0.00", "score", 0,
                    "isopen", 0, "islive", 1, "ischipped", 0, "admins", new JsonArray()));
            m.addProperty("step", 1);
            m.addProperty("bg_img", r.s("bg_image"));
            m.addProperty("weixin", r.s("weixin"));
            for (String k : new String[]{"avatar", "store_name", "description", "mobile"}) m.addProperty(k, r.need(k, "请填写完整的店铺信息"));
            return o("id", id(m));
        });
        on("register/step2", r -> {
            JsonObject m = need("merchs", r.l("id"), "请先填写店铺信息");
            if (n(m, "state") != 0) throw new Refuse("店铺已开通");
            m.addProperty("realname", r.need("realname", "请输入真实姓名"));
            m.addProperty("idcard", r.need("idcard", "请输入身份证号"));
            for (String k : new String[]{"categoryid", "businessid", "sellid"}) m.addProperty(k, r.l(k, 0));
            for (String k : new String[]{"idcard_front", "idcard_back", "idcard_hold", "business_license", "bank_account"}) m.addProperty(k, r.s(k));
            for (String k : new String[]{"isauction", "isdirect", "isquality", "postage", "refund", "isoem"}) m.addProperty(k, r.i(k, 0) == 1 ? 1 : 0);
            m.addProperty("step", 2);
            return null;
        });
    }

    static JsonObject shop(long id) {
        JsonObject m = byId("merchs", id);
        if (m == null || n(m, "state") != 1) throw new Refuse("店铺不存在");
        return m;
    }

    static List<JsonObject> carousels(int type) {
        return find("banners", b -> n(b, "type") == type).stream().map(BrowseApi::carousel).collect(Collectors.toList());
    }

    static JsonObject carousel(JsonObject b) {
        return o("id", id(b), "pic", s(b, "pic"), "name", s(b, "name"), "url", s(b, "url"), "merchid", n(b, "merchid") > 0 ? s(b, "merchid") : "");
    }

    static JsonArray categories(long pid) {
        return arr(find("categories", c -> n(c, "pid") == pid));
    }

    static long materialId(String name) {
        JsonObject m = first("materials", x -> s(x, "name").equals(name));
        return m == null ? -1 : id(m);
    }

    static long focus(JsonObject m) { return find("follows", f -> n(f, "type") == 1 && n(f, "targetid") == id(m)).size(); }

    static String score(JsonObject m) {
        List<JsonObject> cs = find("comments", c -> n(c, "merchid") == id(m));
        return cs.isEmpty() ? "5.0" : String.format("%.1f", cs.stream().mapToDouble(c -> d(c, "score")).average().orElse(5));
    }

    static String pct(long a, long b) { return b == 0 ? "0.0" : String.format("%.1f", 100.0 * a / b); }

    /** A shop as the app's Shop entity reads it; flat values only (FollowFg rebuilds it from a map), goodlist is JSON text. */
    static JsonObject shopView(JsonObject m) {
        JsonArray goods = GoodsApi.list(GoodsApi.onSale(g -> n(g, "merchid") == id(m)).stream().limit(6).collect(Collectors.toList()), -1);
        JsonObject v = o("id", id(m), "avatar", s(m, "avatar"), "store_name", s(m, "store_name"), "goodlist", Server.GSON.toJson(goods));
        GoodsApi.tags(v, m);
        return v;
    }

    static JsonArray videos(Server.Req r, java.util.function.Predicate<JsonObject> p) {
        return arr(r.page(find("videos", p), "page", 10).stream().map(v -> videoView(v, r.uid(null))).collect(Collectors.toList()));
    }

    /** A short video as the app's Good entity reads it (showtype "video"). */
    static JsonObject videoView(JsonObject v, long uid) {
        JsonObject m = GoodsApi.merchOf(v);
        JsonObject c = byId("videocategories", n(v, "category"));
        return o("id", id(v), "videoid", id(v), "name", s(v, "name"), "videoname", s(v, "name"), "img", s(v, "img"),
                "video", s(v, "video"), "content", s(v, "content"), "playnum", n(v, "playnum"), "watchnum", 0,
                "createtime", s(v, "createtime"), "creattime", s(v, "createtime"), "avatar", s(m, "avatar"),
                "store_name", s(m, "store_name"), "storename", s(m, "store_name"), "nickname", s(m, "store_name"),
                "levelcode", s(UserApi.level(n(m, "score")), "code"), "merchid", n(v, "merchid"), "merch_id", n(v, "merchid"),
                "goodid", n(v, "good_id"), "category", c == null ? "" : s(c, "name"), "showtype", "video", "type", "video",
                "isfav", first("favs", f -> n(f, "userid") == uid && n(f, "type") == 1 && n(f, "targetid") == id(v)) == null ? "no" : "yes");
    }
}
