// Part of the replacement server: a stand-in for the app's real server, which can't be had here.
package com.norrefen.livemall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static com.norrefen.livemall.server.Server.Refuse;
import static com.norrefen.livemall.server.Server.on;
import static com.norrefen.livemall.server.Store.*;

/** The seller side: shop settings, live room, joint purchases, videos, admins and fans. */
public class ShopApi {
    static final String[] INFO_STR = {"avatar", "store_name", "description", "weixin", "mobile", "bg_img", "create_at", "update_at",
            "label", "margin", "realname", "idcard", "idcard_front", "idcard_back", "idcard_hold", "limit_time", "link", "deposit",
            "refund_address", "refund_mobile", "refund_link"};
    static final String[] INFO_NUM = {"member_id", "state", "isrecommend", "categoryid", "step", "businessid", "sellid", "score",
            "levelid", "defaults_open", "defaults_num", "refund_open", "refund_num", "level_open", "isstep", "autodeduct", "isauction",
            "isdirect", "isquality", "postage", "refund", "isoem", "isopen", "type", "islive", "ischipped"};

    static void register() {
        on("merch/check_open", r -> o("status", n(merch(r.l("id")), "isopen"), "liveid", 0));
        on("merch/do_open", r -> { merch(r.l("id")).addProperty("isopen", 1); return null; });
        on("merch/get_merchinfo", r -> {
            JsonObject m = merch(r.l("id"));
            JsonObject info = o("id", id(m), "focusnum", BrowseApi.focus(m));
            for (String k : INFO_STR) info.addProperty(k, s(m, k));
            for (String k : INFO_NUM) info.addProperty(k, n(m, k));
            info.addProperty("create_at", s(m, "createtime"));
            long running = find("goods", g -> n(g, "merchid") == id(m) && n(g, "type") == 1 && n(g, "state") == 1).size();
            long joint = find("goods", g -> n(g, "merchid") == id(m) && n(g, "ischipped") == 1 && n(g, "state") == 1).size();
            return o("credit", s(m, "credit"), "goodsnum", String.valueOf(running), "shareorders", String.valueOf(joint),
                    "limittime", s(m, "limit_time"), "createtime", s(m, "createtime"), "merchinfo", info);
        });
        on("merch/upd_merchinfo", r -> {
            JsonObject m = merch(r.l("id"));
            for (String k : new String[]{"link", "mobile", "deposit", "store_name", "description", "avatar", "refund_address", "refund_mobile", "refund_link"})
                if (r.has(k)) m.addProperty(k, r.s(k));
            for (String k : new String[]{"defaults_open", "defaults_num", "refund_open", "refund_num", "level_open", "isstep", "autodeduct"})
                if (r.has(k)) m.addProperty(k, r.l(k, 0));
            return null;
        });

        // Live room
        on("merchlive/check_room", r -> {
            JsonObject m = merch(r.l("id"));
            JsonObject l = room(m);
            if (n(m, "islive") != 1) return o("status", 0, "liveid", 0);
            return o("status", l == null ? 1 : n(l, "status"), "liveid", l == null ? 0 : id(l));
        });
        on("merchlive/get_live_cate", r -> o("list", arr(t("livecategories").stream().map(ShopApi::cate).collect(Collectors.toList()))));
        on("merchlive/add_room_apply", r -> {
            JsonObject m = merch(r.l("merch_id"));
            if (room(m) != null) throw new Refuse("已申请过直播间");
            add("lives", o("merchid", id(m), "name", r.need("name", "请填写直播间名称"), "img", r.need("img", "请上传封面"),
                    "categoryid", r.l("categoryid", 0), "status", 2, "isstart", 0, "watchnum", 0, "type", "auction"));
            return null;
        });
        // Preview of a room's next show: type 0 reads it, 1 saves it, 2 cancels it.
        on("merchlive/upd_live_preview", r -> {
            JsonObject l = need("lives", r.l("id"), "直播间不存在");
            if (r.i("type", 0) == 1) {
                l.addProperty("preview_time", r.need("preview_time", "请选择直播时间"));
                l.addProperty("live_theme", r.need("live_theme", "请输入主题"));
                if (r.has("live_img")) l.addProperty("preview_img", r.s("live_img"));
                l.addProperty("preview", 1);
                r.msg = "预展设置成功";
            } else if (r.i("type", 0) == 2) {
                l.addProperty("preview", 0);
                r.msg = "预展已取消";
            }
            JsonObject m = GoodsApi.merchOf(l);
            long uid = r.uid(null);
            return o("merId", id(m), "previewTime", s(l, "preview_time"), "merName", s(m, "store_name"), "focus", BrowseApi.focus(m),
                    "views", n(l, "watchnum"), "isStart", n(l, "preview") == 1 ? 2 : 1, "followMerStatus", UserApi.follows(uid, 1, id(m)) ? 2 : 1,
                    "followStatus", UserApi.follows(uid, 0, id(l)) ? 2 : 1, "merImg", s(m, "avatar"),
                    "liveImg", s(l, "preview_img").isEmpty() ? s(l, "img") : s(l, "preview_img"), "liveTheme", s(l, "live_theme"), "liveName", s(l, "name"));
        });
        on("merchlive/upd_live_img", r -> {
            need("lives", r.l("id"), "直播间不存在").addProperty("preview_img", r.need("live_img", "请上传直播预览图"));
            r.msg = "预展图已修改";
            return null;
        });
        on("merchlive/upd_live_status", r -> {
            JsonObject l = room(merch(r.l("id")));
            if (l == null || n(l, "status") != 3) throw new Refuse("直播间不可用");
            boolean start = r.i("type") == 1;
            l.addProperty("isstart", start ? 1 : 0);
            if (start) {
                l.addProperty("type", r.i("livetype", 0) == 1 ? "share" : "auction");
                add("livesessions", o("liveid", id(l), "status", 1, "starttime", now(), "endtime", null));
            } else {
                JsonObject sn = first("livesessions", x -> n(x, "liveid") == id(l) && n(x, "status") == 1);
                if (sn != null) { sn.addProperty("status", 2); sn.addProperty("endtime", now()); }
            }
            return null;
        });
        on("merch/get_live_list", r -> {
            JsonObject l = room(merch(r.l("merchid")));
            return page(r, l == null ? new ArrayList<>() : find("livesessions", x -> n(x, "liveid") == id(l)));
        });
        on("merchlive/get_live_goods_list_merch", r -> o("list", arr(find("livegoods", x -> n(x, "liveid") == r.l("liveid")).stream()
                .map(x -> { JsonObject v = ShopGoodsApi.goodView(byId("goods", n(x, "good_id"))); v.addProperty("id", id(x)); v.addProperty("good_id", n(x, "good_id")); return v; })
                .collect(Collectors.toList()))));
        on("merchlive/add_live_goods", r -> {
            JsonObject l = need("lives", r.l("liveid"), "直播间不存在");
            JsonObject g = need("goods", r.l("good_id"), "商品不存在");
            if (n(g, "merchid") != n(l, "merchid")) throw new Refuse("只能添加本店商品");
            if (first("livegoods", x -> n(x, "liveid") == id(l) && n(x, "good_id") == id(g)) != null) throw new Refuse("该商品已在直播间");
            // The row takes the good's id: the app deletes a row it has just added by the id of the search result.
            add("livegoods", o("liveid", id(l), "good_id", id(g))).addProperty("id", id(g));
            return null;
        });
        on("merchlive/del_live_goods", r -> { t("livegoods").remove(need("livegoods", r.l("id"), "商品不存在")); return null; });
        on("merch/publiclivedgood", r -> {
            JsonObject l = need("lives", r.l("liveid"), "直播间不存在");
            int type = r.i("type", 0);
            double price = Double.parseDouble(money(r.d("price")));
            if (price <= 0) throw new Refuse("价格必须大于0");
            long now = System.currentTimeMillis(), start = time(r.s("starttime"), now);
            if (type == 1 && r.d("stepprice") <= 0) throw new Refuse("加价幅度必须大于0");
            if (type == 2 && byId("users", r.l("tomemberid")) == null) throw new Refuse("请选择买家");
            long end = time(r.s("endtime"), 0);
            if (type == 1 && end <= Math.max(start, now)) throw new Refuse("结束时间必须晚于开始时间");
            add("goods", o("merchid", n(l, "merchid"), "liveid", id(l), "type", type, "title", r.need("name", "请填写商品名"),
                    "thumb", r.need("img", "请选择商品图片"), "productprice", money(price), "startprice", money(price),
                    "stepprice", r.s("stepprice"), "marketprice", money(price), "auction_start_time", type == 1 ? start : 0,
                    "auction_end_time", type == 1 ? end : 0, "delaytime", r.l("delaytime", 0), "tomemberid", r.l("tomemberid", 0),
                    "stock", 1, "state", 1, "freeshipping", 1, "ischipped", 0, "sale_num", 0));
            Server.roomMessage(id(l), type == 2 ? 4 : type == 1 ? 6 : 5, type == 2 ? r.l("tomemberid") : null, null);
            return null;
        });
        on("live/generorder", r -> {
            JsonObject g = need("goods", r.l("goodid"), "商品不存在");
            if (n(g, "type") != 1 || n(g, "liveid") != r.l("liveid")) throw new Refuse("不是本直播间的竞拍商品");
            if (n(g, "state") == 1) g.addProperty("auction_end_time", Math.min(n(g, "auction_end_time"), System.currentTimeMillis()));
            GoodsApi.settle();
            JsonObject o = first("orders", x -> n(x, "goodid") == id(g));
            if (o == null) throw new Refuse("该拍品无人出价，已流拍");
            Server.roomMessage(n(g, "liveid"), 10, Server.GSON.toJson(o("username", s(byId("users", n(o, "userid")), "nickname"),
                    "price", s(o, "realprice"), "orderno", s(o, "orderid"), "userid", n(o, "userid"), "paytimes", 15 * 60000,
                    "cancelorder", Server.GSON.toJson(o("type", 6, "data", null)))), null);
            return OrderApi.orderView(o);
        });
        on("live/setlivesend", r -> {
            JsonObject l = need("lives", r.l("liveid"), "直播间不存在");
            t("livebans").removeIf(b -> n(b, "liveid") == id(l) && n(b, "memberid") == r.l("memberid"));
            add("livebans", o("liveid", id(l), "memberid", r.l("memberid"), "until", System.currentTimeMillis() + r.l("times", 86400) * 1000));
            return null;
        });

        // Joint purchase (seller)
        on("merch/publicshare", r -> {
            JsonObject l = need("lives", r.l("liveid"), "请先开通直播间");
            long start = time(r.s("auction_start_time"), System.currentTimeMillis()), end = time(r.s("auction_end_time"), 0);
            if (end <= start) throw new Refuse("结束时间必须晚于开始时间");
            if (r.l("chipped_num", 0) < 1) throw new Refuse("请填写合买份数");
            add("goods", o("merchid", n(l, "merchid"), "liveid", id(l), "type", 0, "ischipped", 1, "title", r.need("name", "请填写商品名"),
                    "material", r.s("material"), "thumb", r.need("img", "请上传商品图片"), "chipped_num", r.l("chipped_num", 0),
                    "productprice", money(r.d("price")), "marketprice", money(r.d("price")), "chipped_price", money(r.d("chipped_price")),
                    "auction_start_time", start, "auction_end_time", end, "stock", r.l("chipped_num", 0), "state", 1, "freeshipping", 1,
                    "sale_num", 0));
            Server.roomMessage(id(l), 2, null, null);
            return null;
        });
        on("merch/sharelist", r -> {
            boolean done = r.i("type", 1) == 2;
            return arr(find("goods", g -> n(g, "ischipped") == 1 && n(g, "merchid") == r.l("merchid") && done == drawn(g))
                    .stream().map(ShopApi::chippedOrder).collect(Collectors.toList()));
        });
        on("merch/sharedetail", r -> {
            JsonObject g = need("goods", r.l("orderid"), "合买不存在");
            JsonObject c = chippedOrder(g);
            JsonArray kids = new JsonArray();
            for (JsonObject o : LiveApi.joinOrders(g)) {
                JsonObject u = byId("users", n(o, "userid"));
                kids.add(o("id", id(o), "memberid", id(u), "username", s(u, "nickname"), "lotsno", s(o, "lot_no"),
                        "status", n(o, "status") >= 1 ? "已付款" : "待付款", "orderstatus", n(o, "status") >= 2 ? "已发货" : "待发货"));
            }
            return o("resttimes", Math.max(0, n(g, "auction_end_time") - System.currentTimeMillis()), "finishtime", s(g, "drawtime"),
                    "material", s(g, "material"), "thumb", s(g, "thumb"), "price", s(g, "productprice"), "merchname", s(c, "store_name"),
                    "name", s(g, "title"), "status", drawn(g) ? "已开签" : LiveApi.sold(g) >= n(g, "chipped_num") ? "待开签" : "合买中",
                    "merchid", n(g, "merchid"), "lotinfo", LiveApi.lotInfo(g), "childorderinfo", kids);
        });
        on("merchlots/draw_lots", r -> {
            JsonObject g = need("goods", r.l("goodsid"), "合买不存在");
            if (drawn(g)) throw new Refuse("已经开过签了");
            List<JsonObject> os = LiveApi.joinOrders(g);
            if (os.isEmpty()) throw new Refuse("还没有人参与合买");
            List<Integer> nos = new ArrayList<>();
            for (int i = 1; i <= os.size(); i++) nos.add(i);
            Collections.shuffle(nos);
            JsonArray out = new JsonArray();
            for (int i = 0; i < os.size(); i++) {
                os.get(i).addProperty("lot_no", String.valueOf(nos.get(i)));
                out.add(o("no", nos.get(i), "nickname", s(byId("users", n(os.get(i), "userid")), "nickname")));
                UserApi.message(n(os.get(i), "userid"), 0, 2, "您参与的合买“" + s(g, "title") + "”已开签，您的签号：" + nos.get(i));
            }
            g.addProperty("drawtime", now());
            g.addProperty("state", 0);
            lots(g, r, 1);
            Server.roomMessage(n(g, "liveid"), 3, id(g), null);
            return out;
        });
        on("merchlots/add_lots_info", r -> { lots(need("goods", r.l("goodsid"), "合买不存在"), r, r.i("type", 2)); return null; });
        on("merchlots/get_lots_info", r -> LiveApi.lotInfo(need("goods", r.l("goodsid"), "合买不存在")));
        on("merchlots/get_chipped_order", r -> lotsOf(need("goods", r.l("goodsid"), "合买不存在")));
        on("merchlots/get_main_order", r -> {
            JsonObject g = need("goods", r.l("goodsid"), "合买不存在");
            List<JsonObject> os = LiveApi.joinOrders(g);
            return o("chipped_status", drawn(g) ? 2 : LiveApi.sold(g) >= n(g, "chipped_num") ? 1 : 0, "payed_num", os.size(),
                    "chipped_time", s(g, "drawtime"), "thumb", s(g, "thumb"), "chipped_num", n(g, "chipped_num"),
                    "realpayprice", os.stream().mapToDouble(o -> d(o, "realprice")).sum());
        });
        on("merchlots/send_lots", r -> {
            JsonObject g = need("goods", r.l("goodsid"), "合买不存在");
            for (JsonObject o : LiveApi.joinOrders(g))
                UserApi.message(n(o, "userid"), 0, 2, "合买“" + s(g, "title") + "”签号：" + (s(o, "lot_no").isEmpty() ? "未开签" : s(o, "lot_no")));
            return null;
        });

        // Videos
        on("merchvideo/get_video_cate", r -> o("list", arr(t("videocategories").stream().map(ShopApi::cate).collect(Collectors.toList()))));
        on("merchvideo/get_video_list", r -> page(r, find("videos", v -> n(v, "merchid") == r.l("userid")
                && (!r.has("category") || n(v, "category") == r.l("category"))).stream().map(ShopApi::videoView).collect(Collectors.toList())));
        on("merchvideo/add_video", r -> { saveVideo(r, add("videos", o("merchid", merch(r.l("userid")).get("id"), "playnum", 0))); return null; });
        on("merchvideo/upd_video", r -> { saveVideo(r, need("videos", r.l("id"), "视频不存在")); return null; });
        on("merchvideo/del_video", r -> { t("videos").remove(need("videos", r.l("id"), "视频不存在")); return null; });

        // Admins and fans
        on("merch/admin_list", r -> arr(ids(merch(r.l("merchid")), "admins").stream().map(id -> byId("users", id))
                .filter(u -> u != null).map(u -> o("memberid", id(u), "id", id(u), "mobile", s(u, "mobile"), "nickname", s(u, "nickname"),
                        "avatar", s(u, "headimg"))).collect(Collectors.toList())));
        on("merch/set_admin", r -> {
            JsonObject m = merch(r.l("merchid"));
            JsonObject u = first("users", x -> s(x, "mobile").equals(r.s("mobile")));
            if (u == null) throw new Refuse("该手机号未注册");
            List<Long> a = ids(m, "admins");
            if (a.contains(id(u)) || n(m, "member_id") == id(u)) throw new Refuse("该用户已是管理员");
            if (a.size() >= 5) throw new Refuse("管理员数量已满");
            m.getAsJsonArray("admins").add(id(u));
            return null;
        });
        on("merch/delete_admin", r -> {
            JsonObject m = merch(r.l("merchid"));
            m.getAsJsonArray("admins").remove(new JsonPrimitive(r.l("memberid")));
            return null;
        });
        on("merch/get_follow_list", r -> {
            JsonObject m = merch(r.l("merchid"));
            long since = r.has("day") ? System.currentTimeMillis() - r.l("day", 0) * 86400000L : 0;
            return page(r, find("follows", f -> n(f, "type") == 1 && n(f, "targetid") == id(m) && time(s(f, "createtime"), 0) >= since)
                    .stream().map(f -> customer(m, n(f, "userid"))).collect(Collectors.toList()));
        });
        on("merch/get_black_list_merch", r -> page(r, find("blacklist", b -> n(b, "merchid") == r.l("merchid")).stream().map(b -> {
            JsonObject c = customer(merch(r.l("merchid")), n(b, "memberid"));
            c.addProperty("id", id(b));
            return c;
        }).collect(Collectors.toList())));
        on("merch/add_black_merch", r -> {
            need("users", r.l("memberid"), "用户不存在");
            add("blacklist", o("merchid", merch(r.l("merchid")).get("id"), "memberid", r.l("memberid")));
            return null;
        });
        on("merch/del_black_merch", r -> { t("blacklist").remove(need("blacklist", r.l("id"), "记录不存在")); return null; });
    }

