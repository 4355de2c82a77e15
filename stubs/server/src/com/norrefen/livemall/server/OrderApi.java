// Part of the replacement server: a stand-in for the app's real server, which can't be had here.
package com.norrefen.livemall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import static com.norrefen.livemall.server.Server.Raw;
import static com.norrefen.livemall.server.Server.Refuse;
import static com.norrefen.livemall.server.Server.on;
import static com.norrefen.livemall.server.Store.*;

/**
 * Orders, payment, after-sale and addresses. Order status: 0 unpaid, 1 paid, 2 shipped, 3 received,
 * 4 reviewed, 5 closed, -1 refunded; backstatus 0 none, 1 after-sale open, 2 refunded.
 * Order type: 1 buy-now, 2 auction, 3 joint, 4 live. Payment is a billing stand-in (Server.payAnswer).
 */
public class OrderApi {
    private static long orderSeq = 1000;

    static void register() {
        on("order/submit", r -> {
            JsonObject u = r.needUser("userid");
            JsonObject g = need("goods", r.l("goodid"), "商品不存在");
            JsonObject a = byId("addresses", r.l("addressid"));
            if (a == null || n(a, "userid") != id(u)) throw new Refuse("请先设置收货地址");
            if (n(g, "type") != 0 || n(g, "state") != 1) throw new Refuse("该商品不可购买");
            int num = Math.max(1, r.i("num"));
            if (n(g, "stock") < num) throw new Refuse("库存不足");
            g.addProperty("stock", n(g, "stock") - num);
            g.addProperty("sale_num", n(g, "sale_num") + num);
            return s(newOrder(u, g, num, d(g, "productprice"), a, 1, byId("coupons", r.l("couponid"))), "orderid");
        });
        on("order/list", r -> {
            long uid = r.uid("userid");
            int st = r.i("status", -2);
            List<JsonObject> l = find("orders", o -> n(o, "userid") == uid && n(o, "type") != 3 && inTab(o, st));
            return arr(r.page(l, "page", 1000).stream().map(OrderApi::orderView).collect(Collectors.toList()));
        });
        on("order/detail", r -> detail(order(r.s("orderno"))));
        on("order/dict", r -> t("dicts"));
        on("order/comment", r -> {
            JsonObject o = need("orders", r.l("id"), "订单不存在");
            if (n(o, "status") != 3 && n(o, "status") != 4) throw new Refuse("确认收货后才能评价");
            if (n(o, "commentstatus") == 1) throw new Refuse("该订单已评价");
            o.addProperty("commentstatus", 1);
            o.addProperty("status", 4);
            add("comments", o("orderid", id(o), "merchid", n(o, "merchid"), "userid", n(o, "userid"), "comment", r.s("comment"),
                    "img", r.s("imgurl"), "score", r.s("score")));
            return null;
        });
        on("order/delivery", r -> {
            JsonObject o = need("orders", r.l("id"), "订单不存在");
            if (n(o, "status") != 2) throw new Refuse("订单未发货");
            o.addProperty("status", 3);
            track(o, "expressinfo", "买家已签收");
            MoneyApi.income(GoodsApi.merchOf(o), d(o, "realprice"), "订单收入 " + s(o, "orderid"));
            return null;
        });
        on("order/editaddress", r -> {
            JsonObject o = need("orders", r.l("id"), "订单不存在");
            if (n(o, "status") > 1) throw new Refuse("订单已发货，不能修改地址");
            setAddress(o, need("addresses", r.l("addressid"), "地址不存在"));
            return null;
        });
        on("express", r -> {
            JsonObject o = need("orders", r.l("id"), "订单不存在");
            JsonObject b = r.i("type", 0) == 1 ? refundOf(o) : null;
            return s(b != null ? b : o, "expressinfo").isEmpty() ? "{}" : s(b != null ? b : o, "expressinfo");
        });
        on("pushmsg/remindsend", r -> {
            JsonObject o = need("orders", r.l("id"), "订单不存在");
            if (n(o, "status") != 1) throw new Refuse("订单不是待发货状态");
            JsonObject m = GoodsApi.merchOf(o);
            UserApi.message(n(m, "member_id"), n(o, "userid"), 1, "买家提醒您尽快发货，订单号：" + s(o, "orderid"));
            return null;
        });
        on("live/generorder2", r -> {
            JsonObject u = r.needUser("memberid");
            JsonObject g = need("goods", r.l("goodid"), "商品不存在");
            if (n(g, "liveid") != r.l("liveid") || n(g, "state") != 1 || n(g, "type") == 1) throw new Refuse("该商品已下架");
            if (n(g, "type") == 2 && n(g, "tomemberid") != id(u)) throw new Refuse("该商品仅限指定用户购买");
            if (n(g, "stock") < 1) throw new Refuse("已被抢光");
            g.addProperty("stock", n(g, "stock") - 1);
            if (n(g, "stock") == 0) g.addProperty("state", 0);
            JsonObject o = newOrder(u, g, 1, d(g, "productprice"), null, 4, null);
            return o("times", n(o, "id"), "orderid", id(o), "orderno", s(o, "orderid"), "price", s(o, "realprice"));
        });

        // Payment (billing stand-in): every channel answers with a request the pay SDK stand-ins can take;
        // the status queries answer Server.payAnswer, and only "SUCCESS" marks the order paid.
        on("pay/getorderprice", r -> Math.round(d(order(r.s("merOrderId")), "realprice") * 100));
        on("pay/wxorder", r -> wx(order(r.s("merOrderId")), r.s("merOrderId")));
        on("pay/order", r -> payRequest(order(r.s("merOrderId")), r.s("merOrderId")));
        on("pay/ordertest", r -> payRequest(order(r.s("merOrderId")), r.s("merOrderId")));
        on("pay/paymoney", r -> payRequest(null, bond(r.l("merchid"), r.s("totalAmount"))));
        on("pay/wxpaymoney", r -> wx(null, bond(r.l("merchid"), r.s("totalAmount"))));
        on("pay/ordersuccess", r -> { order(r.s("merOrderId")).addProperty("paymessage", r.s("message")); return null; });
        on("pay/orderquery", r -> {
            String no = r.s("merOrderId");
            boolean paid = "SUCCESS".equals(Server.payAnswer);
            JsonObject o = first("orders", x -> s(x, "orderid").equals(no));
            JsonObject bond = first("bonds", x -> s(x, "orderid").equals(no));
            if (o == null && bond == null) throw new Refuse("订单不存在");
            if (paid && o != null && n(o, "status") == 0) paid(o);
            if (paid && bond != null && n(bond, "paid") == 0) {
                bond.addProperty("paid", 1);
                JsonObject m = byId("merchs", n(bond, "merchid"));
                if (m != null) m.addProperty("margin", money(d(m, "margin") + d(bond, "price")));
            }
            return o("status", paid ? "SUCCESS" : Server.payAnswer);
        });
        on("pay/refund", r -> {
            JsonObject o = order(r.s("merOrderId"));
            JsonObject b = refundOf(o);
            if (b == null || n(b, "status") > 1) throw new Refuse("没有待退款的售后申请");
            if ("SUCCESS".equals(Server.payAnswer)) b.addProperty("paid", 1);
            JsonObject resp = o("refundStatus", Server.payAnswer, "refundAmount", r.s("refundAmount"));
            return new Raw(o("returninfo", Server.GSON.toJson(o("errCode", "SUCCESS", "respStr", Server.GSON.toJson(resp))),
                    "config", "{}", "merOrderId", s(o, "orderid")));
        });
        on("pay/backorderQuery", r -> {
            JsonObject b = refundOf(order(r.s("merOrderId")));
            return o("status", b != null && n(b, "paid") == 1 ? "SUCCESS" : Server.payAnswer);
        });

        // After-sale
        on("order/back", r -> {
            JsonObject o = need("orders", r.l("id"), "订单不存在");
            if (n(o, "status") < 1 || n(o, "status") > 4 || n(o, "backstatus") != 0) throw new Refuse("该订单不能申请售后");
            if (r.i("type") != 1 && r.i("type") != 2) throw new Refuse("请选择售后类型");
            r.need("reason", "请选择退货原因");
            add("refunds", o("orderid", id(o), "type", r.i("type"), "reason", r.s("reason"), "text", r.s("context"),
                    "imgs", r.s("imgs"), "status", 0, "sn", null, "expressname", null, "express", null, "remark", null));
            o.addProperty("backstatus", 1);
            UserApi.message(n(GoodsApi.merchOf(o), "member_id"), n(o, "userid"), 1, "买家申请售后，订单号：" + s(o, "orderid"));
            return null;
        });
        on("order/backdetail", r -> {
            JsonObject o = need("orders", r.l("id"), "订单不存在");
            JsonObject b = refundOf(o);
            if (b == null) throw new Refuse("没有售后申请");
            JsonObject a = returnAddress(o);
            return o("id", id(b), "orderid", id(o), "status", n(b, "status"), "type", n(b, "type"),
                    "isshowexpress", n(b, "type") == 2 && n(b, "status") == 1, "isedit", !s(b, "sn").isEmpty(),
                    "name", s(a, "name"), "mobile", s(a, "mobile"), "address", s(a, "address"),
                    "thumb", s(o, "thumb"), "goodname", s(o, "goodname"), "spec", s(o, "spec"), "price", s(o, "price"),
                    "num", s(o, "num"), "reason", s(b, "reason"), "text", s(b, "text"), "imgs", s(b, "imgs"),
                    "sn", b.get("sn"), "expressname", b.get("expressname"), "express", b.get("express"), "remark", b.get("remark"));
        });
        on("order/undo", r -> {
            JsonObject o = need("orders", r.l("id"), "订单不存在");
            JsonObject b = refundOf(o);
            if (b == null || n(b, "status") > 1) throw new Refuse("售后申请不能撤销");
            b.addProperty("status", 5);
            o.addProperty("backstatus", 0);
            return null;
        });
        on("order/backaddress", r -> returnAddress(need("orders", r.l("id"), "订单不存在")));
        on("order/backexpress", r -> {
            JsonObject b = refundOf(need("orders", r.l("id"), "订单不存在"));
            if (b == null || n(b, "status") != 1 || n(b, "type") != 2) throw new Refuse("当前不需要寄回商品");
            r.need("sn", "请填写物流单号");
            for (String k : new String[]{"sn", "expressname", "express", "remark"}) b.addProperty(k, r.s(k));
            b.remove("expressinfo");
            track(b, "expressinfo", "买家已寄出退货，" + r.s("expressname") + " " + r.s("sn"));
            return null;
        });

        // Addresses
        on("address/list/{userid}", r -> arr(r.page(find("addresses", a -> n(a, "userid") == r.uid("userid")), "page", 10)
                .stream().map(OrderApi::addressView).collect(Collectors.toList())));
        on("address/add/{userid}", r -> { saveAddress(r, add("addresses", o("userid", r.needUser("userid").get("id")))); return null; });
        on("address/edit/{userid}", r -> {
            JsonObject a = need("addresses", r.l("id"), "地址不存在");
            if (n(a, "userid") != id(r.needUser("userid"))) throw new Refuse("地址不存在");
            saveAddress(r, a);
            return null;
        });
        on("address/delete/{id}", r -> { t("addresses").remove(need("addresses", r.l("id"), "地址不存在")); return null; });
    }

