// Part of the replacement server: a stand-in for the app's real server, which can't be had here.
package com.norrefen.livemall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static com.norrefen.livemall.server.Server.on;
import static com.norrefen.livemall.server.Store.*;

/** Goods as the buyer sees them: detail, the shop's other goods, auction bids and prices. */
public class GoodsApi {
    static void register() {
        on("good/detail/{goodid}", r -> {
            JsonObject g = need("goods", r.l("goodid"), "商品不存在");
            UserApi.trace(r.uid(null), 2, id(g));
            return goodView(g, r.uid(null));
        });
        on("good/merchants/{merchid}", r -> list(r.page(onSale(g -> n(g, "merchid") == r.l("merchid")), "page", 1000), r.uid(null)));
        on("good/newprice", r -> latest(need("goods", r.l("goodid"), "商品不存在")));
        on("good/offer", r -> offer(r.needUser("userid"), need("goods", r.l("goodid"), "商品不存在"), r.d("price")));
        on("good/eventlist", r -> arr(r.page(onSale(g -> n(g, "event") == 1 && n(g, "type") == 0), "page", 10).stream()
                .map(g -> o("goodid", String.valueOf(id(g)), "name", s(g, "title"), "goodimg", s(g, "thumb"), "goodimgs", s(g, "thumbs"),
                        "type", n(g, "type"), "goodprice", Math.round(d(g, "productprice")), "marketprice", Math.round(d(g, "marketprice"))))
                .collect(Collectors.toList())));
        on("good/isbuy", r -> {
            long uid = r.uid("userid");
            return first("orders", o -> n(o, "userid") == uid && n(o, "goodid") == r.l("goodid") && n(o, "status") > 0) == null ? 0 : 1;
        });
    }

    /** Goods a buyer may see (on shelf, not live-room only), newest first. */
    static List<JsonObject> onSale(java.util.function.Predicate<JsonObject> p) {
        settle();
        return find("goods", g -> n(g, "state") == 1 && n(g, "liveid") == 0 && n(g, "ischipped") == 0 && p.test(g));
    }

    static JsonArray list(List<JsonObject> goods, long uid) {
        return arr(goods.stream().map(g -> goodView(g, uid)).collect(Collectors.toList()));
    }

    static JsonObject merchOf(JsonObject x) { return byId("merchs", n(x, "merchid")); }

    static List<JsonObject> bids(long goodid) {
        List<JsonObject> l = find("bids", b -> n(b, "goodid") == goodid);
        l.sort(Comparator.comparingDouble((JsonObject b) -> d(b, "price")).reversed());
        return l;
    }

    static double nowprice(JsonObject g) {
        List<JsonObject> b = bids(id(g));
        return b.isEmpty() ? d(g, "startprice") : d(b.get(0), "price");
    }

    static long rest(JsonObject g) {
        return n(g, "state") == 1 ? Math.max(0, n(g, "auction_end_time") - System.currentTimeMillis()) : 0;
    }

    /** The good as the app's Good entity reads it. */
    static JsonObject goodView(JsonObject g, long uid) {
        JsonObject m = merchOf(g);
        boolean auction = n(g, "type") == 1;
        String price = money(auction ? nowprice(g) : d(g, "productprice"));
        String thumbs = s(g, "thumbs").isEmpty() ? s(g, "thumb") : s(g, "thumbs");
        JsonObject cat = byId("categories", n(g, "category_id"));
        JsonObject v = o("id", id(g), "goodid", id(g), "name", s(g, "title"), "goodname", s(g, "title"), "title", s(g, "title"),
                "type", String.valueOf(n(g, "type")), "showtype", "good", "price", price, "goodprice", price,
                "productprice", s(g, "productprice"), "nowprice", price, "startprice", auction ? s(g, "startprice") : s(g, "productprice"),
                "stepprice", s(g, "stepprice"), "marketprice", s(g, "marketprice"),
                "img", s(g, "thumb"), "thumb", s(g, "thumb"), "thumbimg", s(g, "thumb"), "goodimg", thumbs,
                "state", n(g, "state"), "resttimes", rest(g), "resttime", String.valueOf(rest(g)),
                "merchid", n(g, "merchid"), "merch_id", n(g, "merchid"), "storename", s(m, "store_name"),
                "store_name", s(m, "store_name"), "avatar", s(m, "avatar"), "imid", s(m, "member_id"),
                "watchnum", 0, "playnum", 0, "bidsnum", bids(id(g)).size(), "buy_num", 1, "num", n(g, "stock"),
                "stock", n(g, "stock"), "sale_num", n(g, "sale_num"),
                "liveid", n(g, "liveid"), "live", n(g, "liveid") > 0 ? 1 : 0, "isLive", n(g, "liveid") > 0 ? 1 : 0,
                "category", cat == null ? "" : s(cat, "name"), "material", s(g, "material"), "spec", s(g, "spec"),
                "weight", s(g, "weight"), "description", s(g, "description"), "content", s(g, "description"),
                "createtime", s(g, "createtime"), "buymode", 1,
                "isfav", first("favs", f -> n(f, "userid") == uid && n(f, "type") == 0 && n(f, "targetid") == id(g)) == null ? "no" : "yes",
                "isfollow", UserApi.follows(uid, 1, n(g, "merchid")) ? "yes" : "no",
                "lmCouponsList", Server.GSON.toJson(ShopOrderApi.validCoupons(n(g, "merchid"))),
                "auctionlist", arr(bids(id(g)).stream().map(GoodsApi::bidView).collect(Collectors.toList())));
        tags(v, m);
        return v;
    }