    static JsonObject merch(long id) { return need("merchs", id, "店铺不存在"); }

    static JsonObject room(JsonObject m) { return first("lives", l -> n(l, "merchid") == id(m)); }

    /** Page<T> of the shop side: {list, total, pageindex, pagesize}, paged by pageindex. */
    static JsonObject page(Server.Req r, List<JsonObject> all) {
        return o("list", arr(r.page(all, "pageindex", 10)), "total", all.size(), "pageindex", Math.max(1, r.i("pageindex", 1)),
                "pagesize", r.i("pagesize", 10));
    }

    /** A category as shop.Category reads it. */
    static JsonObject cate(JsonObject c) {
        return o("id", id(c), "name", s(c, "name"), "pid", n(c, "pid"), "pic", s(c, "pic"), "status", 1, "sort", 0);
    }

    static boolean drawn(JsonObject g) { return !s(g, "drawtime").isEmpty(); }

    static JsonObject chippedOrder(JsonObject g) {
        JsonObject m = GoodsApi.merchOf(g);
        return o("id", id(g), "merchid", id(m), "goodid", id(g), "goodname", s(g, "title"), "material", s(g, "material"),
                "thumb", s(g, "thumb"), "lots_status", drawn(g) ? 1 : 0, "orderid", String.valueOf(id(g)), "price", s(g, "productprice"),
                "chippedtime", s(g, "drawtime"), "store_name", s(m, "store_name"),
                "status", drawn(g) ? 2 : LiveApi.sold(g) >= n(g, "chipped_num") ? 1 : 0, "lotinfo", LiveApi.lotInfo(g));
    }

