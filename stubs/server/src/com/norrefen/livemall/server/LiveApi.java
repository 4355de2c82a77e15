// Part of the replacement server: a stand-in for the app's real server, which can't be had here.
package com.norrefen.livemall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.norrefen.livemall.server.Server.Refuse;
import static com.norrefen.livemall.server.Server.on;
import static com.norrefen.livemall.server.Store.*;

/**
 * Live rooms and joint purchases as buyers see them. A room: status 2 pending, 3 approved, 4 banned;
 * isstart 1 on air; type "auction" or "share" (joint). Goods published in a room carry its liveid
 * (type 0 buy-now, 1 auction, 2 private for tomemberid); joint goods carry ischipped 1.
 */
public class LiveApi {
    static void register() {
        on("live/topcategory", r -> t("livecategories"));
        on("share/topcategory", r -> t("sharecategories"));
        on("live/list", r -> category(r, "auction"));
        on("share/list", r -> category(r, "share"));
        on("live/detail", r -> {
            JsonObject l = need("lives", r.l("liveid"), "直播间不存在");
            long uid = r.uid("userid");
            JsonObject m = GoodsApi.merchOf(l);
            if (n(m, "member_id") != uid && uid > 0) {
                l.addProperty("watchnum", n(l, "watchnum") + 1);
                UserApi.trace(uid, 1, id(l));
            }
            JsonObject lf = first("follows", f -> n(f, "userid") == uid && n(f, "type") == 0 && n(f, "targetid") == id(l));
            JsonObject mf = first("follows", f -> n(f, "userid") == uid && n(f, "type") == 1 && n(f, "targetid") == id(m));
            return o("liveid", id(l), "livename", s(l, "name"), "merchid", id(m), "name", s(m, "store_name"), "avatar", s(m, "avatar"),
                    "watchnum", n(l, "watchnum"), "focusnum", find("follows", f -> n(f, "type") == 0 && n(f, "targetid") == id(l)).size(),
                    "merchisfollow", mf == null ? "no" : "yes", "merchfollowid", mf == null ? 0 : id(mf),
                    "merchfollownum", BrowseApi.focus(m), "liveisfollow", lf == null ? "no" : "yes", "livefollowid", lf == null ? 0 : id(lf),
                    "img", s(l, "img"), "isstart", n(l, "isstart"), "rtmpurl", "rtmp://127.0.0.1/live/" + id(l),
                    "pushurl", n(m, "member_id") == uid || ids(m, "admins").contains(uid) ? "rtmp://127.0.0.1/live/" + id(l) + "?push" : "",
                    "livegroupid", "live" + id(l), "livegoodlist", goods(l, g -> n(g, "type") != 2, uid));
        });
        on("live/getrtmpreadurl", r -> "rtmp://127.0.0.1/live/" + id(need("lives", r.l("liveid"), "直播间不存在")));
        on("live/getpushurl", r -> "rtmp://127.0.0.1/live/" + id(need("lives", r.l("liveid"), "直播间不存在")) + "?push");
        on("live/getlivenum", r -> String.valueOf(n(need("lives", r.l("liveid"), "直播间不存在"), "watchnum")));
        on("live/getlivegood", r -> {
            JsonObject l = need("lives", r.l("liveid"), "直播间不存在");
            long uid = r.uid("userid");
            int type = r.i("type", 0);
            return goods(l, g -> n(g, "type") == type && n(g, "state") == 1 && (type != 2 || n(g, "tomemberid") == uid
                    || n(GoodsApi.merchOf(l), "member_id") == uid), uid);
        });
        on("live/livegoodlist", r -> {
            JsonObject l = need("lives", r.l("liveid"), "直播间不存在");
            int type = r.i("type", 0);
            JsonArray a = goods(l, g -> n(g, "type") == type, r.uid(null));
            for (JsonObject lg : find("livegoods", x -> n(x, "liveid") == id(l))) {
                JsonObject g = byId("goods", n(lg, "good_id"));
                if (g != null && n(g, "type") == type && n(g, "state") == 1) a.add(GoodsApi.goodView(g, r.uid(null)));
            }
            return a;
        });
        on("live/nowgoodprice", r -> {
            GoodsApi.settle();
            return Double.parseDouble(money(GoodsApi.nowprice(need("goods", r.l("goodid"), "商品不存在"))));
        });
        on("live/offer", r -> {
            JsonObject g = need("goods", r.l("goodid"), "商品不存在");
            JsonObject u = r.needUser("userid");
            JsonObject ban = first("livebans", b -> n(b, "liveid") == n(g, "liveid") && n(b, "memberid") == id(u) && n(b, "until") > System.currentTimeMillis());
            if (ban != null) throw new Refuse("您已被禁言，暂不能出价");
            return GoodsApi.offer(u, g, r.d("price"));
        });
        on("merchlots/get_lots_result", r -> {
            GoodsApi.settle();
            return arr(find("orders", o -> n(o, "goodid") == r.l("goodsid") && n(o, "status") >= 0).stream().map(o -> {
                JsonObject u = byId("users", n(o, "userid"));
                String mob = s(u, "mobile");
                return o("orderid", id(o), "lots_status", s(o, "lot_no").isEmpty() ? "0" : "1", "lots_log_id", id(o),
                        "nickname", s(u, "nickname"), "mobile", mob.length() == 11 ? mob.substring(0, 3) + "****" + mob.substring(7) : mob,
                        "lots_info_id", r.l("goodsid"), "lots_log_no", s(o, "lot_no").isEmpty() ? 0 : n(o, "lot_no"),
                        "memberid", id(u), "merchid", n(o, "merchid"), "status", n(o, "status"), "goodname", s(o, "goodname"));
            }).collect(Collectors.toList()));
        });

        on("share/sharelist", r -> {
            int status = r.i("status", 2);
            long merch = r.l("merchid", 0), live = r.l("liveid", 0);
            return joints(g -> (merch <= 0 || n(g, "merchid") == merch) && (live <= 0 || merch > 0 || n(g, "liveid") == live)
                    && (status == 1) == (sold(g) >= n(g, "chipped_num") || n(g, "state") == 0), r.uid(null));
        });
        on("share/goodlist", r -> joints(g -> n(g, "liveid") == r.l("liveid") && n(g, "state") == 1 && sold(g) < n(g, "chipped_num"), r.uid(null)));
        on("share/submit", r -> {
            JsonObject u = r.needUser("userid");
            JsonObject g = need("goods", r.l("goodid"), "商品不存在");
            JsonObject a = byId("addresses", r.l("addressid"));
            if (a == null || n(a, "userid") != id(u)) throw new Refuse("请先设置收货地址");
            int num = Math.max(1, r.i("num"));
            if (n(g, "ischipped") != 1 || n(g, "state") != 1) throw new Refuse("该合买已结束");
            if (sold(g) + num > n(g, "chipped_num")) throw new Refuse("剩余份数不足");
            JsonObject o = OrderApi.newOrder(u, g, num, d(g, "chipped_price"), a, 3, null);
            return s(o, "orderid");
        });
        on("share/pay", r -> {
            JsonObject o = need("orders", r.l("id"), "订单不存在");
            if (!"SUCCESS".equals(Server.payAnswer)) throw new Refuse("支付未完成");
            if (n(o, "status") == 0) OrderApi.paid(o);
            return null;
        });
        on("share/myshare", r -> {
            long uid = r.uid("userid");
            int status = r.i("status", 1);
            return arr(find("orders", o -> n(o, "userid") == uid && n(o, "type") == 3 && n(o, "status") >= 1
                    && (status == 2) == !s(o, "lot_no").isEmpty()).stream().map(OrderApi::orderView).collect(Collectors.toList()));
        });
        on("share/orderdetail", r -> {
            JsonObject o = need("orders", r.l("orderid"), "订单不存在");
            JsonObject g = byId("goods", n(o, "goodid"));
            JsonObject m = GoodsApi.merchOf(o);
            return o("thumb", s(o, "thumb"), "price", s(o, "realprice"), "merchname", s(m, "store_name"), "name", s(o, "goodname"),
                    "id", id(o), "lotsno", s(o, "lot_no"), "merchid", id(m), "finishtime", s(g, "drawtime"),
                    "lotinfo", lotInfo(g), "material", s(o, "material"), "imid", s(m, "member_id"),
                    "status", String.valueOf(n(o, "status")));
        });
    }

