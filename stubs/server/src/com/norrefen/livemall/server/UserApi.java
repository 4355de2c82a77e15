// Part of the replacement server: a stand-in for the app's real server, which can't be had here.
package com.norrefen.livemall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.norrefen.livemall.server.Server.Refuse;
import static com.norrefen.livemall.server.Server.on;
import static com.norrefen.livemall.server.Store.*;

/**
 * The buyer's own data: profile, favourites (type 0 good, 1 video), follows (type 0 live room, 1 shop),
 * history (type 1 live, 2 good), bids, messages (type 1 from a person or shop, 2 system; sender 0 is the
 * platform), help feedback, coupons.
 */
public class UserApi {
    static void register() {
        on("user/detail/{userid}", r -> userView(r.needUser("userid")));
        on("user/mypackage", r -> userView(r.needUser("userid")));
        on("user/edit", r -> {
            JsonObject u = r.needUser("id");
            if (r.has("nickname")) u.addProperty("nickname", r.s("nickname"));
            if (r.has("avatar")) u.addProperty("headimg", r.s("avatar"));
            if (r.has("gender")) u.addProperty("gender", r.s("gender"));
            if (r.has("mobile") && !r.s("mobile").equals(s(u, "mobile"))) {
                if (first("users", x -> s(x, "mobile").equals(r.s("mobile"))) != null) throw new Refuse("该手机号已被使用");
                u.addProperty("mobile", r.s("mobile"));
            }
            return null;
        });
        on("user/editpassword", r -> {
            JsonObject u = first("users", x -> s(x, "mobile").equals(r.s("mobile")));
            if (u == null || !s(u, "password").equals(r.s("password"))) throw new Refuse("原密码错误");
            u.addProperty("password", r.need("newpassword", "请输入新密码"));
            return null;
        });
        on("user/pay/{userid}", r -> {
            JsonObject u = r.needUser("userid");
            u.addProperty("paypassword", r.need("paypassword", "请输入支付密码"));
            u.addProperty("realname", r.need("name", "请输入真实姓名"));
            u.addProperty("idcard", r.need("idcard", "请输入身份证号"));
            return null;
        });
        on("level/list", r -> arr(t("levels").stream().map(l -> o("name", s(l, "name"), "growth_value", n(l, "growth_value")))
                .collect(Collectors.toList())));
        on("user/like", r -> GoodsApi.list(GoodsApi.onSale(g -> true).stream().limit(10).collect(Collectors.toList()), r.uid(null)));
        on("user/fav/operate", r -> toggle("favs", r.needUser("userid"), r.i("type"), r.l("id")));
        on("user/follow/operate", r -> toggle("follows", r.needUser("userid"), r.i("type"), r.l("id")));
        on("user/fav/{userid}", r -> {
            long uid = r.uid("userid");
            int type = r.i("type") == 2 ? 1 : 0;
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject f : find("favs", f -> n(f, "userid") == uid && n(f, "type") == type)) {
                JsonObject x = byId(type == 0 ? "goods" : "videos", n(f, "targetid"));
                if (x != null) l.add(type == 0 ? GoodsApi.goodView(x, uid) : BrowseApi.videoView(x, uid));
            }
            return arr(r.page(l, "page", 10));
        });
        on("user/trace/{userid}", r -> {
            long uid = r.uid("userid");
            boolean lives = r.i("type") == 1;
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject f : find("traces", f -> n(f, "userid") == uid && n(f, "type") == (lives ? 1 : 2))) {
                JsonObject x = byId(lives ? "lives" : "goods", n(f, "targetid"));
                if (x != null) l.add(lives ? LiveApi.liveView(x) : GoodsApi.goodView(x, uid));
            }
            return arr(r.page(l, "page", 10));
        });
        on("user/follow/{userid}", r -> {
            long uid = r.uid("userid");
            int type = r.i("type");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject f : find("follows", f -> n(f, "userid") == uid && n(f, "type") == type)) {
                JsonObject x = byId(type == 0 ? "lives" : "merchs", n(f, "targetid"));
                if (x != null) l.add(type == 0 ? LiveApi.liveView(x) : BrowseApi.shopView(x));
            }
            return arr(r.page(l, "page", 10));
        });
        on("user/auctionlog", r -> auctionLog(r.uid("userid"), r.i("type")));

        on("pushmsg/list", r -> {
            long me = r.uid("receiveid");
            Map<Long, JsonObject> last = new LinkedHashMap<>();
            for (JsonObject m : find("messages", m -> n(m, "receiveid") == me)) last.putIfAbsent(n(m, "sendid"), m);
            return arr(last.values().stream().map(UserApi::messageView).collect(Collectors.toList()));
        });
        on("pushmsg/detail", r -> {
            long a = r.l("sendid"), b = r.uid("receiveid");
            List<JsonObject> l = find("messages", m -> n(m, "sendid") == a && n(m, "receiveid") == b
                    || n(m, "sendid") == b && n(m, "receiveid") == a);
            java.util.Collections.reverse(l);
            return arr(l.stream().map(UserApi::messageView).collect(Collectors.toList()));
        });
        on("pushmsg/deletethis", r -> {
            long a = r.l("sendid"), b = r.uid("receiveid");
            t("messages").removeIf(m -> n(m, "sendid") == a && n(m, "receiveid") == b);
            return null;
        });
        on("merchmsg/get_msg_list", r -> {
            long me = r.uid("memberid");
            List<JsonObject> l = find("messages", m -> n(m, "receiveid") == me);
            return arr(r.page(l, "pageindex", 10).stream().map(m -> {
                JsonObject v = messageView(m);
                v.addProperty("name", s(v, "site_name"));
                v.addProperty("img", s(v, "logo"));
                v.addProperty("msg", s(m, "content"));
                v.addProperty("time", s(m, "createtime"));
                return v;
            }).collect(Collectors.toList()));
        });

        on("help/commit", r -> {
            add("feedbacks", o("userid", r.uid("userid"), "content", r.need("content", "请填写反馈内容"), "imgs", r.s("imgs"),
                    "type", r.i("type"), "state", r.i("state")));
            return null;
        });
        on("getimid", r -> s(misc.getAsJsonObject("official"), "imid"));
        on("user/consultlist", r -> new ArrayList<>(misc.getAsJsonObject("consult").keySet()));
        on("user/consult", r -> {
            JsonObject c = misc.getAsJsonObject("consult");
            if (!c.has(r.s("title"))) throw new Refuse("没有找到相关问题");
            return c.get(r.s("title")).getAsString();
        });

        // Coupons held by the buyer (shop coupons of the old kind, grouped by shop; and new-kind member coupons)
        on("user/coupon/{userid}", r -> {
            Map<Long, JsonArray> byShop = new LinkedHashMap<>();
            for (JsonObject c : t("coupons")) {
                if (ShopOrderApi.validCoupons(n(c, "merch_id")).stream().noneMatch(x -> n(x, "id") == id(c))) continue;
                byShop.computeIfAbsent(n(c, "merch_id"), k -> new JsonArray()).add(o("price", s(c, "rate"), "id", id(c),
                        "comment", "满" + s(c, "useprice") + "元打" + s(c, "rate") + "折", "starttime", s(c, "start_date"), "endtime", s(c, "end_date")));
            }
            return arr(byShop.entrySet().stream().map(e -> o("merchname", s(byId("merchs", e.getKey()), "store_name"), "goodlist", e.getValue()))
                    .collect(Collectors.toList()));
        });
        on("coupon/member", r -> {
            long uid = r.uid("userid");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject mc : find("membercoupons", m -> n(m, "userid") == uid)) {
                JsonObject v = ShopOrderApi.newCouponView(need("newcoupons", n(mc, "couponid"), "优惠券不存在"));
                long status = n(mc, "couponStatus") == 0 && time(s(v, "useEndTime"), Long.MAX_VALUE) < System.currentTimeMillis() ? 2 : n(mc, "couponStatus");
                v.addProperty("couponStatus", status);
                v.addProperty("memberCouponId", id(mc));
                if (!r.has("type") || r.i("type") == status) l.add(v);
            }
            return arr(r.page(l, "page", 10));
        });
        on("coupon/newuserinfo", r -> {
            JsonObject c = first("newcoupons", x -> n(x, "newuser") == 1);
            long uid = r.uid("userid");
            boolean has = c != null && first("membercoupons", m -> n(m, "userid") == uid && n(m, "couponid") == id(c)) != null;
            return o("price", c == null ? 0 : n(c, "couponValue"), "status", c != null && !has ? 1 : 0);
        });
        on("coupon/newuser", r -> {
            JsonObject u = r.needUser("userid");
            JsonObject c = first("newcoupons", x -> n(x, "newuser") == 1);
            if (c == null) throw new Refuse("暂无新人券");
            if (first("membercoupons", m -> n(m, "userid") == id(u) && n(m, "couponid") == id(c)) != null)
                throw new Refuse(501, "新人券不可重复领取");
            ShopOrderApi.claim(u, c);
            return null;
        });
        on("user/agency", r -> {
            add("agencies", o("userid", r.uid(null), "name", r.need("name", "请输入姓名"), "phone", r.need("phone", "请输入手机号"),
                    "details", r.s("details")));
            return null;
        });
    }

    static JsonObject level(long growth) {
        JsonObject best = null;
        for (JsonObject l : t("levels")) if (n(l, "growth_value") >= growth && (best == null || n(l, "growth_value") <= n(best, "growth_value"))) best = l;
        return best;
    }

    /** The User entity as the app reads it; address is the JSON text of the address list. */
    static JsonObject userView(JsonObject u) {
        JsonObject lv = level(n(u, "growth_value"));
        long uid = id(u);
        JsonArray merchs = new JsonArray();
        for (JsonObject m : find("merchs", m -> n(m, "state") == 1 && (n(m, "member_id") == uid || ids(m, "admins").contains(uid))))
            merchs.add(o("id", id(m), "store_name", s(m, "store_name"), "type", n(m, "member_id") == uid ? "店主" : "管理员"));
        JsonObject live = null;
        for (JsonObject f : find("follows", f -> n(f, "userid") == uid && n(f, "type") == 0)) {
            JsonObject l = byId("lives", n(f, "targetid"));
            if (l != null && n(l, "isstart") == 1) { live = l; break; }
        }
        List<JsonObject> addrs = find("addresses", a -> n(a, "userid") == uid).stream().map(OrderApi::addressView).collect(Collectors.toList());
        return o("userid", uid, "avatar", s(u, "headimg"), "headimg", s(u, "headimg"), "nickname", s(u, "nickname"),
                "levelname", s(lv, "name"), "levelcode", s(lv, "code"), "growth_value", String.valueOf(n(u, "growth_value")),
                "accessToken", s(u, "token"), "usersig", "sig-" + uid, "mobile", s(u, "mobile"), "gender", s(u, "gender"),
                "address", Server.GSON.toJson(addrs), "merchlist", merchs,
                "liveid", live == null ? "" : String.valueOf(id(live)), "livename", live == null ? "" : s(live, "name"),
                "type", live == null ? "normal" : s(live, "type"));
    }

    static boolean follows(long uid, int type, long target) {
        return first("follows", f -> n(f, "userid") == uid && n(f, "type") == type && n(f, "targetid") == target) != null;
    }

    /** Adds the favourite or follow, or takes it back when it is already there. */
    static Object toggle(String table, JsonObject u, int type, long target) {
        if (byId(table.equals("favs") ? (type == 0 ? "goods" : "videos") : (type == 0 ? "lives" : "merchs"), target) == null)
            throw new Refuse("对象不存在");
        JsonObject f = first(table, x -> n(x, "userid") == id(u) && n(x, "type") == type && n(x, "targetid") == target);
        if (f != null) t(table).remove(f);
        else add(table, o("userid", id(u), "type", type, "targetid", target));
        return null;
    }

    static void trace(long uid, int type, long target) {
        if (uid < 0) return;
        t("traces").removeIf(x -> n(x, "userid") == uid && n(x, "type") == type && n(x, "targetid") == target);
        add("traces", o("userid", uid, "type", type, "targetid", target));
    }

    /** type 0 outbid, 1 leading, 2 won; one row per good with the buyer's best bid. */
    static JsonArray auctionLog(long uid, int type) {
        GoodsApi.settle();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : t("goods")) {
            List<JsonObject> b = GoodsApi.bids(id(g));
            JsonObject mine = b.stream().filter(x -> n(x, "memberid") == uid).findFirst().orElse(null);
            if (mine == null) continue;
            boolean top = b.get(0) == mine, open = n(g, "state") == 1;
            int kind = !top ? 0 : open ? 1 : 2;
            if (kind != type) continue;
            JsonObject v = GoodsApi.goodView(g, uid);
            v.addProperty("price", s(mine, "price"));
            v.addProperty("createtime", s(mine, "createtime"));
            l.add(v);
        }
        return arr(l);
    }

    static void message(long to, long from, int type, String content) {
        if (to <= 0) return;
        add("messages", o("sendid", from, "receiveid", to, "type", type, "content", content));
    }

    static JsonObject messageView(JsonObject m) {
        long from = n(m, "sendid");
        JsonObject u = byId("users", from);
        JsonObject shop = first("merchs", x -> n(x, "member_id") == from && n(x, "state") == 1);
        int type = from == 0 ? 2 : 1;
        return o("id", id(m), "site_name", type == 2 ? "系统消息" : shop != null ? s(shop, "store_name") : s(u, "nickname"),
                "logo", shop != null ? s(shop, "avatar") : s(u, "headimg"), "createtime", s(m, "createtime"),
                "sendid", from, "receiveid", n(m, "receiveid"), "type", type, "content", s(m, "content"));
    }
}
