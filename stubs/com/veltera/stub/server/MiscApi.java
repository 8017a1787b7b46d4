// Server stand-in used in place of the app's own server: storage, areas, interests, plugins, versions, templates.
package com.veltera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import static com.veltera.stub.server.StubServer.fail;
import static com.veltera.stub.server.StubServer.obj;
import static com.veltera.stub.server.StubServer.ok;

import com.veltera.stub.server.StubServer.Bytes;
import com.veltera.stub.server.StubServer.Part;
import com.veltera.stub.server.StubServer.Req;
import com.veltera.stub.server.StubServer.State;
import com.veltera.stub.server.StubServer.StoredFile;
import com.veltera.stub.server.StubServer.User;

final class MiscApi {
    private MiscApi() {
    }

    static void register(StubServer s) {
        seed(s.state);

        // uploads: multipart part "file"; the bytes are served back at the returned URL
        s.route("storage/handle", r -> {
            Part p = r.files.get("file");
            if (p == null && !r.files.isEmpty()) p = r.files.values().iterator().next();
            if (p == null || p.data.length == 0) throw fail("请选择要上传的文件");
            User owner = r.viewer();
            String id = r.st.storeFile(p.filename, p.type, p.data, owner == null ? "" : owner.id);
            return ok("ok", r.fileUrl(id));
        });
        s.route("GET storage/file/", r -> {
            String name = r.path.substring("storage/file/".length());
            StoredFile f = r.st.files.get(name.replaceAll("\\..*$", ""));
            return f == null ? null : new Bytes(f.data, f.type);
        });
        s.route("storage/createSecurityToken", r -> {
            User u = r.st.users.get(r.p("session"));
            if (u == null) throw fail("登录已失效，请重新登录");
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            JsonObject data = obj("AccessKeyId", "STS." + StubServer.randomHex(16), "AccessKeySecret", StubServer.randomHex(30),
                    "SecurityToken", StubServer.randomHex(64), "Expiration", iso.format(new Date(System.currentTimeMillis() + 3600000L)),
                    "returnUrl", r.base + "storage/file/");
            r.st.stsTokens.put(data.get("AccessKeyId").getAsString(), obj("uid", u.id, "data", data));
            return ok("data", data);
        });
        s.route("storage/videoDownloadUrl", r -> {
            String id = r.p("videoId", "vid", "id").replaceAll("\\..*$", "");
            StoredFile f = r.st.files.get(id);
            if (f == null) throw fail("视频不存在");
            String url = r.fileUrl(f.id) + ".mp4";
            return ok("url", url, "data", obj("url", url, "videoId", f.id));
        });

        s.route("area/getAllAreaList", r -> ok("data", r.st.areas));
        s.route("chat/interest/getAllList", r -> {
            r.user();
            JsonArray a = new JsonArray();
            for (String name : r.st.interests) a.add(obj("name", name));
            return ok("data", a);
        });

        s.route("plugins/getPluginsListByHome", r -> {
            User u = r.p("uid").isEmpty() ? r.user() : r.other(r.p("uid"));
            String area = r.p("areaName");
            JsonArray home = new JsonArray(), mine = new JsonArray(), banners = new JsonArray();
            for (JsonObject p : r.st.plugins) {
                String only = p.get("areaName").getAsString();
                if (only.isEmpty() || only.equals(area)) home.add(plugin(r, p));
            }
            for (String id : u.myPlugins) mine.add(plugin(r, find(r.st, id)));
            for (JsonObject b : r.st.banners) {
                banners.add(obj("image", r.fileUrl(b.get("image").getAsString()), "url", b.get("url").getAsString()));
            }
            return ok("homePluginss", home, "myPluginss", mine, "banners", banners);
        });
        s.route("plugins/getPluginsInfo", r -> {
            User u = r.user();
            JsonObject p = find(r.st, r.need("pid", "请选择应用"));
            u.myPlugins.remove(p.get("id").getAsString());
            u.myPlugins.add(0, p.get("id").getAsString());
            while (u.myPlugins.size() > 8) u.myPlugins.remove(8);
            return ok("data", plugin(r, p));
        });

        s.route("version/getNewVersionList", r -> {
            String type = r.p("type").isEmpty() ? "1" : r.p("type");
            JsonObject latest = null;
            for (JsonObject v : r.st.versions) {
                if (type.equals(v.get("type").getAsString()) && (latest == null
                        || higher(v.get("versionNumber").getAsString(), latest.get("versionNumber").getAsString()))) {
                    latest = v;
                }
            }
            if (latest == null || !higher(latest.get("versionNumber").getAsString(), r.p("versionNumber"))) {
                throw fail("已是最新版本");
            }
            return ok("data", latest);
        });
        // the H5 template is asked for with GET on the register path
        s.route("GET user/register", r -> obj("version", r.st.templateVersion,
                "url", r.st.templateFile.isEmpty() ? "" : r.fileUrl(r.st.templateFile)));
    }