    /** Approved rooms matching p, on-air ones first, then by watchers. */
    static List<JsonObject> rooms(Predicate<JsonObject> p) {
        List<JsonObject> l = find("lives", x -> n(x, "status") == 3 && p.test(x));
        l.sort(Comparator.comparingLong((JsonObject x) -> n(x, "isstart") * 1000000 + n(x, "watchnum")).reversed());
        return l;
    }

    /** categoryid -1: rooms followed by the caller (userid field or session); -2: hot; else that category. */
    static JsonObject category(Server.Req r, String type) {
        long cat = r.l("categoryid", -2), uid = r.uid("userid");
        List<JsonObject> l = rooms(x -> s(x, "type").equals(type) && (cat == -2 || cat == -1 && UserApi.follows(uid, 0, id(x))
                || n(x, "categoryid") == cat));
        List<JsonObject> page = r.page(l, "page", 10);
        return o("top", l.isEmpty() ? null : liveView(l.get(0)), "list", arr(page.stream().map(LiveApi::liveView).collect(Collectors.toList())));
    }

    /** A room as the app's Good entity reads it (showtype "live"); flat values only, FollowFg rebuilds it from a map. */
    static JsonObject liveView(JsonObject l) {
        JsonObject m = GoodsApi.merchOf(l);
        return o("id", id(l), "liveid", id(l), "name", s(l, "name"), "livename", s(l, "name"), "img", s(l, "img"),
                "liveimg", s(l, "img"), "avatar", s(m, "avatar"), "store_name", s(m, "store_name"), "storename", s(m, "store_name"),
                "nickname", s(m, "store_name"), "watchnum", n(l, "watchnum"), "playnum", 0, "isstart", n(l, "isstart"),
                "type", s(l, "type"), "showtype", "live", "merchid", n(l, "merchid"), "merch_id", n(l, "merchid"));
    }

