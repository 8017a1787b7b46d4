// Server stand-in used in place of the app's own server: friends, blacklist and notices (friends/*, notice/*).
package com.veltera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.veltera.stub.server.StubServer.fail;
import static com.veltera.stub.server.StubServer.obj;
import static com.veltera.stub.server.StubServer.ok;

import com.veltera.stub.server.StubServer.Friend;
import com.veltera.stub.server.StubServer.Notice;
import com.veltera.stub.server.StubServer.Req;
import com.veltera.stub.server.StubServer.State;
import com.veltera.stub.server.StubServer.User;

final class FriendApi {
    private FriendApi() {
    }

    static void register(StubServer s) {
        s.route("friends/getFriendsList", r -> ok("data", ok("data", relations(r, false))));
        s.route("friends/getBlockList", r -> ok("data", ok("data", relations(r, true))));
        s.route("friends/searchFriends", r -> {
            User me = r.user();
            String key = r.need("keyword", "请输入手机号/账号/昵称");
            List<String> ids = new ArrayList<>();
            for (User u : r.st.users.values()) {
                if (u != me && (u.phone.equals(key) || u.number.equals(key) || u.name.contains(key))) ids.add(u.id);
            }
            if (ids.isEmpty()) throw fail("没有找到该用户");
            return ok("data", r.users(ids));
        });
        s.route("friends/addFriends", r -> {
            User me = r.user();
            User f = r.other(r.need("friendId", "请选择要添加的用户"));
            if (f == me) throw fail("不能添加自己为好友");
            Friend rel = me.friends.get(f.id);
            if (rel != null && !rel.blocked) throw fail("你们已经是好友了");
            if (rel != null) throw fail("对方在你的黑名单中，请先移出黑名单");
            Friend back = f.friends.get(me.id);
            if (back != null && back.blocked) throw fail("对方拒绝接收你的好友申请");
            for (Notice n : r.st.notices) {
                if ("friend".equals(n.kind) && "1".equals(n.status) && n.from.equals(me.id) && n.to.equals(f.id)) {
                    n.status = "3"; // superseded by the new request
                }
            }
            String info = r.p("info", "message");
            notice(r.st, "friend", f.id, me, info.isEmpty() ? me.name + "请求添加你为好友" : info);
            return ok("msg", "好友申请已发送");
        });
        s.route("friends/blockFriends", r -> {
            Friend rel = relation(r);
            if (rel.blocked) throw fail("对方已在黑名单中");
            rel.blocked = true;
            return ok("msg", "已加入黑名单");
        });
        s.route("friends/restoreFriends", r -> {
            Friend rel = r.user().friends.get(r.need("friendId", "请选择好友"));
            if (rel == null || !rel.blocked) throw fail("对方不在黑名单中");
            rel.blocked = false;
            return ok("msg", "已移出黑名单");
        });
        s.route("friends/delFriends", r -> {
            User me = r.user();
            String fid = r.need("friendId", "请选择好友");
            if (me.friends.remove(fid) == null) throw fail("对方不是你的好友");
            User f = r.st.users.get(fid);
            if (f != null) f.friends.remove(me.id);
            return ok("msg", "删除成功");
        });
        s.route("friends/remarkFriends", r -> {
            Friend rel = r.user().friends.get(r.need("friendId", "请选择好友"));
            if (rel == null) throw fail("对方不是你的好友");
            if (r.p("remark").length() > 20) throw fail("备注不能超过20个字");
            rel.remark = r.p("remark");
            return ok("msg", "修改成功");
        });

        s.route("notice/friendsNoticePager", r -> StubServer.page(noticeList(r, r.user().id, "friend"), r, "messages", 10));
        s.route("notice/applayChatGroupPager", r -> StubServer.page(noticeList(r, r.user().id, "group"), r, "messages", 10));
        s.route("notice/agreeNotice", r -> answer(r, pending(r), true));
        s.route("notice/disagreeNotice", r -> answer(r, pending(r), false));
    }

