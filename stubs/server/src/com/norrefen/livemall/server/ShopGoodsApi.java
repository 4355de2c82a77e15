// Part of the replacement server: a stand-in for the app's real server, which can't be had here.
package com.norrefen.livemall.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static com.norrefen.livemall.server.Server.Refuse;
import static com.norrefen.livemall.server.Server.on;
import static com.norrefen.livemall.server.Store.*;

/** The seller's products (type 0 buy-now, 1 auction; state 1 on shelf, 0 off) and auction lists. */
public class ShopGoodsApi {
    static void register() {
        on("merchgoods/get_warehouse_list", r -> o("list", arr(t("warehouses"))));
        on("merchgoods/get_goods_cate", r -> o("list", arr(find("categories", c -> n(c, "pid") != 0).stream().map(ShopApi::cate).collect(Collectors.toList()))));
        on("merchgoods/get_material_list", r -> o("list", arr(t("materials"))));
        on("merchgoods/get_warehouse_info", r -> {
            JsonObject m = ShopApi.merch(r.l("merchid"));
            String month = now().substring(0, 7);
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.add(java.util.Calendar.MONTH, -1);
            String last = fmt(c.getTimeInMillis()).substring(0, 7);
            List<JsonObject> os = find("orders", o -> n(o, "merchid") == id(m));
            return o("info", o("id", id(m), "avatar", s(m, "avatar"), "store_name", s(m, "store_name")),
                    "goodsnum", products(m).size(), "orderpay", os.stream().filter(o -> n(o, "status") == 1 && n(o, "backstatus") == 0).count(),
                    "orderrefund", os.stream().filter(o -> n(o, "backstatus") == 1).count(),
                    "orderprice_curr", money(sum(os, month)), "orderprice_last", money(sum(os, last)));
        });
        on("merchgoods/get_goods_list_merch", r -> {
            JsonObject m = ShopApi.merch(r.l("merchid"));
            long now = System.currentTimeMillis(), days = r.i("date", 0) == 1 ? 1 : r.i("date", 0) == 2 ? 7 : r.i("date", 0) == 3 ? 30 : 0;
            List<JsonObject> l = products(m).stream().filter(g -> (!r.has("type") || n(g, "type") == r.l("type"))
                    && (!r.has("category_id") || n(g, "category_id") == r.l("category_id"))
                    && (!r.has("warehouse") || Arrays.asList(s(g, "warehouse").split(",")).contains(r.s("warehouse")))
                    && (!r.has("sn") || s(g, "sn").contains(r.s("sn"))) && (!r.has("title") || s(g, "title").contains(r.s("title")))
                    && (!r.has("price_start") || d(g, "productprice") >= r.d("price_start"))
                    && (!r.has("price_end") || d(g, "productprice") <= r.d("price_end"))
                    && (days == 0 || time(s(g, "createtime"), 0) >= now - days * 86400000L)).collect(Collectors.toList());
            l.sort(Comparator.comparing(g -> s(g, "createtime")));
            if (!"1".equals(r.s("sort"))) java.util.Collections.reverse(l);
            return ShopApi.page(r, l.stream().map(ShopGoodsApi::goodView).collect(Collectors.toList()));
        });
        on("merchgoods/get_goods_detail", r -> goodView(need("goods", r.l("id"), "商品不存在")));
        on("merchgoods/del_goods", r -> {
            JsonObject g = need("goods", r.l("id"), "商品不存在");
            if (n(g, "type") == 1 && !GoodsApi.bids(id(g)).isEmpty() && n(g, "state") == 1) throw new Refuse("竞拍中的拍品不能删除");
            t("goods").remove(g);
            t("livegoods").removeIf(x -> n(x, "good_id") == id(g));
            return null;
        });
        on("merchgoods/add_goods", r -> {
            JsonObject m = ShopApi.merch(r.l("mer_id"));
            if (n(m, "isopen") != 1) throw new Refuse("请先开通商品库");
            JsonObject g = o("merchid", id(m), "sn", "SN" + nextId(), "sale_num", 0, "state", 1, "liveid", 0);
            save(r, g);
            g.addProperty("startprice", s(g, "productprice"));
            g.addProperty("ischipped", "1".equals(r.s("ischipped")) ? 1 : 0);
            g.addProperty("chipped_num", r.l("chipped_num", 0));
            g.addProperty("chipped_price", r.s("chipped_price"));
            if (n(g, "ischipped") == 1) {
                JsonObject l = ShopApi.room(m);
                if (l == null) throw new Refuse("请先开通直播间");
                g.addProperty("liveid", id(l));
                g.addProperty("type", 0);
            }
            add("goods", g);
            return null;
        });
        on("merchgoods/upd_goods", r -> {
            JsonObject g = need("goods", r.l("id"), "商品不存在");
            if (n(g, "type") == 1 && !GoodsApi.bids(id(g)).isEmpty() && n(g, "state") == 1 && r.i("type") != 1)
                throw new Refuse("已有出价的拍品不能修改类型");
            save(r, g);
            if (r.has("sn")) g.addProperty("sn", r.s("sn"));
            if (r.has("startprice")) g.addProperty("startprice", r.s("startprice"));
            else g.addProperty("startprice", s(g, "productprice"));
            g.addProperty("state", r.i("state", 1) == 0 ? 0 : 1);
            return null;
        });
        on("merchgoods/ser_goods", r -> o("list", arr(products(ShopApi.merch(r.l("merchid"))).stream()
                .filter(g -> n(g, "state") == 1 && s(g, "title").contains(r.s("keyword")) && (!r.has("type") || n(g, "type") == r.l("type")))
                .map(ShopGoodsApi::goodView).collect(Collectors.toList()))));

        on("merchgoods/upd_goods_state", r -> {
            for (String x : r.need("ids", "请选择商品").split(",")) {
                JsonObject g = need("goods", (long) Double.parseDouble(x.trim()), "商品不存在");
                if (r.i("type", n(g, "type") == 1 ? 1 : 0) == 1) {
                    long start = time(r.s("auction_start_time"), System.currentTimeMillis()), end = time(r.s("auction_end_time"), 0);
                    if (end <= Math.max(start, System.currentTimeMillis())) throw new Refuse("结束时间必须晚于开始时间");
                    if (n(g, "type") != 1 && !s(g, "stepprice").matches("[0-9.]*[1-9][0-9.]*")) throw new Refuse("请先设置加价幅度");
                    g.addProperty("type", 1);
                    g.addProperty("startprice", s(g, "productprice"));
                    g.addProperty("auction_start_time", start);
                    g.addProperty("auction_end_time", end);
                }
                g.addProperty("state", r.i("state", 1) == 0 ? 0 : 1);
            }
            return null;
        });
        on("merchauction/get_goods_list", r -> {
            GoodsApi.settle();
            int st = r.i("status", 1);
            List<JsonObject> l = find("goods", g -> n(g, "merchid") == r.l("merchid") && n(g, "type") == 1 && auctionStatus(g) == st);
            return ShopApi.page(r, l.stream().map(g -> o("id", id(g), "thumb", s(g, "thumb"), "title", s(g, "title"),
                    "curr_price", money(GoodsApi.nowprice(g)), "bidsnum", GoodsApi.bids(id(g)).size(), "state", n(g, "state"),
                    "auction_end_time", Store.fmt(n(g, "auction_end_time")))).collect(Collectors.toList()));
        });
        on("merchauction/count_auction_goods", r -> {
            GoodsApi.settle();
            List<JsonObject> l = find("goods", g -> n(g, "merchid") == r.l("merchid") && n(g, "type") == 1);
            JsonObject v = o("num", l.stream().filter(g -> auctionStatus(g) == 1).count());
            for (int i = 1; i <= 4; i++) { int k = i; v.addProperty("num" + i, l.stream().filter(g -> auctionStatus(g) == k).count()); }
            return v;
        });
        on("merchgoods/upd_goods_state", r -> {
            for (String id : r.need("ids", "请选择商品").split(",")) {
                JsonObject g = need("goods", (long) Double.parseDouble(id), "商品不存在");
                g.addProperty("state", r.i("state", 1));
                g.addProperty("type", r.i("type", 0));
                if (r.i("type", 0) == 1) {
                    long start = time(r.s("auction_start_time"), System.currentTimeMillis()), end = time(r.s("auction_end_time"), 0);
                    if (end <= start) throw new Refuse("结束时间必须晚于开始时间");
                    g.addProperty("auction_start_time", start);
                    g.addProperty("auction_end_time", end);
                }
            }
            return null;
        });
        on("merchauction/pull_goods", r -> {
            JsonObject g = need("goods", r.l("id"), "商品不存在");
            GoodsApi.settle();
            if (auctionStatus(g) != 1) throw new Refuse("拍卖已结束");
            if (r.i("type") == 1 && n(g, "state") == 0) g.addProperty("state", 1);
            else if (r.i("type") != 1 && !GoodsApi.bids(id(g)).isEmpty()) throw new Refuse("已有出价，不能下架");
            else g.addProperty("state", r.i("type") == 1 ? 1 : 0);
            return null;
        });
    }