    private static JsonObject find(State st, String id) {
        for (JsonObject p : st.plugins) if (p.get("id").getAsString().equals(id)) return p;
        throw fail("应用不存在");
    }

    private static JsonObject plugin(Req r, JsonObject p) {
        return obj("id", p.get("id").getAsString(), "name", p.get("name").getAsString(),
                "icon", r.fileUrl(p.get("icon").getAsString()), "address", p.get("address").getAsString());
    }

    /** True when version a is higher than b, comparing the numbers between the dots. */
    static boolean higher(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    /** The catalogue data the server starts with: areas, interests, home plugins, banners. */
    private static void seed(State st) {
        String[][] tree = {
                {"110000", "北京市", "110100", "北京市", "110101", "东城区", "110102", "西城区", "110105", "朝阳区", "110108", "海淀区"},
                {"310000", "上海市", "310100", "上海市", "310101", "黄浦区", "310104", "徐汇区", "310115", "浦东新区"},
                {"440000", "广东省", "440100", "广州市", "440104", "越秀区", "440106", "天河区"},
                {"440000", "广东省", "440300", "深圳市", "440304", "福田区", "440305", "南山区"},
                {"330000", "浙江省", "330100", "杭州市", "330102", "上城区", "330106", "西湖区"},
        };
        for (String[] row : tree) {
            JsonObject prov = null;
            for (Iterator<com.google.gson.JsonElement> it = st.areas.iterator(); it.hasNext(); ) {
                JsonObject p = it.next().getAsJsonObject();
                if (p.get("id").getAsString().equals(row[0])) prov = p;
            }
            if (prov == null) {
                prov = obj("id", row[0], "name", row[1], "parentId", "0", "children", new JsonArray());
                st.areas.add(prov);
            }
            JsonArray districts = new JsonArray();
            for (int i = 4; i + 1 < row.length; i += 2) {
                districts.add(obj("id", row[i], "name", row[i + 1], "parentId", row[2]));
            }
            prov.getAsJsonArray("children").add(obj("id", row[2], "name", row[3], "parentId", row[0], "children", districts));
        }
        for (String i : new String[]{"旅游", "美食", "电影", "音乐", "运动", "读书", "摄影", "游戏", "宠物", "购物"}) {
            st.interests.add(i);
        }
        String h5 = "file:///android_asset/widget/html/";
        String[][] plugins = {
                {"实惠生活", h5 + "substantialLife/substantial.html"},
                {"小广场", h5 + "smallPlayground/s_playground.html"},
                {"我的钱包", h5 + "mine/my_wallet.html"},
                {"会员中心", h5 + "mine/attestVip.html"},
                {"客服中心", h5 + "mine/kefuzhongxin.html"},
                {"意见反馈", h5 + "mine/yijianfankui.html"},
        };
        for (String[] p : plugins) {
            String icon = st.storeFile(p[0] + ".png", "image/png", StubServer.png(p[0].substring(0, 2), 96, 96, false), "");
            st.plugins.add(obj("id", st.nextId(), "name", p[0], "icon", icon, "address", p[1], "areaName", ""));
        }
        for (int i = 0; i < 2; i++) {
            String[] p = plugins[i == 0 ? 0 : 3];
            String image = st.storeFile("banner" + i + ".png", "image/png", StubServer.png(p[0], 360, 120, false), "");
            st.banners.add(obj("image", image, "url", p[1]));
        }
    }
}
