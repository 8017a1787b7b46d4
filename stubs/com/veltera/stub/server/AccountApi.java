// Server stand-in used in place of the app's own server: accounts, codes, login, profile (user/*).
package com.veltera.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static com.veltera.stub.server.StubServer.fail;
import static com.veltera.stub.server.StubServer.ok;

import com.veltera.stub.server.StubServer.Bytes;
import com.veltera.stub.server.StubServer.Fail;
import com.veltera.stub.server.StubServer.Req;
import com.veltera.stub.server.StubServer.State;
import com.veltera.stub.server.StubServer.User;

final class AccountApi {
    private AccountApi() {
    }

    static void register(StubServer s) {
        // captcha image, then SMS codes
        s.route("user/verifyCode", r -> {
            String phone = r.need("phone", "请输入手机号");
            StringBuilder code = new StringBuilder();
            String chars = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
            for (int i = 0; i < 4; i++) code.append(chars.charAt(StubServer.RANDOM.nextInt(chars.length())));
            r.st.captchas.put(phone, code.toString());
            // The captcha text is only printed to the stub server's console, and the same text is
            // drawn into the PNG that is returned, so a tester can read it from either place.
            System.out.println("[stub-server] captcha for " + phone + ": " + code);
            return new Bytes(StubServer.png(code.toString(), 120, 48, true), "image/png");
        });
        s.route("user/createAuthCode", r -> {
            String phone = r.need("phone", "请输入手机号");
            String typed = r.p("verifyCode");
            String captcha = r.st.captchas.get(phone);
            if (captcha == null) throw fail("请先获取图形验证码");
            if (!captcha.equalsIgnoreCase(typed)) throw fail("图形验证码错误");
            return sendCode(r.st, phone);
        });
        s.route("user/createAuthCodeOnReg", r -> {
            String phone = r.need("phone", "请输入手机号");
            if (r.st.userByPhone(phone) != null) throw fail("该手机号已注册");
            return sendCode(r.st, phone);
        });
        s.route("user/createAuthCodeOnLogin", r -> sendCode(r.st, registered(r).phone));
        s.route("user/updatePasswordAuthCode", r -> sendCode(r.st, registered(r).phone));
        s.route("user/getAuthCode", r -> sendCode(r.st, r.need("phone", "请输入手机号")));
        s.route("user/createUpdatePasswordAuthCode", r -> {
            User u = r.user();
            if (!r.p("phone").isEmpty() && !r.p("phone").equals(u.phone)) throw fail("手机号与当前账号不符");
            return sendCode(r.st, u.phone);
        });

        // registration and login
        s.route("user/register", r -> register(r, true));
        s.route("user/registByAuthCode", r -> register(r, false));
        s.route("user/checkPhoneLogin", r -> {
            String phone = r.need("phone", "请输入手机号");
            return r.st.userByPhone(phone) != null ? ok("msg", "该手机号已注册") : StubServer.obj("success", false, "msg", "该手机号未注册");
        });
        s.route("user/login", r -> {
            String type = r.p("loginType");
            if ("3".equals(type) || "4".equals(type)) return ok("data", r.json(login(r, third(r, type))));
            return ok("data", r.json(login(r, byPassword(r))));
        });
        s.route("user/loginByPassword", r -> ok("user", r.json(login(r, byPassword(r)))));
        s.route("user/loginByAuthCode", r -> {
            User u = registered(r);
            checkCode(r.st, u.phone, r.p("code"));
            return ok("data", r.json(login(r, u)));
        });
        // WeChat's token exchange (WXManager.fetchToken, pointed here by "veltera.wechat.url"): a plain
        // stand-in, not WeChat. Any code of the WXEntryActivity stand-in gives the fixed test openid.
        s.route("GET sns/oauth2/access_token", r -> r.p("code").isEmpty()
                ? StubServer.obj("errcode", 40029, "errmsg", "invalid code")
                : StubServer.obj("access_token", "standin-wx-token-" + r.p("code"), "expires_in", 7200,
                "openid", "standin-wx-openid-" + r.p("appid")));
        s.route("user/forgotPassword", r -> {
            User u = registered(r);
            String pw = r.need("password", "请输入新密码");
            checkCode(r.st, u.phone, r.p("code"));
            u.password = pw;
            return ok("msg", "修改成功");
        });
        s.route("user/updatePasswordAndLogin", r -> {
            User u = r.user();
            if (!r.p("phone").isEmpty() && !r.p("phone").equals(u.phone)) throw fail("手机号与当前账号不符");
            u.password = r.need("password", "请输入新密码");
            return ok("msg", "修改成功", "data", r.json(login(r, u)));
        });

        // profile
        s.route("user/loadUserInfo", r -> ok("data", r.json(r.user())));
        s.route("user/getUserRefresh", r -> ok("data", r.json(r.user())));
        s.route("user/loadOtherUserInfo", r -> {
            String uid = r.p("uid", "id");
            User u = uid.isEmpty() ? r.user() : r.other(uid);
            return ok("user", r.json(u));
        });
        s.route("user/getSimpleUserList", r -> {
            r.user();
            return ok("data", r.users(StubServer.ids(r.p("uidStr", "uids"))));
        });
        s.route("user/updateUserInfo", r -> {
            User u = r.user();
            if (r.has("name")) u.name = name(r);
            if (r.has("info")) u.info = r.p("info");
            if (r.has("icon")) u.icon = r.p("icon");
            if (r.has("sex")) u.sex = sex(r, u.sex);
            return ok("msg", "修改成功", "data", r.json(u));
        });
        s.route("user/updateUser", r -> {
            User u = r.user();
            if (r.has("name")) u.name = name(r);
            if (r.has("info")) u.info = r.p("info");
            if (r.has("sex")) u.sex = sex(r, u.sex);
            if (r.has("age")) u.age = Math.max(0, r.num("age", u.age));
            if (r.has("constellation")) u.constellation = r.p("constellation");
            if (r.has("interest")) u.interest = r.p("interest");
            if (r.has("cover")) u.cover = r.p("cover");
            if (r.has("icon")) u.icon = r.p("icon");
            return ok("msg", "保存成功", "data", r.json(u));
        });
        s.route("user/updateIcon", r -> {
            User u = r.user();
            u.icon = r.need("icon", "请先上传头像");
            return ok("msg", "修改成功", "icon", u.icon);
        });
        s.route("user/updateUserNum", r -> {
            User u = r.user();
            String number = r.need("number", "请输入号码");
            if (number.length() > 20) throw fail("号码不能超过20位");
            for (User o : r.st.users.values()) {
                if (o != u && number.equalsIgnoreCase(o.number)) throw fail("该号码已被使用");
            }
            u.number = number;
            return ok("msg", "设置成功");
        });
        s.route("user/attest", r -> {
            User u = r.user();
            String card = r.need("idCard", "请上传身份证照片");
            JsonObject o;
            try {
                o = JsonParser.parseString(card).getAsJsonObject();
            } catch (RuntimeException e) {
                throw fail("身份证照片格式错误");
            }
            if (!o.has("front") || !o.has("back") || o.get("front").getAsString().isEmpty()
                    || o.get("back").getAsString().isEmpty()) {
                throw fail("请上传身份证正反面照片");
            }
            if (u.attestIdCard == 2) throw fail("已通过实名认证");
            u.idCard = card;
            u.attestIdCard = 1;
            return ok("msg", "已提交，等待审核");
        });
    }

