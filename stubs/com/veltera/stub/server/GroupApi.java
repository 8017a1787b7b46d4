// Server stand-in used in place of the app's own server: chat groups and squares (chat/*).
package com.veltera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import static com.veltera.stub.server.StubServer.fail;
import static com.veltera.stub.server.StubServer.ids;
import static com.veltera.stub.server.StubServer.obj;
import static com.veltera.stub.server.StubServer.ok;

import com.veltera.stub.server.StubServer.Friend;
import com.veltera.stub.server.StubServer.Group;
import com.veltera.stub.server.StubServer.Notice;
import com.veltera.stub.server.StubServer.Req;
import com.veltera.stub.server.StubServer.State;
import com.veltera.stub.server.StubServer.User;

final class GroupApi {
    private GroupApi() {
    }

    static void register(StubServer s) {
        s.route("chat/createChatGroup", r -> {
            User me = r.user();
            String name = r.need("name", "请输入群名称");
            List<String> invited = invitees(r, me, ids(r.p("uids")));
            Group g = new Group();
            g.cgid = r.st.nextId();
            g.name = name;
            g.icon = me.icon;
            g.owner = me.id;
            g.members.add(me.id);
            g.members.addAll(invited);
            r.st.groups.put(g.cgid, g);
            return ok("msg", "创建成功", "groupId", g.cgid, "name", g.name, "icon", g.icon, "data", json(r, g));
        });
        s.route("chat/loadChatGroupInfo", r -> {
            r.user();
            return ok("data", json(r, r.group(r.need("cgid", "请选择群"))));
        });
        s.route("chat/getChatGroupList", r -> groupList(r, true));
        s.route("chat/myJoinChatGroup", r -> groupList(r, false));
        s.route("chat/joinChatGroup", r -> {
            User me = r.user();
            Group g = r.group(r.need("cgid", "请选择群"));
            List<String> uids = ids(r.p("uids"));
            boolean owner = me.id.equals(g.owner);
            if (uids.isEmpty()) {
                if (g.members.contains(me.id)) throw fail("你已在群中");
                if ("1".equals(g.check)) throw fail("该群需要群主验证，请提交入群申请");
                addMembers(r.st, g, java.util.Collections.singletonList(me.id));
                return ok("msg", "加入成功", "data", json(r, g));
            }
            member(g, me);
            if (!owner && "1".equals(g.check)) throw fail("群主已开启入群验证，需群主同意");
            if (!owner && "0".equals(g.isInvite)) throw fail("群主已禁止群成员邀请");
            addMembers(r.st, g, invitees(r, me, uids));
            return ok("msg", "添加成功", "data", json(r, g));
        });
        s.route("chat/applyJoinChatGroup", r -> {
            User me = r.user();
            Group g = r.group(r.need("cgid", "请选择群"));
            JsonObject invite = inviteOf(r.p("message"));
            List<String> uids = ids(invite.has("OtherList") ? invite.get("OtherList").getAsString() : "");
            String info = invite.has("info") ? invite.get("info").getAsString() : "";
            if (uids.isEmpty()) uids.add(me.id);
            for (String id : uids) r.other(id);
            if (me.id.equals(g.owner) || "0".equals(g.check)) {
                if (!me.id.equals(g.owner) && !uids.contains(me.id)) member(g, me);
                addMembers(r.st, g, uids);
                return ok("msg", "已加入群聊", "data", String.join(",", uids), "code", "1");
            }
            Notice n = FriendApi.notice(r.st, "group", g.owner, me,
                    info.isEmpty() ? me.name + "申请加入群" + g.name : info);
            n.cgid = g.cgid;
            n.uids = String.join(",", uids);
            n.extra = r.p("message");
            return ok("msg", "申请已提交，等待群主审核", "data", n.id, "code", "0");
        });
        s.route("chat/exitUserList", r -> {
            User me = r.user();
            Group g = r.group(r.need("cgid", "请选择群"));
            owner(g, me);
            List<String> uids = ids(r.p("uids"));
            if (uids.isEmpty()) throw fail("请选择要移出的成员");
            removeMembers(r, g, uids);
            return ok("msg", "删除成功");
        });
        s.route("chat/setCheckJoin", r -> {
            User me = r.user();
            Group g = r.group(r.need("cgid", "请选择群"));
            owner(g, me);
            String check = r.p("check");
            if (!"0".equals(check) && !"1".equals(check)) throw fail("参数错误");
            g.check = check;
            return ok("msg", "设置成功", "check", check);
        });
        s.route("chat/publishNotify", r -> {
            User me = r.user();
            Group g = r.group(r.need("cgid", "请选择群"));
            owner(g, me);
            g.notify = r.p("notify");
            return ok("msg", "发布成功", "notify", g.notify);
        });
        s.route("chat/updateChatGroup", r -> {
            User me = r.user();
            Group g = r.group(r.need("cgid", "请选择群"));
            member(g, me);
            boolean owner = me.id.equals(g.owner);
            if (r.has("name")) g.name = r.need("name", "群名称不能为空");
            if (r.has("info") || r.has("icon") || r.has("maxNum") || r.has("isInvite")) {
                if (!owner) throw fail("只有群主可以修改");
                if (r.has("info")) g.info = r.p("info");
                if (r.has("icon")) g.icon = r.p("icon");
                if (r.has("maxNum")) g.maxNum = Math.max(g.members.size(), r.num("maxNum", g.maxNum));
                if (r.has("isInvite")) g.isInvite = "0".equals(r.p("isInvite")) ? "0" : "1";
            }
            return ok("msg", "修改成功", "data", json(r, g));
        });

        // city chat squares: one open group per district (or city)
        s.route("chat/square/getChatSquare", r -> {
            r.user();
            String area = r.p("districtId", "cityId");
            if (area.isEmpty()) throw fail("正在定位当前城市位置！");
            for (Group g : r.st.groups.values()) if (area.equals(g.districtId)) return ok("data", json(r, g));
            String areaName = areaName(r.st.areas, area);
            if (areaName == null) throw fail("未找到该地区");
            Group g = new Group();
            g.cgid = r.st.nextId();
            g.name = areaName + "聊天广场";
            g.owner = "";
            g.districtId = area;
            g.maxNum = 2000;
            r.st.groups.put(g.cgid, g);
            return ok("data", json(r, g));
        });
        s.route("chat/square/addChatSquare", r -> {
            User me = r.user();
            Group g = r.group(r.need("cgId", "请选择聊天广场"));
            if (g.districtId.isEmpty()) throw fail("该群不是聊天广场");
            if (!g.members.contains(me.id)) addMembers(r.st, g, java.util.Collections.singletonList(me.id));
            return ok("msg", "已加入", "data", json(r, g));
        });
    }