    /** The shop's label flags copied onto a good, shop or order view. */
    static void tags(JsonObject v, JsonObject m) {
        for (String k : new String[]{"isauction", "isdirect", "isquality", "isoem", "postage", "refund"}) v.addProperty(k, n(m, k));
    }

    static JsonObject bidView(JsonObject b) {
        JsonObject u = byId("users", n(b, "memberid"));
        return o("id", id(b), "avatar", s(u, "headimg"), "nickname", s(u, "nickname"), "goodid", n(b, "goodid"),
                "memberid", n(b, "memberid"), "price", s(b, "price"), "status", s(b, "status"), "createtime", s(b, "createtime"));
    }

    static JsonObject latest(JsonObject g) {
        settle();
        return o("auctionlist", arr(bids(id(g)).stream().map(GoodsApi::bidView).collect(Collectors.toList())),
                "newprice", money(nowprice(g)), "resttimes", rest(g), "buymode", 1);
    }

    /** A bid must be above the highest one (or at least the start price); late bids extend the end by delaytime. */
    static Object offer(JsonObject u, JsonObject g, double price) {
        settle();
        if (n(g, "type") != 1 || n(g, "state") != 1) throw new Server.Refuse("该拍品不在竞拍中");
        if (n(g, "auction_start_time") > System.currentTimeMillis()) throw new Server.Refuse("拍卖尚未开始");
        List<JsonObject> b = bids(id(g));
        if (b.isEmpty() ? price < d(g, "startprice") : price <= d(b.get(0), "price"))
            throw new Server.Refuse(b.isEmpty() ? "出价不能低于起拍价" : "出价必须高于当前最高价");
        if (!b.isEmpty() && n(b.get(0), "memberid") == id(u)) throw new Server.Refuse("您已是最高出价者");
        for (JsonObject x : b) x.addProperty("status", "0"); // 出局 (AuctionAdapter: 1 领先, 2 中拍, else 出局)
        add("bids", o("goodid", id(g), "memberid", id(u), "price", money(price), "status", "1"));
        long delay = n(g, "delaytime") * 1000;
        if (delay > 0 && n(g, "auction_end_time") - System.currentTimeMillis() < delay)
            g.addProperty("auction_end_time", System.currentTimeMillis() + delay);
        return null;
    }

    /** Ends auctions whose time is up; the highest bidder gets an unpaid order. */
    static void settle() {
        long now = System.currentTimeMillis();
        for (JsonObject g : t("goods")) {
            if (n(g, "type") != 1 || n(g, "state") != 1 || n(g, "auction_end_time") == 0 || n(g, "auction_end_time") > now) continue;
            g.addProperty("state", 0);
            List<JsonObject> b = bids(id(g));
            if (b.isEmpty()) continue;
            b.get(0).addProperty("status", "2");
            OrderApi.newOrder(byId("users", n(b.get(0), "memberid")), g, 1, d(b.get(0), "price"), null, n(g, "liveid") > 0 ? 4 : 2, null);
        }
    }
}
