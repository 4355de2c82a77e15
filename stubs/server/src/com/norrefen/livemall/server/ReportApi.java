// Part of the replacement server: a stand-in for the app's real server, which can't be had here.
package com.norrefen.livemall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import static com.norrefen.livemall.server.Server.on;
import static com.norrefen.livemall.server.Store.*;

/**
 * The shop's reports over a range (timeStart..timeEnd, "yyyy-MM-dd HH:mm:ss"), one line per day,
 * computed from the orders and live sessions held. Days are labelled "MM-dd".
 */
public class ReportApi {
    static void register() {
        on("merchreport/live_num_list", r -> {
            JsonObject l = ShopApi.room(ShopApi.merch(r.l("merchid")));
            JsonArray list = new JsonArray();
            int max = 0;
            for (String day : days(r)) {
                int n = sessions(l, x -> s(x, "starttime").startsWith(day)).size();
                max = Math.max(max, n);
                list.add(o("dateName", day.substring(5), "liveNum", n, "startTime", day + " 00:00:00", "endTime", day + " 23:59:59"));
            }
            return o("liveList", list, "total", o("liveNumMax", max));
        });
        on("merchreport/live_day", r -> {
            JsonObject m = ShopApi.merch(r.l("merchid"));
            long from = time(r.s("timeStart"), 0), to = time(r.s("timeEnd"), Long.MAX_VALUE);
            JsonArray list = new JsonArray();
            double priceTotal = 0;
            long buyersTotal = 0, secsTotal = 0, priceMax = 0, buyersMax = 0, secsMax = 0;
            for (JsonObject x : sessions(ShopApi.room(m), x -> time(s(x, "starttime"), 0) >= from && time(s(x, "starttime"), 0) <= to)) {
                long start = time(s(x, "starttime"), 0), end = time(s(x, "endtime"), System.currentTimeMillis());
                List<JsonObject> os = find("orders", o -> n(o, "merchid") == id(m) && n(o, "type") == 4 && n(o, "status") >= 1
                        && time(s(o, "paytime"), 0) >= start && time(s(o, "paytime"), 0) <= end);
                double price = os.stream().mapToDouble(o -> d(o, "realprice")).sum();
                long buyers = os.stream().map(o -> n(o, "userid")).distinct().count(), secs = (end - start) / 1000;
                list.add(o("create_time", s(x, "starttime"), "price", money(price), "concurrent", buyers, "diff", secs));
                priceTotal += price;
                buyersTotal += buyers;
                secsTotal += secs;
                priceMax = Math.max(priceMax, (long) Math.ceil(price));
                buyersMax = Math.max(buyersMax, buyers);
                secsMax = Math.max(secsMax, secs);
            }
            return o("liveList", list, "total", o("priceTotal", money(priceTotal), "concurrentTotal", buyersTotal, "diffTotal", secsTotal,
                    "priceMax", priceMax, "concurrentMax", buyersMax, "diffMax", secsMax));
        });
        on("merchreport/money_list", ReportApi::amounts);
        on("merchreport/live_time_list", r -> {
            if (r.i("type") == 2) return amounts(r);
            JsonObject l = ShopApi.room(ShopApi.merch(r.l("merchid")));
            return perDay(r, day -> {
                long secs = sessions(l, x -> s(x, "starttime").startsWith(day)).stream()
                        .mapToLong(x -> (time(s(x, "endtime"), System.currentTimeMillis()) - time(s(x, "starttime"), 0)) / 1000).sum();
                return o("times", secs);
            }, "times");
        });
    }

    /** Amounts per day: paid orders (type 2), refunded (3) or received (other types), by pay day. */
    static JsonObject amounts(Server.Req r) {
        JsonObject m = ShopApi.merch(r.l("merchid"));
        int type = r.i("type");
        Predicate<JsonObject> p = type == 2 ? o -> n(o, "status") >= 1 : type == 3 ? o -> n(o, "backstatus") == 2
                : o -> n(o, "status") == 3 || n(o, "status") == 4;
        List<JsonObject> os = find("orders", o -> n(o, "merchid") == id(m) && p.test(o));
        JsonObject v = perDay(r, day -> {
            List<JsonObject> of = os.stream().filter(o -> s(o, "paytime").startsWith(day)).collect(java.util.stream.Collectors.toList());
            return o("price", money(of.stream().mapToDouble(o -> d(o, "realprice")).sum()), "num", of.size());
        }, "price");
        long num = 0;
        for (com.google.gson.JsonElement e : v.getAsJsonArray("list")) num += n(e.getAsJsonObject(), "num");
        v.getAsJsonObject("total").addProperty("num", num);
        return v;
    }

    /** {max, total, list}: one line per day from line(day); the total and max sum up field. */
    static JsonObject perDay(Server.Req r, Function<String, JsonObject> line, String field) {
        JsonArray list = new JsonArray();
        double sum = 0, max = 0;
        for (String day : days(r)) {
            JsonObject x = line.apply(day);
            x.addProperty("dateName", day.substring(5));
            list.add(x);
            sum += d(x, field);
            max = Math.max(max, d(x, field));
        }
        boolean isMoney = field.equals("price");
        return o("max", isMoney ? money(max) : String.valueOf((long) max), "list", list,
                "total", o("dateName", "total", field, isMoney ? money(sum) : String.valueOf((long) sum)));
    }

    static List<String> days(Server.Req r) {
        List<String> l = new ArrayList<>();
        LocalDate d = LocalDate.parse(r.s("timeStart").substring(0, 10)), end = LocalDate.parse(r.s("timeEnd").substring(0, 10));
        for (; !d.isAfter(end) && l.size() < 400; d = d.plusDays(1)) l.add(d.toString());
        return l;
    }

    static List<JsonObject> sessions(JsonObject room, Predicate<JsonObject> p) {
        return room == null ? new ArrayList<>() : find("livesessions", x -> n(x, "liveid") == id(room) && p.test(x));
    }
}