    static JsonObject json(Req r, Group g) {
        return obj("cgid", g.cgid, "name", g.name, "icon", g.icon, "uid", g.owner, "info", g.info, "notify", g.notify,
                "check", g.check, "isInvite", g.isInvite, "maxNum", g.maxNum, "count", g.members.size(),
                "districtId", g.districtId, "ctime", String.valueOf(g.ctime), "userInfos", r.users(g.members));
    }

    private static JsonObject groupList(Req r, boolean created) {
        User me = r.user();
        String uid = r.p("uid").isEmpty() ? me.id : r.p("uid");
        JsonArray out = new JsonArray();
        for (Group g : r.st.groups.values()) {
            boolean owns = uid.equals(g.owner);
            if (created ? owns : (!owns && g.members.contains(uid))) out.add(json(r, g));
        }
        return ok("data", out);
    }

    /** The invited users, each of whom must be the inviter's friend. */
    private static List<String> invitees(Req r, User me, List<String> uids) {
        List<String> out = new ArrayList<>();
        for (String id : uids) {
            if (id.equals(me.id)) continue;
            User u = r.other(id);
            Friend rel = me.friends.get(u.id);
            if (rel == null || rel.blocked) throw fail(u.name + "不是你的好友");
            out.add(u.id);
        }
        return out;
    }

    static void addMembers(State st, Group g, List<String> uids) {
        int fresh = 0;
        for (String id : uids) if (!g.members.contains(id)) fresh++;
        if (g.members.size() + fresh > g.maxNum) throw fail("群成员已满");
        for (String id : uids) if (!g.members.contains(id) && st.users.containsKey(id)) g.members.add(id);
    }

    private static void removeMembers(Req r, Group g, List<String> uids) {
        for (String id : uids) {
            if (id.equals(g.owner)) throw fail("不能移出群主");
            if (g.members.remove(id)) FriendApi.notice(r.st, "system", id, null, "你已被移出群" + g.name);
        }
    }

    private static void member(Group g, User me) {
        if (!g.members.contains(me.id)) throw fail("你不是该群成员");
    }

    private static void owner(Group g, User me) {
        if (!me.id.equals(g.owner)) throw fail("只有群主可以操作");
    }

    /** The invitation inside an applyJoinChatGroup message: {"type":"16","extra":"<invite JSON>"}. */
    private static JsonObject inviteOf(String message) {
        try {
            JsonObject m = JsonParser.parseString(message).getAsJsonObject();
            JsonElement extra = m.get("extra");
            if (extra == null) return m;
            return extra.isJsonObject() ? extra.getAsJsonObject() : JsonParser.parseString(extra.getAsString()).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String areaName(JsonArray areas, String id) {
        for (JsonElement e : areas) {
            JsonObject a = e.getAsJsonObject();
            if (id.equals(a.get("id").getAsString())) return a.get("name").getAsString();
            if (a.has("children")) {
                String n = areaName(a.getAsJsonArray("children"), id);
                if (n != null) return n;
            }
        }
        return null;
    }
}