    static JsonObject sendCode(State st, String phone) {
        if (!phone.matches("\\d{5,20}")) throw fail("手机号格式不正确");
        String code = StubServer.randomDigits(6);
        st.authCodes.put(phone, code);
        // No SMS is sent here: the six-digit code is only stored and printed to the stub server's
        // console, even though the reply says it was sent, so a tester has to read it from that
        // output.
        System.out.println("[stub-server] SMS code for " + phone + ": " + code);
        return ok("msg", "验证码已发送");
    }

    static void checkCode(State st, String phone, String code) {
        String want = st.authCodes.get(phone);
        if (want == null) throw fail("请先获取验证码");
        if (!want.equals(code)) throw fail("验证码错误");
        st.authCodes.remove(phone);
    }

    private static User registered(Req r) {
        User u = r.st.userByPhone(r.need("phone", "请输入手机号"));
        if (u == null) throw fail("该手机号未注册");
        return u;
    }

    private static User byPassword(Req r) {
        String login = r.need("phone", "请输入手机号");
        String pw = r.need("password", "请输入密码");
        User u = r.st.userByPhone(login);
        if (u == null) {
            for (User o : r.st.users.values()) if (login.equalsIgnoreCase(o.number)) u = o;
        }
        if (u == null) throw fail("该账号未注册");
        if (!u.password.equals(pw)) throw fail("密码错误");
        return u;
    }

    /** Third-party login: the user bound to the openid, or code 100 (no bound phone yet). */
    private static User third(Req r, String type) {
        String openid = "3".equals(type) ? r.p("weixinId") : r.p("qqId");
        if (openid.isEmpty()) throw fail("授权失败，请重试");
        for (User u : r.st.users.values()) {
            if (openid.equals("3".equals(type) ? u.weiId : u.qqId)) return u;
        }
        throw new Fail("该账号未绑定手机号", 100);
    }

    /** Issues the session token (kept for the user across logins) and makes it the caller. */
    static User login(Req r, User u) {
        if (u.token.isEmpty()) {
            u.token = StubServer.randomHex(32);
            r.st.tokens.put(u.token, u.id);
        }
        r.params.put("token", u.token);
        r.viewerReset();
        return u;
    }

    private static JsonObject register(Req r, boolean allowBind) {
        String phone = r.need("phone", "请输入手机号");
        String weixinId = allowBind ? r.p("weixinId") : "";
        String qqId = allowBind ? r.p("qqId") : "";
        boolean third = !weixinId.isEmpty() || !qqId.isEmpty();
        String pw = r.p("password");
        if (!third && pw.isEmpty()) throw fail("请输入密码");
        if (!third && pw.length() < 6) throw fail("密码不能少于6位");
        User u = r.st.userByPhone(phone);
        if (u != null && !third) throw fail("该手机号已注册");
        checkCode(r.st, phone, r.p("code"));
        if (u == null) {
            u = new User();
            u.id = r.st.nextUserId();
            u.phone = phone;
            u.password = pw;
            u.name = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            u.ctime = System.currentTimeMillis();
            r.st.users.put(u.id, u);
        }
        if (!weixinId.isEmpty()) u.weiId = weixinId;
        if (!qqId.isEmpty()) u.qqId = qqId;
        return ok("msg", "注册成功", "data", r.json(login(r, u)));
    }

    private static String name(Req r) {
        String n = r.p("name");
        if (n.isEmpty()) throw fail("昵称不能为空");
        if (n.length() > 20) throw fail("昵称不能超过20个字");
        return n;
    }

    private static int sex(Req r, int def) {
        int v = r.num("sex", def);
        return v == 2 ? 2 : v == 1 ? 1 : def;
    }
}
