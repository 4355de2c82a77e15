// Part of the replacement server: a stand-in for the app's real server, which can't be had here.
package com.norrefen.livemall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.norrefen.livemall.server.Server.Refuse;
import static com.norrefen.livemall.server.Server.on;
import static com.norrefen.livemall.server.Store.*;

/** The seller's orders, shipping, refunds, reports and coupons (old kind by rate, new kind by value). */
public class ShopOrderApi {
    static void register() {
        on("merchorder/get_order_list_merch", r -> {
            int t = r.i("type", 0);
            return orders(r, o -> t == 1 ? n(o, "status") == 0 : t == 2 ? n(o, "status") == 1 && n(o, "backstatus") == 0
                    : t == 3 ? n(o, "status") == 2 && n(o, "backstatus") == 0 : t != 4 || n(o, "backstatus") == 1);
        });
        on("merch/get_live_order_list", r -> orders(r, o -> n(o, "type") == 4));
        on("merchorder/get_children_order_list", r -> orders(r, o -> n(o, "goodid") == r.l("id") && n(o, "type") == 3));
        on("merchorder/get_express_list", r -> o("list", arr(t("companies"))));
        on("merchorder/send_order_merch", r -> {
            JsonObject o = need("orders", r.l("id"), "订单不存在");
            if (n(o, "status") != 1 || n(o, "backstatus") == 1) throw new Refuse("订单不是待发货状态");
            r.need("expresssn", "请填写物流单号");
            o.addProperty("expresssn", r.s("expresssn"));
            o.addProperty("expressname", r.s("expressname"));
            o.addProperty("express", r.s("express"));
            o.addProperty("status", 2);
            OrderApi.track(o, "expressinfo", "卖家已发货，" + r.s("expressname") + " " + r.s("expresssn"));
            UserApi.message(n(o, "userid"), 0, 2, "您的订单" + s(o, "orderid") + "已发货");
            return null;
        });
        on("merchorder/get_refund_info", r -> {
            JsonObject o = need("orders", r.l("orderid"), "订单不存在");
            JsonObject b = OrderApi.refundOf(o);
            if (b == null) throw new Refuse("没有售后申请");
            JsonArray imgs = new JsonArray();
            Arrays.stream(s(b, "imgs").split(",")).filter(x -> !x.isBlank()).forEach(imgs::add);
            return o("id", id(b), "status", n(b, "status"), "type", n(b, "type"), "reason", s(b, "reason"), "text", s(b, "text"),
                    "imgs", imgs, "sn", b.get("sn"), "expressname", b.get("expressname"), "remark", b.get("remark"));
        });
        on("merchorder/audit_order_merch", r -> {
            JsonObject b = need("refunds", r.l("refundid"), "售后申请不存在");
            JsonObject o = need("orders", n(b, "orderid"), "订单不存在");
            int opt = r.i("opt");
            if (n(b, "status") > 1) throw new Refuse("该售后申请已处理");
            if (opt == 1) {
                b.addProperty("status", 2);
                o.addProperty("backstatus", 0);
                UserApi.message(n(o, "userid"), 0, 2, "您的售后申请被拒绝，订单号：" + s(o, "orderid"));
            } else if (opt == 2) {
                b.addProperty("status", 1);
                UserApi.message(n(o, "userid"), 0, 2, "您的售后申请已通过，订单号：" + s(o, "orderid"));
            } else if (opt == 3) {
                if (n(b, "paid") != 1) throw new Refuse("退款未完成");
                b.addProperty("status", 3);
                o.addProperty("backstatus", 2);
                o.addProperty("status", -1);
                UserApi.message(n(o, "userid"), 0, 2, "您的订单" + s(o, "orderid") + "已退款");
            } else throw new Refuse("操作类型错误");
            return null;
        });

        on("merchreport/get_merch_report", r -> {
            JsonObject m = ShopApi.merch(r.l("merchid"));
            String day = fmt(System.currentTimeMillis() - 86400000L).substring(0, 10);
            JsonObject l = ShopApi.room(m);
            long secs = l == null ? 0 : find("livesessions", x -> n(x, "liveid") == id(l) && s(x, "starttime").startsWith(day)).stream()
                    .mapToLong(x -> (time(s(x, "endtime"), System.currentTimeMillis()) - time(s(x, "starttime"), 0)) / 1000).sum();
            List<JsonObject> os = find("orders", o -> n(o, "merchid") == id(m) && n(o, "type") == 4 && n(o, "status") >= 1 && s(o, "paytime").startsWith(day));
            return o("time", secs / 3600 + "小时" + secs % 3600 / 60 + "分钟",
                    "follow", find("follows", f -> n(f, "type") == 1 && n(f, "targetid") == id(m) && s(f, "createtime").startsWith(day)).size(),
                    "live", report(os));
        });
        on("merchreport/get_finance_report", r -> {
            JsonObject m = ShopApi.merch(r.l("merchid"));
            String day = now().substring(0, 10);
            List<JsonObject> os = find("orders", o -> n(o, "merchid") == id(m));
            return o("ok", report(os.stream().filter(o -> n(o, "type") == 2 && s(o, "createtime").startsWith(day)).collect(Collectors.toList())),
                    "pay", report(os.stream().filter(o -> n(o, "status") >= 1 && s(o, "paytime").startsWith(day)).collect(Collectors.toList())),
                    "refund", report(os.stream().filter(o -> n(o, "backstatus") == 2 && s(o, "createtime").startsWith(day)).collect(Collectors.toList())),
                    "earn", report(os.stream().filter(o -> n(o, "status") >= 3 && n(o, "status") <= 4 && s(o, "createtime").startsWith(day)).collect(Collectors.toList())));
        });
        on("merchreport/get_ok_list", r -> orders(r, o -> n(o, "type") == 2));
        on("merchreport/get_refund_list", r -> orders(r, o -> n(o, "backstatus") == 2));
        on("merchreport/get_pay_list", r -> orders(r, o -> n(o, "status") >= 1));
        on("merchreport/get_earn_list", r -> orders(r, o -> n(o, "status") == 3 || n(o, "status") == 4));

        on("merchcoupon/get_coupon_list", r -> o("list", arr(find("coupons", c -> n(c, "merch_id") == r.l("merch_id")).stream()
                .map(c -> o("id", id(c), "num", s(c, "num"), "left_num", String.valueOf(n(c, "num") - n(c, "use_num")), "use_num", s(c, "use_num"),
                        "useprice", s(c, "useprice"), "rate", money(d(c, "rate")), "start_date", s(c, "start_date"), "end_date", s(c, "end_date")))
                .collect(Collectors.toList()))));
        on("merchcoupon/add_coupon", r -> {
            ShopApi.merch(r.l("merch_id"));
            double rate = r.d("rate");
            if (rate <= 0 || rate >= 100) throw new Refuse("折扣应在0到100之间");
            if (r.l("num", 0) < 1) throw new Refuse("请填写数量");
            if (time(r.s("end_date"), 0) <= time(r.s("start_date"), 0)) throw new Refuse("结束日期必须晚于开始日期");
            add("coupons", o("merch_id", r.l("merch_id"), "useprice", money(r.d("useprice")), "rate", money(rate),
                    "start_date", r.s("start_date"), "end_date", r.s("end_date"), "num", r.l("num", 0), "use_num", 0));
            return null;
        });
        on("coupon/addnew", r -> {
            ShopApi.merch(r.l("merchid"));
            if (r.d("couponValue") <= 0) throw new Refuse("请填写优惠金额");
            if (time(r.s("useEndTime"), 0) <= time(r.s("useStartTime"), 0)) throw new Refuse("结束时间必须晚于开始时间");
            add("newcoupons", o("sellerId", r.l("merchid"), "couponName", r.need("couponName", "请填写优惠券名称"),
                    "couponValue", r.l("couponValue", 0), "minAmount", r.l("minAmount", 0), "useStartTime", r.s("useStartTime"),
                    "useEndTime", r.s("useEndTime"), "sendEndTime", r.s("useEndTime"), "personLimitNum", r.l("personLimitNum", 1),
                    "totalLimitNum", r.l("totalLimitNum", 0), "productType", r.i("productType", 0), "goodsType", r.i("goodsType", 0),
                    "couponType", r.i("couponType", 0), "receivedNum", 0, "newuser", 0));
            return null;
        });
    }