    static boolean inTab(JsonObject o, int st) {
        long s = n(o, "status");
        switch (st) {
            case 0: case 1: case 2: case 3: case 4: case 5: return s == st && n(o, "backstatus") == 0;
            case 6: return n(o, "backstatus") > 0;
            default: return true;
        }
    }

    static JsonObject order(String no) {
        JsonObject o = first("orders", x -> s(x, "orderid").equals(no));
        if (o == null) throw new Refuse("订单不存在");
        return o;
    }

    static JsonObject refundOf(JsonObject o) {
        return first("refunds", b -> n(b, "orderid") == id(o) && n(b, "status") != 5 && n(b, "status") != 2);
    }

    /** An order for a good; address null means the buyer's default one. Coupon applies its rate when the total reaches useprice. */
    static JsonObject newOrder(JsonObject u, JsonObject g, int num, double price, JsonObject a, int type, JsonObject coupon) {
        JsonObject m = GoodsApi.merchOf(g);
        double total = price * num, off = 0;
        if (coupon != null && n(coupon, "merch_id") == n(g, "merchid") && total >= d(coupon, "useprice") && d(coupon, "rate") < 100) {
            off = total - Math.round(total * d(coupon, "rate")) / 100.0;
            coupon.addProperty("use_num", n(coupon, "use_num") + 1);
        }
        double express = n(g, "freeshipping") == 1 ? 0 : d(g, "expressprice");
        JsonObject o = add("orders", o("orderid", String.valueOf(System.currentTimeMillis() / 1000) + (++orderSeq),
                "userid", id(u), "merchid", n(g, "merchid"), "goodid", id(g), "goodname", s(g, "title"), "thumb", s(g, "thumb"),
                "spec", s(g, "spec"), "material", s(g, "material"), "num", num, "price", money(price),
                "coupons", money(off), "realexpressprice", money(express), "realprice", money(total - off + express),
                "status", 0, "backstatus", 0, "commentstatus", 0, "type", type, "liveid", n(g, "liveid"), "paystatus", "",
                "expressinfo", "", "lot_no", ""));
        if (a == null) {
            List<JsonObject> l = find("addresses", x -> n(x, "userid") == id(u));
            a = l.stream().filter(x -> x.get("is_default").getAsBoolean()).findFirst().orElse(l.isEmpty() ? null : l.get(0));
        }
        if (a != null) setAddress(o, a);
        UserApi.message(n(m, "member_id"), id(u), 1, "您有新的订单：" + s(g, "title") + "，订单号：" + s(o, "orderid"));
        return o;
    }

