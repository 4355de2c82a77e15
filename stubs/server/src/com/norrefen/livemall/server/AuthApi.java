// Part of the replacement server: a stand-in for the app's real server, which can't be had here.
package com.norrefen.livemall.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

import static com.norrefen.livemall.server.Server.Refuse;
import static com.norrefen.livemall.server.Server.on;
import static com.norrefen.livemall.server.Store.*;

/** Sign up, sign in, password reset with an SMS code (printed on the console), policy pages. */
public class AuthApi {
    private static final SecureRandom RND = new SecureRandom();

    static void register() {
        on("sms/send", r -> {
            String mobile = r.s("mobile");
            if (!mobile.matches("^1[0-9]{10}$")) throw new Refuse("手机号格式不正确");
            int digits = 4 + RND.nextInt(3);
            String code = String.valueOf((int) Math.pow(10, digits - 1) + RND.nextInt(9 * (int) Math.pow(10, digits - 1)));
            sms.put(mobile, code);
            System.out.println("[sms] " + mobile + " -> " + code);
            return null;
        });
        on("register", r -> {
            String mobile = r.s("mobile");
            if (!mobile.matches("^1[0-9]{10}$")) throw new Refuse("手机号格式不正确");
            String pw = r.need("password", "请输入密码");
            checkCode(mobile, r.s("vcode"));
            if (first("users", u -> s(u, "mobile").equals(mobile)) != null) throw new Refuse("该手机号已注册");
            add("users", o("mobile", mobile, "password", pw, "nickname", "用户" + mobile.substring(7), "headimg", "",
                    "gender", "0", "growth_value", 0));
            return null;
        });
        on("forgotpassword", r -> {
            JsonObject u = first("users", x -> s(x, "mobile").equals(r.s("mobile")));
            if (u == null) throw new Refuse("该手机号未注册");
            String pw = r.need("password", "请输入密码");
            checkCode(r.s("mobile"), r.s("vcode"));
            u.addProperty("password", pw);
            return null;
        });
        on("login", r -> {
            JsonObject u = first("users", x -> s(x, "mobile").equals(r.s("mobile")));
            if (u == null || !s(u, "password").equals(r.s("password"))) throw new Refuse("手机号或密码错误");
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, id(u));
            u.addProperty("token", token);
            r.setSession(token);
            return UserApi.userView(u);
        });
        on("{type}", r -> {
            JsonObject p = first("policies", x -> s(x, "type").equals(r.s("type")));
            if (p == null) throw new Refuse(404, "接口不存在");
            return o("name", s(p, "name"), "comment", s(p, "comment"));
        });
    }

    static void checkCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(sms.get(mobile))) throw new Refuse("验证码错误");
        sms.remove(mobile);
    }
}