    static JsonObject orders(Server.Req r, Predicate<JsonObject> p) {
        return ShopApi.page(r, find("orders", o -> n(o, "merchid") == r.l("merchid") && p.test(o)).stream().map(o -> {
            JsonObject v = OrderApi.orderView(o);
            v.addProperty("backstatus", String.valueOf(n(o, "backstatus")));
            v.addProperty("goodprice", s(o, "price"));
            return v;
        }).collect(Collectors.toList()));
    }

    static JsonObject report(List<JsonObject> os) {
        return o("price", Double.parseDouble(money(os.stream().mapToDouble(o -> d(o, "realprice")).sum())), "num", os.size());
    }

    /** The shop's old-kind coupons usable now: {id, useprice, rate} with numbers, as Good.lmCouponsList carries them. */
    static List<JsonObject> validCoupons(long merchid) {
        String today = now().substring(0, 10);
        return find("coupons", c -> n(c, "merch_id") == merchid && n(c, "use_num") < n(c, "num")
                && s(c, "start_date").compareTo(today + "~") <= 0 && s(c, "end_date").compareTo(today) >= 0).stream()
                .map(c -> o("id", id(c), "useprice", d(c, "useprice"), "rate", d(c, "rate"), "start_date", s(c, "start_date"),
                        "end_date", s(c, "end_date"))).collect(Collectors.toList());
    }

    /** A new-kind coupon as shop.Coupon (extended) reads it; sellerId 0 is a platform coupon. */
    static JsonObject newCouponView(JsonObject c) {
        JsonObject m = byId("merchs", n(c, "sellerId"));
        JsonObject v = c.deepCopy();
        v.addProperty("seller_id", n(c, "sellerId"));
        v.addProperty("storeName", m == null ? "平台" : s(m, "store_name"));
        v.addProperty("couponStatus", 0);
        v.addProperty("isSlow", 0);
        return v;
    }

    static void claim(JsonObject u, JsonObject c) {
        if (n(c, "totalLimitNum") > 0 && n(c, "receivedNum") >= n(c, "totalLimitNum")) throw new Refuse("优惠券已领完");
        c.addProperty("receivedNum", n(c, "receivedNum") + 1);
        add("membercoupons", o("userid", id(u), "couponid", id(c), "couponStatus", 0));
    }
}