    static void setAddress(JsonObject o, JsonObject a) {
        o.addProperty("addressid", id(a));
        o.addProperty("name", s(a, "realname"));
        o.addProperty("mobile", s(a, "mobile"));
        o.addProperty("address", s(a, "province") + s(a, "city") + s(a, "district") + s(a, "address"));
    }

    static void paid(JsonObject o) {
        o.addProperty("status", 1);
        o.addProperty("paytime", now());
        if (s(o, "paystatus").isEmpty()) o.addProperty("paystatus", "2");
        if (n(o, "type") == 3) LiveApi.jointPaid(o);
    }

    /** Appends a tracking line to the Express JSON text held in a record's field. */
    static void track(JsonObject x, String field, String line) {
        JsonObject e = s(x, field).isEmpty() ? o("message", "ok", "nu", s(x, "expresssn"), "ischeck", 0, "condition", "",
                "com", s(x, "express"), "status", 200, "state", 0, "data", new JsonArray())
                : com.google.gson.JsonParser.parseString(s(x, field)).getAsJsonObject();
        JsonArray data = new JsonArray();
        data.add(o("time", now(), "ftime", now(), "context", line));
        data.addAll(e.getAsJsonArray("data"));
        e.add("data", data);
        x.addProperty(field, Server.GSON.toJson(e));
    }