    /** 1 running (whether on shelf or not), 2 sold, 3 no bids, 4 the winner's order failed. */
    static int auctionStatus(JsonObject g) {
        if (n(g, "auction_end_time") > System.currentTimeMillis() || n(g, "auction_end_time") == 0) return 1;
        JsonObject o = first("orders", x -> n(x, "goodid") == id(g));
        if (o == null) return 3;
        return n(o, "status") == 5 || n(o, "status") == -1 ? 4 : 2;
    }

    /** The shop's catalogue: its goods outside live rooms and joint purchases. */
    static List<JsonObject> products(JsonObject m) {
        return find("goods", g -> n(g, "merchid") == id(m) && n(g, "liveid") == 0 && n(g, "ischipped") == 0);
    }

    static double sum(List<JsonObject> os, String month) {
        return os.stream().filter(o -> n(o, "status") >= 1 && n(o, "status") <= 4 && s(o, "createtime").startsWith(month))
                .mapToDouble(o -> d(o, "realprice")).sum();
    }

    static void save(Server.Req r, JsonObject g) {
        int type = r.i("type", 0);
        if (type != 0 && type != 1) throw new Refuse("请选择商品类型");
        g.addProperty("type", type);
        g.addProperty("title", r.need("title", "请填写商品标题"));
        g.addProperty("thumb", r.need("thumb", "请上传商品缩略图"));
        g.addProperty("productprice", money(r.d("productprice")));
        if (r.d("productprice") <= 0) throw new Refuse("请填写价格");
        for (String k : new String[]{"place", "spec", "material", "description", "thumbs", "weight", "warehouse", "expressprice", "stepprice"})
            g.addProperty(k, r.s(k));
        g.addProperty("marketprice", r.has("marketprice") ? r.s("marketprice") : s(g, "marketprice"));
        g.addProperty("category_id", r.l("category_id", 0));
        g.addProperty("stock", r.l("stock", 1));
        g.addProperty("freeshipping", r.i("freeshipping", 1));
        g.addProperty("delaytime", r.l("delaytime", 0));
        if (type == 1) {
            if (r.d("stepprice") <= 0) throw new Refuse("请填写加价幅度");
            long start = time(r.s("auction_start_time"), System.currentTimeMillis()), end = time(r.s("auction_end_time"), 0);
            if (end <= start) throw new Refuse("结束时间必须晚于开始时间");
            g.addProperty("auction_start_time", start);
            g.addProperty("auction_end_time", end);
        } else {
            g.addProperty("auction_start_time", 0);
            g.addProperty("auction_end_time", 0);
        }
    }