    static JsonArray goods(JsonObject l, Predicate<JsonObject> p, long uid) {
        GoodsApi.settle();
        return arr(find("goods", g -> n(g, "liveid") == id(l) && n(g, "ischipped") == 0 && n(g, "state") == 1 && p.test(g))
                .stream().map(g -> GoodsApi.goodView(g, uid)).collect(Collectors.toList()));
    }

    static long sold(JsonObject g) {
        return find("orders", o -> n(o, "goodid") == id(g) && n(o, "type") == 3 && n(o, "status") >= 0).stream().mapToLong(o -> n(o, "num")).sum();
    }

    static JsonArray joints(Predicate<JsonObject> p, long uid) {
        return arr(find("goods", g -> n(g, "ischipped") == 1 && p.test(g)).stream().map(g -> jointView(g, uid)).collect(Collectors.toList()));
    }

    static JsonObject jointView(JsonObject g, long uid) {
        JsonObject v = GoodsApi.goodView(g, uid);
        v.addProperty("type", "share");
        v.addProperty("price", s(g, "chipped_price"));
        v.addProperty("goodprice", s(g, "chipped_price"));
        v.addProperty("chipped_num", s(g, "chipped_num"));
        v.addProperty("chipped_price", s(g, "chipped_price"));
        v.addProperty("num", n(g, "chipped_num"));
        v.addProperty("isbuynum", sold(g));
        long rest = Math.max(0, n(g, "auction_end_time") - System.currentTimeMillis());
        v.addProperty("resttimes", rest);
        v.addProperty("resttime", String.valueOf(rest));
        v.add("sharedict", arr(find("dicts", x -> s(x, "code").equals("sharerefund"))));
        return v;
    }

    static JsonArray lotInfo(JsonObject g) {
        return arr(find("lotinfos", x -> n(x, "goodsid") == id(g)));
    }

    /** A joint order got paid: the room hears one share bought per share, tell the seller when it is full. */
    static void jointPaid(JsonObject o) {
        JsonObject g = byId("goods", n(o, "goodid"));
        JsonObject u = byId("users", n(o, "userid")), lv = UserApi.level(n(u, "growth_value"));
        String nick = Server.GSON.toJson(o("nickname", s(u, "nickname"), "levelname", s(lv, "name"), "levelcode", s(lv, "code")));
        for (long i = 0; g != null && i < n(o, "num"); i++) Server.roomMessage(n(g, "liveid"), 9, null, nick);
        if (g != null && sold(g) >= n(g, "chipped_num"))
            UserApi.message(n(GoodsApi.merchOf(g), "member_id"), 0, 2, "合买商品“" + s(g, "title") + "”已满额，请发布抽签");
    }

    static List<JsonObject> joinOrders(JsonObject g) {
        return new ArrayList<>(find("orders", o -> n(o, "goodid") == id(g) && n(o, "type") == 3 && n(o, "status") >= 1));
    }
}