    static JsonObject returnAddress(JsonObject o) {
        JsonObject m = GoodsApi.merchOf(o);
        return o("id", n(m, "id"), "realname", s(m, "refund_link"), "name", s(m, "refund_link"), "mobile", s(m, "refund_mobile"),
                "address", s(m, "refund_address"), "address_info", s(m, "refund_address"), "province", "", "city", "", "district", "",
                "is_default", false, "status", 1);
    }

    static JsonObject orderView(JsonObject o) {
        JsonObject m = GoodsApi.merchOf(o);
        JsonObject b = first("refunds", x -> n(x, "orderid") == id(o));
        JsonObject v = o("id", id(o), "orderid", s(o, "orderid"), "goodid", n(o, "goodid"), "goodname", s(o, "goodname"),
                "title", s(o, "goodname"), "goodprice", s(o, "realprice"), "price", s(o, "price"), "realpayprice", s(o, "realprice"),
                "goodnum", n(o, "num"), "thumb", s(o, "thumb"), "spec", s(o, "spec"), "status", n(o, "status"),
                "backstatus", n(o, "backstatus"), "backprice", n(o, "backstatus") == 2 ? s(o, "realprice") : null,
                "commentstatus", n(o, "commentstatus"), "type", n(o, "type"), "store_name", s(m, "store_name"),
                "merchid", n(o, "merchid"), "merchimid", s(m, "member_id"), "material", s(o, "material"), "lot_no", s(o, "lot_no"),
                "sharedict", arr(t("dicts").stream().filter(x -> s(x, "code").equals("sharerefund")).collect(Collectors.toList())),
                "reason", b == null ? "" : s(b, "reason"), "createtime", s(o, "createtime"));
        GoodsApi.tags(v, m);
        JsonObject u = byId("users", n(o, "userid"));
        v.addProperty("avatar", s(u, "headimg"));
        v.addProperty("nickname", s(u, "nickname"));
        return v;
    }