    private static JsonArray relations(Req r, boolean blocked) {
        User me = r.user();
        List<String> ids = new ArrayList<>();
        for (java.util.Map.Entry<String, Friend> e : me.friends.entrySet()) {
            if (e.getValue().blocked == blocked) ids.add(e.getKey());
        }
        return r.users(ids);
    }

    private static Friend relation(Req r) {
        Friend rel = r.user().friends.get(r.need("friendId", "请选择好友"));
        if (rel == null) throw fail("对方不是你的好友");
        return rel;
    }

    static void makeFriends(User a, User b) {
        if (!a.friends.containsKey(b.id)) a.friends.put(b.id, new Friend());
        if (!b.friends.containsKey(a.id)) b.friends.put(a.id, new Friend());
        a.friends.get(b.id).blocked = false;
    }

    /** Creates a notice for user "to" from user "from" (null for the system) and queues its push. */
    static Notice notice(State st, String kind, String to, User from, String info) {
        Notice n = new Notice();
        n.id = st.nextId();
        n.kind = kind;
        n.to = to;
        n.from = from == null ? "" : from.id;
        n.title = from == null ? "系统通知" : from.name;
        n.applayName = from == null ? "" : from.name;
        n.extStr = from == null ? "" : from.icon;
        n.info = info;
        if ("system".equals(kind)) n.status = "0";
        st.notices.add(n);
        JsonObject extra = obj("type", "friend".equals(kind) ? "2" : "1", "kind", kind);
        st.push(to, obj("id", n.id, "title", n.title, "content", n.info, "time", String.valueOf(n.ctime), "extra", extra));
        return n;
    }

    static JsonObject json(Req r, Notice n) {
        return obj("id", n.id, "type", n.kind, "uid", n.to, "otherId", n.from, "title", n.title, "info", n.info,
                "status", n.status, "extStr", n.extStr, "applayName", n.applayName, "ctime", String.valueOf(n.ctime),
                "cgid", n.cgid, "uids", n.uids, "extra", n.extra);
    }

    /** Notices addressed to uid (of one kind, or all when kind is null), newest first. */
    static List<JsonObject> noticeList(Req r, String uid, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = r.st.notices.size() - 1; i >= 0; i--) {
            Notice n = r.st.notices.get(i);
            if (n.to.equals(uid) && (kind == null || kind.equals(n.kind))) out.add(json(r, n));
        }
        return out;
    }

    private static Notice pending(Req r) {
        String nid = r.need("nid", "请选择申请");
        for (Notice n : r.st.notices) if (n.id.equals(nid)) return n;
        throw fail("申请不存在");
    }

    /** Agrees to or refuses a pending request addressed to the caller, and tells the applicant. */
    private static JsonObject answer(Req r, Notice n, boolean agree) {
        User me = r.user();
        if (!n.to.equals(me.id)) throw fail("无权处理该申请");
        if (!"1".equals(n.status)) throw fail("该申请已处理");
        User from = r.st.users.get(n.from);
        String what;
        if ("friend".equals(n.kind)) {
            if (from == null) throw fail("用户不存在");
            if (agree) {
                makeFriends(me, from);
                for (Notice o : r.st.notices) {
                    if ("friend".equals(o.kind) && "1".equals(o.status) && o.from.equals(me.id) && o.to.equals(from.id)) {
                        o.status = "2";
                    }
                }
            }
            what = "好友申请";
        } else if ("group".equals(n.kind)) {
            StubServer.Group g = r.group(n.cgid);
            if (agree) GroupApi.addMembers(r.st, g, StubServer.ids(n.uids));
            what = "入群申请（" + g.name + "）";
        } else {
            throw fail("该通知无需处理");
        }
        n.status = agree ? "2" : "3";
        if (from != null) notice(r.st, "system", from.id, null, me.name + (agree ? "同意了你的" : "拒绝了你的") + what);
        return ok("msg", agree ? "已同意" : "已拒绝");
    }
}
