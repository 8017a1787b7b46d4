// Server stand-in used in place of the app's own server: pay password, red envelopes.
package com.veltera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;

import static com.veltera.stub.server.StubServer.fail;
import static com.veltera.stub.server.StubServer.obj;
import static com.veltera.stub.server.StubServer.ok;
import static com.veltera.stub.server.StubServer.yuan;

import com.veltera.stub.server.StubServer.Envelope;
import com.veltera.stub.server.StubServer.Group;
import com.veltera.stub.server.StubServer.Req;
import com.veltera.stub.server.StubServer.User;

final class WalletApi {
    private WalletApi() {
    }

    static void register(StubServer s) {
        // the pay password is kept exactly as the client sends it (an MD5 hex string)
        s.route("user/checkPayPassword", r -> {
            checkPay(r.user(), r.p("password"));
            return ok("msg", "验证成功");
        });
        s.route("user/updatePayPassword", r -> {
            User u = r.user();
            String pw = r.need("password", "请输入支付密码");
            AccountApi.checkCode(r.st, u.phone, r.p("code"));
            u.payPassword = pw;
            return ok("msg", "保存完成");
        });
        s.route("user/updatePayPasswordByPassword", r -> {
            User u = r.user();
            String pw = r.need("password", "请输入新支付密码");
            if (!u.payPassword.isEmpty() && !u.payPassword.equals(r.p("oldPassword"))) throw fail("原支付密码错误");
            u.payPassword = pw;
            return ok("msg", "修改成功");
        });

        s.route("redEnvelope/sendEnvelope", r -> {
            User me = r.user();
            checkPay(me, r.p("password"));
            long total = StubServer.cents(r.p("money"));
            if (total <= 0) throw fail("请输入红包金额");
            int type = r.num("redType", 0) == 1 ? 1 : 0;
            int count = type == 1 ? r.num("redNum", 0) : 1;
            if (count < 1) throw fail("请输入红包个数");
            if (total < count) throw fail("单个红包金额不能少于0.01元");
            Envelope e = new Envelope();
            e.id = r.st.nextId();
            e.from = me.id;
            e.type = type;
            e.count = count;
            e.total = total;
            e.title = r.p("title", "word").isEmpty() ? "恭喜发财，大吉大利" : r.p("title", "word");
            e.cgid = r.p("cgid");
            e.toUid = r.p("touid", "toUid", "friendId", "uid");
            if (!e.cgid.isEmpty()) {
                Group g = r.group(e.cgid);
                if (!g.members.contains(me.id)) throw fail("你不是该群成员");
                String getUid = r.p("getUid");
                if (type == 0 && !getUid.isEmpty() && !"0".equals(getUid)) {
                    if (!g.members.contains(getUid)) throw fail("领取人不是该群成员");
                    e.getUid = getUid;
                }
            } else if (!e.toUid.isEmpty()) {
                r.other(e.toUid);
                e.getUid = e.toUid;
            } else {
                throw fail("请选择红包发送对象");
            }
            split(e);
            me.money -= total;
            r.st.envelopes.put(e.id, e);
            return ok("msg", "发送成功", "redId", e.id, "data", json(r, e));
        });
        s.route("redEnvelope/loadRedEnvelope", r -> {
            r.user();
            return ok("data", json(r, envelope(r)));
        });
        s.route("redEnvelope/getRedEnvelope", r -> {
            User me = r.user();
            Envelope e = envelope(r);
            if (e.grabs.containsKey(me.id)) throw fail("你已经领取过该红包");
            if (!"0".equals(e.getUid) && !e.getUid.equals(me.id)) throw fail("这是发给别人的红包");
            if (!e.cgid.isEmpty()) {
                Group g = r.st.groups.get(e.cgid);
                if (g == null || !g.members.contains(me.id)) throw fail("你不是该群成员");
            } else if (me.id.equals(e.from)) {
                throw fail("不能领取自己发出的红包");
            }
            if (e.grabs.size() >= e.shares.size()) throw fail("手慢了，红包已被领完");
            long share = e.shares.get(e.grabs.size());
            e.grabs.put(me.id, new long[]{share, System.currentTimeMillis()});
            me.money += share;
            return ok("msg", "领取成功", "money", yuan(share), "data", json(r, e));
        });
    }

    private static void checkPay(User u, String password) {
        if (u.payPassword.isEmpty()) throw fail("请先设置支付密码");
        if (!u.payPassword.equals(password)) throw fail("支付密码错误");
    }

    /** Shares in grab order: one for a plain envelope, random ones of at least 0.01 for a lucky one. */
    private static void split(Envelope e) {
        long left = e.total;
        for (int i = e.count; i > 1; i--) {
            long max = left / i * 2; // average doubled, so the shares stay spread
            long share = Math.max(1, Math.min(left - (i - 1), 1 + (long) (StubServer.RANDOM.nextDouble() * (max - 1))));
            e.shares.add(share);
            left -= share;
        }
        e.shares.add(left);
        Collections.shuffle(e.shares, StubServer.RANDOM);
    }

    private static Envelope envelope(Req r) {
        Envelope e = r.st.envelopes.get(r.p("redId", "rid", "id"));
        if (e == null) throw fail("红包不存在");
        return e;
    }

    /** The envelope as the app's RedEnvelopeEntity reads it, relative to the caller. */
    static JsonObject json(Req r, Envelope e) {
        User me = r.viewer();
        User from = r.st.users.get(e.from);
        long[] mine = me == null ? null : e.grabs.get(me.id);
        JsonArray users = new JsonArray();
        for (Map.Entry<String, long[]> g : e.grabs.entrySet()) {
            User u = r.st.users.get(g.getKey());
            users.add(obj("id", g.getKey(), "name", u == null ? "" : u.name, "icon", u == null ? "" : u.icon,
                    "money", yuan(g.getValue()[0]), "ctime", String.valueOf(g.getValue()[1])));
        }
        return obj("id", e.id, "redId", e.id, "uid", e.from, "userName", from == null ? "" : from.name,
                "sendIcon", from == null ? "" : from.icon, "title", e.title, "redType", e.type, "redNum", e.count,
                "getUid", e.getUid, "cgid", e.cgid, "touid", e.toUid, "total", yuan(e.total),
                "money", mine != null ? yuan(mine[0]) : yuan(e.total), "status", mine != null ? "1" : "0",
                "remain", e.shares.size() - e.grabs.size(), "ctime", String.valueOf(e.ctime), "users", users);
    }
}