    static JsonObject detail(JsonObject o) {
        JsonObject m = GoodsApi.merchOf(o);
        return o("id", id(o), "createtime", s(o, "createtime"), "goodname", s(o, "goodname"), "address", s(o, "address"),
                "orderid", s(o, "orderid"), "thumb", s(o, "thumb"), "num", s(o, "num"), "mobile", s(o, "mobile"),
                "realexpressprice", s(o, "realexpressprice"), "spec", s(o, "spec"), "name", s(o, "name"),
                "paystatus", s(o, "paystatus"), "realprice", s(o, "realprice"), "status", n(o, "status"),
                "coupons", s(o, "coupons"), "price", s(o, "price"), "backstatus", n(o, "backstatus"),
                "store_name", s(m, "store_name"), "expressinfo", s(o, "expressinfo").isEmpty() ? "{}" : s(o, "expressinfo"),
                "commentstatus", n(o, "commentstatus"), "type", n(o, "type"));
    }

    static JsonObject addressView(JsonObject a) {
        return o("id", id(a), "realname", s(a, "realname"), "name", s(a, "realname"), "mobile", s(a, "mobile"),
                "province", s(a, "province"), "city", s(a, "city"), "district", s(a, "district"), "address", s(a, "address"),
                "address_info", s(a, "address"), "is_default", a.get("is_default").getAsBoolean(), "status", 1);
    }

    static void saveAddress(Server.Req r, JsonObject a) {
        for (String k : new String[]{"realname", "mobile", "province", "city", "district", "address"})
            a.addProperty(k, r.need(k, "请填写完整的收货信息"));
        boolean def = "1".equals(r.s("is_deafult")) || "true".equals(r.s("is_deafult"));
        long uid = n(a, "userid");
        if (def) for (JsonObject x : find("addresses", x -> n(x, "userid") == uid)) x.addProperty("is_default", false);
        a.addProperty("is_default", def || find("addresses", x -> n(x, "userid") == uid).size() == 1);
    }

    /** A bond (shop deposit) payment waiting for its query. */
    static String bond(long merchid, String cents) {
        need("merchs", merchid, "店铺不存在");
        String no = "B" + System.currentTimeMillis() + (++orderSeq);
        add("bonds", o("orderid", no, "merchid", merchid, "price", money(Long.parseLong(cents.isEmpty() ? "0" : cents) / 100.0), "paid", 0));
        return no;
    }

    static Raw payRequest(JsonObject o, String no) {
        if (o != null && n(o, "status") != 0) throw new Refuse("订单已支付或已关闭");
        JsonObject app = o("tn", no, "merOrderId", no);
        JsonObject info = o("errCode", "SUCCESS", "respStr", Server.GSON.toJson(o("appPayRequest", Server.GSON.toJson(app))));
        return new Raw(o("returninfo", Server.GSON.toJson(info), "config", "{}", "merOrderId", no));
    }

    static JsonObject wx(JsonObject o, String no) {
        if (o != null && n(o, "status") != 0) throw new Refuse("订单已支付或已关闭");
        if (o != null) o.addProperty("paystatus", "1");
        // Every value in this answer is made up here: appid, mch_id and sign are fixed text, and
        // prepay_id is built from the order number. A WeChat Pay prepay answer instead carries the
        // prepay_id issued by the payment service's order call and a sign computed over the other
        // fields.
        return o("appid", "wx-standin", "mch_id", "standin", "prepay_id", "prepay-" + no, "nonce_str", String.valueOf(nextId()),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "standin", "merOrderId", no);
    }
}
