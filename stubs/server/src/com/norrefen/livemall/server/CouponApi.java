// Part of the replacement server: a stand-in for the app's real server, which can't be had here.
package com.norrefen.livemall.server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import static com.norrefen.livemall.server.Server.Refuse;
import static com.norrefen.livemall.server.Server.on;
import static com.norrefen.livemall.server.Store.*;

/**
 * New-kind coupons (table newcoupons, made by coupon/addnew): the shop's list and delete, the
 * buyer's coupon centre and taking a coupon (membercoupons), and the buyer's coupons that fit an
 * order. The new-user coupon (newuser 1) has its own way in (coupon/newuser) and is not offered here.
 */
public class CouponApi {
    static void register() {
        on("coupon/shoplist", r -> arr(r.page(find("newcoupons", c -> n(c, "sellerId") == r.l("merchid")), "page", 10).stream()
                .map(ShopOrderApi::newCouponView).collect(Collectors.toList())));
        on("coupon/delete", r -> {
            JsonObject c = need("newcoupons", r.l("id"), "优惠券不存在");
            if (n(c, "sellerId") != r.l("merchid")) throw new Refuse("优惠券不存在");
            t("newcoupons").remove(c);
            return null;
        });
        on("coupon/center", r -> {
            long uid = r.uid("userid"), merchid = r.l("merchid", 0);
            List<JsonObject> l = find("newcoupons", c -> n(c, "newuser") != 1 && valid(c) && (merchid <= 0 || n(c, "sellerId") == merchid));
            return arr(r.page(l, "page", 10).stream().map(c -> {
                JsonObject v = ShopOrderApi.newCouponView(c);
                v.addProperty("isSlow", taken(uid, c) < Math.max(1, n(c, "personLimitNum")) && !soldOut(c) ? 1 : 0);
                return v;
            }).collect(Collectors.toList()));
        });
        on("coupon/receive", r -> {
            JsonObject u = r.needUser("userid");
            JsonObject c = need("newcoupons", r.l("id"), "优惠券不存在");
            if (!valid(c)) throw new Refuse("优惠券已过期");
            if (taken(id(u), c) >= Math.max(1, n(c, "personLimitNum"))) throw new Refuse("已达到领取上限");
            ShopOrderApi.claim(u, c);
            return null;
        });
        on("coupon/usable", r -> {
            long uid = r.uid("userid");
            List<JsonObject> l = find("membercoupons", m -> n(m, "userid") == uid && n(m, "couponStatus") == 0).stream()
                    .map(m -> byId("newcoupons", n(m, "couponid")))
                    .filter(c -> c != null && valid(c) && (n(c, "sellerId") == 0 || n(c, "sellerId") == r.l("merchid"))
                            && n(c, "minAmount") <= r.d("price"))
                    .collect(Collectors.toList());
            return arr(r.page(l, "page", 10).stream().map(ShopOrderApi::newCouponView).collect(Collectors.toList()));
        });
    }

    static boolean valid(JsonObject c) { return time(s(c, "useEndTime"), Long.MAX_VALUE) >= System.currentTimeMillis(); }

    static boolean soldOut(JsonObject c) { return n(c, "totalLimitNum") > 0 && n(c, "receivedNum") >= n(c, "totalLimitNum"); }

    static long taken(long uid, JsonObject c) {
        return find("membercoupons", m -> n(m, "userid") == uid && n(m, "couponid") == id(c)).size();
    }
}