    static JsonArray lotsOf(JsonObject g) {
        return arr(LiveApi.joinOrders(g).stream().map(o -> {
            JsonObject u = byId("users", n(o, "userid"));
            return o("orderid", id(o), "lots_status", s(o, "lot_no").isEmpty() ? "0" : "1", "lots_log_id", id(o), "nickname", s(u, "nickname"),
                    "mobile", s(u, "mobile"), "lots_info_id", id(g), "lots_log_no", s(o, "lot_no").isEmpty() ? 0 : n(o, "lot_no"),
                    "memberid", id(u), "merchid", n(o, "merchid"), "status", n(o, "status"), "goodname", s(o, "goodname"));
        }).collect(Collectors.toList()));
    }

    /** Draw media (type 1 draw, 2 cut, 3 blank, 5 product), one record per type. */
    static void lots(JsonObject g, Server.Req r, int type) {
        t("lotinfos").removeIf(x -> n(x, "goodsid") == id(g) && n(x, "type") == type);
        add("lotinfos", o("goodsid", id(g), "imgs", r.s("imgs"), "videos", r.s("videos"), "type", type, "liveid", n(g, "liveid"),
                "merchid", n(g, "merchid")));
    }

    static JsonObject videoView(JsonObject v) {
        return o("id", id(v), "userid", n(v, "merchid"), "name", s(v, "name"), "img", s(v, "img"), "video", s(v, "video"),
                "content", s(v, "content"), "category", n(v, "category"), "catename", s(byId("videocategories", n(v, "category")), "name"), "good_id", s(v, "good_id"), "playnum", n(v, "playnum"),
                "createtime", s(v, "createtime"), "status", 1, "merchid", n(v, "merchid"));
    }

    static void saveVideo(Server.Req r, JsonObject v) {
        v.addProperty("img", r.need("img", "请上传预览图"));
        v.addProperty("video", r.need("video", "请上传视频"));
        v.addProperty("name", r.need("name", "请填写视频名称"));
        v.addProperty("content", r.s("content"));
        v.addProperty("good_id", r.l("good_id", 0));
        v.addProperty("category", r.l("category", 0));
    }

    static JsonObject customer(JsonObject m, long uid) {
        JsonObject u = byId("users", uid);
        JsonObject lv = UserApi.level(n(u, "growth_value"));
        return o("nickname", s(u, "nickname"), "mobile", s(u, "mobile"), "avatar", s(u, "headimg"), "merchid", id(m), "memberid", uid,
                "realname", s(u, "realname"), "levelname", s(lv, "name"), "levelcode", s(lv, "code"));
    }
}