    /** The good as shop.Good reads it. */
    static JsonObject goodView(JsonObject g) {
        JsonObject c = byId("categories", n(g, "category_id"));
        List<String> wh = new ArrayList<>();
        for (String w : s(g, "warehouse").split(",")) {
            JsonObject x = w.isBlank() ? null : byId("warehouses", (long) Double.parseDouble(w));
            if (x != null) wh.add(s(x, "name"));
        }
        long st = n(g, "auction_start_time"), en = n(g, "auction_end_time");
        return o("id", id(g), "title", s(g, "title"), "type", n(g, "type"), "sn", s(g, "sn"), "thumb", s(g, "thumb"),
                "thumbs", s(g, "thumbs"), "place", s(g, "place"), "spec", s(g, "spec"), "material", s(g, "material"),
                "weight", s(g, "weight"), "description", s(g, "description"), "stock", n(g, "stock"), "warehouse", s(g, "warehouse"),
                "warehouse_str", String.join(",", wh), "catename", c == null ? "" : s(c, "name"), "category_id", n(g, "category_id"),
                "mer_id", n(g, "merchid"), "productprice", s(g, "productprice"), "marketprice", s(g, "marketprice"),
                "startprice", s(g, "startprice"), "stepprice", s(g, "stepprice"), "delaytime", s(g, "delaytime"),
                "auction_start_time", st == 0 ? "" : String.valueOf(st / 1000), "auction_end_time", en == 0 ? "" : String.valueOf(en / 1000),
                "auction_start_time_str", st == 0 ? "" : fmt(st), "auction_end_time_str", en == 0 ? "" : fmt(en),
                "state", n(g, "state"), "freeshipping", n(g, "freeshipping"), "expressprice", s(g, "expressprice"),
                "ischipped", n(g, "ischipped") == 1 ? "1" : "", "chipped_num", s(g, "chipped_num"), "chipped_price", s(g, "chipped_price"),
                "sale_num", n(g, "sale_num"), "liveid", n(g, "liveid"));
    }
}
