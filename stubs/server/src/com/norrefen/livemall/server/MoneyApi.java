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
 * Money: shop withdrawals, bank cards, the buyer's balance (credit2), the shop's fund log and bond
 * (margin) records, and auction deposits ("falsify": status 0 paid, 3 deducted, 1 refund asked, 2 refunded, 4 refused;
 * the app's tabs and list buttons read them so), paid through the pay channels like bonds and the live fee.
 * Paths other than merch/withdrawalapply are this server's choice.
 */
public class MoneyApi {
    static void register() {
        on("merch/withdrawalapply", r -> {
            JsonObject m = ShopApi.merch(r.l("merchid"));
            withdraw(m, r.d("money"), r.need("name", "请输入姓名"), r.need("type", "请输入开户行"), r.need("card", "请输入卡号"));
            return null;
        });
        on("withdraw/bank", r -> {
            double amount = r.d("amount");
            if ("2".equals(r.s("type"))) withdraw(ShopApi.merch(r.l("merId")), amount, r.s("enc_true_name"), r.s("bank_code"), r.s("enc_bank_no"));
            else userWithdraw(r.needUser("userid"), amount, "提现到银行卡" + tail(r.s("enc_bank_no")));
            r.msg = "提现申请已提交";
            return null;
        });
        on("withdraw/wechat", r -> {
            JsonObject u = r.needUser("userid");
            if (s(u, "openId").isEmpty()) throw new Refuse("请先绑定微信");
            userWithdraw(u, r.d("amount"), "提现到微信");
            r.msg = "提现申请已提交";
            return null;
        });

        on("bank/banks", r -> t("banks"));
        on("bank/list", r -> {
            long uid = r.uid("userid");
            return arr(find("bankcards", c -> n(c, "user_id") == uid).stream().map(MoneyApi::cardView).collect(Collectors.toList()));
        });
        on("bank/add", r -> {
            JsonObject u = r.needUser("userid");
            if (find("bankcards", c -> n(c, "user_id") == id(u)).size() >= 5) throw new Refuse("最多绑定5张银行卡");
            saveCard(r, add("bankcards", o("user_id", id(u))));
            return null;
        });
        on("bank/edit", r -> {
            JsonObject c = need("bankcards", r.l("id"), "银行卡不存在");
            if (n(c, "user_id") != id(r.needUser("userid"))) throw new Refuse("银行卡不存在");
            saveCard(r, c);
            return null;
        });
        on("bank/delete", r -> { t("bankcards").remove(need("bankcards", r.l("id"), "银行卡不存在")); return null; });

        on("user/credit", r -> {
            JsonObject u = r.needUser("userid");
            JsonArray cards = new JsonArray();
            find("bankcards", c -> n(c, "user_id") == id(u)).forEach(c -> { JsonObject v = cardView(c); v.addProperty("isCheck", false); cards.add(v); });
            return o("credit2", Double.parseDouble(money(d(u, "credit2"))), "openId", s(u, "openId"), "bankList", cards);
        });
        on("user/creditlog", r -> {
            long uid = r.uid("userid");
            return arr(find("withdrawals", w -> n(w, "userid") == uid).stream().map(w -> o("description", s(w, "description"),
                    "price", s(w, "money"), "time", s(w, "createtime"), "type", n(w, "status"))).collect(Collectors.toList()));
        });
        on("user/commissionlog", r -> {
            long uid = r.uid("userid");
            return arr(find("funds", f -> s(f, "owner").equals("u" + uid) && n(f, "type") == 3).stream()
                    .map(f -> o("credit2", d(f, "price"), "openId", "", "bankList", new JsonArray(), "time", s(f, "createtime"),
                            "description", s(f, "description"))).collect(Collectors.toList()));
        });
        on("merch/sumlist", r -> funds("m" + ShopApi.merch(r.l("merchid")).get("id").getAsLong()));
        on("merch/sumtake", r -> {
            JsonObject m = ShopApi.merch(r.l("merchid"));
            return o("merMarginSum", money(d(m, "margin")), "merPriceSum", Double.parseDouble(money(d(m, "credit"))),
                    "falsifySum", money(find("falsifies", f -> n(f, "merch_id") == id(m) && n(f, "status") == 2).stream().mapToDouble(f -> d(f, "falsify")).sum()),
                    "freeze", n(m, "freeze"));
        });
        on("merch/marginlist", r -> {
            JsonObject m = ShopApi.merch(r.l("merchid"));
            return arr(find("bonds", b -> n(b, "merchid") == id(m) && n(b, "paid") == 1).stream().map(b -> o("id", id(b),
                    "margin_sn", s(b, "orderid"), "description", "店铺保证金", "paystatus", 1, "state", 1, "price", s(b, "price"),
                    "create_time", s(b, "createtime"), "tag_id", id(b), "violate", 0, "type", r.i("type", 2))).collect(Collectors.toList()));
        });

        on("falsify/list", r -> falsifies(r, f -> n(f, "member_id") == r.uid("userid")));
        on("falsify/merchlist", r -> falsifies(r, f -> n(f, "merch_id") == r.l("merchid")));
        on("falsify/detail", r -> falsifyView(need("falsifies", r.l("id"), "记录不存在")));
        on("falsify/apply", r -> {
            JsonObject f = need("falsifies", r.l("id"), "记录不存在");
            if (n(f, "status") != 3 && n(f, "status") != 4) throw new Refuse("该保证金已在处理中");
            f.addProperty("description", r.need("description", "请输入退款原因"));
            f.addProperty("imgs", r.s("imgs"));
            f.addProperty("status", 1);
            UserApi.message(n(ShopApi.merch(n(f, "merch_id")), "member_id"), n(f, "member_id"), 1, "买家申请退还保证金");
            r.msg = "申请已提交";
            return null;
        });
        on("falsify/audit", r -> {
            JsonObject f = need("falsifies", r.l("id"), "记录不存在");
            if (n(f, "status") != 1) throw new Refuse("该申请已处理");
            if (r.i("status", 0) == 0) refundFalsify(f);
            else {
                f.addProperty("status", 4);
                f.addProperty("refusal_instructions", r.s("refusal_instructions"));
            }
            r.msg = "操作成功";
            return null;
        });
        on("falsify/refund", r -> {
            JsonObject f = need("falsifies", r.l("id"), "记录不存在");
            if (!"SUCCESS".equals(Server.payAnswer)) throw new Refuse("退款未完成");
            refundFalsify(f);
            return null;
        });
        on("falsify/wxpay", r -> {
            JsonObject f = newFalsify(r);
            JsonObject w = channel(1, s(f, "orderid"));
            w.addProperty("falsifyId", s(f, "orderid"));
            return w;
        });
        on("falsify/pay", r -> {
            JsonObject f = newFalsify(r);
            return new Raw(o("returninfo", Server.GSON.toJson(channel(0, s(f, "orderid"))), "config", "{}", "merOrderId", s(f, "orderid")));
        });
        on("falsify/query", r -> {
            JsonObject f = first("falsifies", x -> s(x, "orderid").equals(r.s("merOrderId")));
            if (f == null) throw new Refuse("订单不存在");
            if ("SUCCESS".equals(Server.payAnswer)) f.addProperty("paystatus", 1);
            if (n(f, "paystatus") != 1) throw new Refuse("未支付");
            return null;
        });
        on("merch/marginrenew", r -> {
            String no = OrderApi.bond(r.l("merchid"), String.valueOf(Math.round(r.d("falsify") * 100)));
            if (r.has("tagId")) first("bonds", b -> s(b, "orderid").equals(no)).addProperty("tag_id", r.l("tagId"));
            return channel(r.i("type"), no);
        });
        on("live/payfee", r -> {
            JsonObject fee = add("livefees", o("merchid", ShopApi.merch(r.l("merchid")).get("id"), "orderid", "L" + nextId(),
                    "price", money(r.d("falsify")), "paid", 0));
            return channel(r.i("type"), s(fee, "orderid"));
        });
        on("live/feequery", r -> {
            JsonObject fee = first("livefees", x -> s(x, "orderid").equals(r.s("merOrderId")));
            if (fee == null) throw new Refuse("订单不存在");
            if ("SUCCESS".equals(Server.payAnswer)) fee.addProperty("paid", 1);
            if (n(fee, "paid") != 1) throw new Refuse("未支付");
            return null;
        });
        on("falsify/payrefund", r -> {
            JsonObject f = need("falsifies", r.l("id"), "记录不存在");
            if ("SUCCESS".equals(Server.payAnswer) && n(f, "status") != 2) refundFalsify(f);
            JsonObject resp = o("refundStatus", "SUCCESS".equals(Server.payAnswer) ? "SUCCESS" : Server.payAnswer);
            return new Raw(o("returninfo", Server.GSON.toJson(o("errCode", "SUCCESS", "respStr", Server.GSON.toJson(resp))),
                    "config", "{}", "merOrderId", s(f, "falsify_id")));
        });
    }

    /** A deposit, bond or live fee to pay: WeChat's fields (type 1) or the other channels' {errCode, respStr}. */
    static JsonObject channel(int type, String no) {
        if (type == 1) return OrderApi.wx(null, no);
        String app = Server.GSON.toJson(o("tn", no, "merOrderId", no));
        return o("errCode", "SUCCESS", "respStr", Server.GSON.toJson(o("appPayRequest", app, "merOrderId", no)));
    }

    /** An unpaid deposit of the caller for a good; paid once a query finds the payment done. */
    static JsonObject newFalsify(Server.Req r) {
        JsonObject g = need("goods", r.l("goodid"), "商品不存在");
        return add("falsifies", o("member_id", id(r.needUser("userid")), "merch_id", n(g, "merchid"), "good_id", id(g),
                "falsify", money(r.d("falsify")), "type", 1, "paystatus", 0, "status", 0, "orderid", "F" + nextId(),
                "description", "", "imgs", "", "refusal_instructions", ""));
    }

    static String tail(String card) { return card.length() > 4 ? card.substring(card.length() - 4) : card; }

    static void log(String owner, String desc, double price, int type) {
        add("funds", o("owner", owner, "description", desc, "price", money(price), "type", type));
    }

    static JsonArray funds(String owner) {
        return arr(find("funds", f -> s(f, "owner").equals(owner)).stream().map(f -> o("description", s(f, "description"),
                "price", s(f, "price"), "time", s(f, "createtime"), "type", n(f, "type"))).collect(Collectors.toList()));
    }

    /** Shop income when a buyer confirms receipt. */
    static void income(JsonObject m, double amount, String desc) {
        if (m == null) return;
        m.addProperty("credit", money(d(m, "credit") + amount));
        log("m" + id(m), desc, amount, 1);
    }

    static void withdraw(JsonObject m, double amount, String name, String bank, String card) {
        if (amount <= 0) throw new Refuse("请输入提现金额");
        if (n(m, "freeze") == 1) throw new Refuse("账户已冻结");
        if (amount > d(m, "credit")) throw new Refuse("提现金额不能大于可提现余额");
        m.addProperty("credit", money(d(m, "credit") - amount));
        add("withdrawals", o("merchid", id(m), "name", name, "bank", bank, "card", card, "money", money(amount), "status", 0));
        log("m" + id(m), "提现到" + bank + tail(card), -amount, 2);
    }

    static void userWithdraw(JsonObject u, double amount, String desc) {
        if (amount < 2) throw new Refuse("提现金额不能少于2元");
        if (amount > d(u, "credit2")) throw new Refuse("提现金额不能大于可提现余额");
        u.addProperty("credit2", money(d(u, "credit2") - amount));
        add("withdrawals", o("userid", id(u), "money", money(amount), "status", 0, "description", desc));
        log("u" + id(u), desc, -amount, 2);
    }

    static JsonObject cardView(JsonObject c) {
        JsonObject b = first("banks", x -> s(x, "code").equals(s(c, "bank_code")));
        return o("id", String.valueOf(id(c)), "user_id", s(c, "user_id"), "enc_bank_no", s(c, "enc_bank_no"), "enc_true_name", s(c, "enc_true_name"),
                "bank_code", s(c, "bank_code"), "phone", s(c, "phone"), "id_card", s(c, "id_card"), "create_time", s(c, "createtime"),
                "update_time", s(c, "update_time"), "bank_name", s(b, "bank_name"), "logo", s(b, "logo"));
    }

    static void saveCard(Server.Req r, JsonObject c) {
        c.addProperty("enc_bank_no", r.need("card", "请输入银行卡号"));
        c.addProperty("enc_true_name", r.need("name", "请输入持卡人姓名"));
        c.addProperty("bank_code", r.need("opening", "请选择开户行"));
        c.addProperty("phone", r.need("phone", "请输入手机号"));
        c.addProperty("id_card", r.s("id_card"));
        c.addProperty("update_time", now());
    }

    static JsonArray falsifies(Server.Req r, java.util.function.Predicate<JsonObject> p) {
        List<JsonObject> l = find("falsifies", f -> p.test(f) && n(f, "paystatus") == 1 && (r.l("status") < 0 || n(f, "status") == r.l("status")));
        return arr(r.page(l, "page", 10).stream().map(MoneyApi::falsifyView).collect(Collectors.toList()));
    }

    static JsonObject falsifyView(JsonObject f) {
        JsonObject g = byId("goods", n(f, "good_id"));
        JsonObject m = byId("merchs", n(f, "merch_id"));
        return o("id", id(f), "member_id", n(f, "member_id"), "goodName", s(g, "title"), "goodname", s(g, "title"),
                "create_time", s(f, "createtime"), "thumb", s(g, "thumb"), "merch_id", n(f, "merch_id"), "good_id", n(f, "good_id"),
                "falsify_id", String.valueOf(id(f)), "merchname", s(m, "store_name"), "spec", s(g, "spec"), "falsify", s(f, "falsify"),
                "type", n(f, "type"), "goodstype", n(g, "type"), "paystatus", n(f, "paystatus"), "status", n(f, "status"),
                "description", s(f, "description"), "imgs", s(f, "imgs"), "refusal_instructions", s(f, "refusal_instructions"));
    }

    static void refundFalsify(JsonObject f) {
        f.addProperty("status", 2);
        JsonObject u = byId("users", n(f, "member_id"));
        if (u != null) {
            u.addProperty("credit2", money(d(u, "credit2") + d(f, "falsify")));
            log("u" + id(u), "保证金退还", d(f, "falsify"), 1);
        }
    }
}
