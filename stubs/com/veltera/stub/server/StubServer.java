// Server stand-in used in place of the app's own server (APIUrls): JDK HttpServer, in-memory state.
package com.veltera.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import javax.imageio.ImageIO;

public final class StubServer {

    // ---------------------------------------------------------------- model and shared state

    public static final class User {
        public String id, phone, password = "", payPassword = "", token = "";
        public String name = "", icon = "", info = "", interest = "", constellation = "", cover = "";
        public String number = "", idCard = "", weiId = "", qqId = "", aliId = "", riderType = "", sid = "", subType = "";
        public int sex = 1, vip = 0, age = 0, attestIdCard = 0;
        public long money, diamond, ctime;
        /** friend id -> relation; a blocked relation is this user's blacklist entry. */
        public final Map<String, Friend> friends = new LinkedHashMap<>();
        public final List<String> myPlugins = new ArrayList<>();
    }

    public static final class Friend {
        public String remark = "";
        public boolean blocked;
        public long ctime = System.currentTimeMillis();
    }

    public static final class Group {
        public String cgid, name, icon = "", owner, info = "", notify = "", check = "0", isInvite = "1";
        public String districtId = "";
        public int maxNum = 500;
        public long ctime = System.currentTimeMillis();
        public final List<String> members = new ArrayList<>();
    }

    /** kind: friend, group (join request), system. status 1 pending, 2 agreed, 3 refused, 0 plain info. */
    public static final class Notice {
        public String id, kind, to, from, title = "", info = "", status = "1", extStr = "", applayName = "";
        public String cgid = "", uids = "", extra = "";
        public long ctime = System.currentTimeMillis();
    }

    public static final class Envelope {
        public String id, from, cgid = "", toUid = "", getUid = "0", title = "";
        public int type, count;
        public long total, ctime = System.currentTimeMillis();
        public final List<Long> shares = new ArrayList<>();
        /** receiver id -> {share in cents, time} in grab order. */
        public final Map<String, long[]> grabs = new LinkedHashMap<>();
    }

    public static final class StoredFile {
        public String id, name, type, owner = "";
        public byte[] data;
        public long ctime = System.currentTimeMillis();
    }

    /** Receives push payloads for a user (set by the push socket when it is added). */
    public interface PushSink {
        void push(String uid, JsonObject payload);
    }

    public static final class State {
        private long seq = 100000;
        private long userSeq = 10000;
        public final Map<String, User> users = new LinkedHashMap<>();
        public final Map<String, String> tokens = new HashMap<>();
        public final Map<String, String> authCodes = new HashMap<>();
        public final Map<String, String> captchas = new HashMap<>();
        public final Map<String, Group> groups = new LinkedHashMap<>();
        public final List<Notice> notices = new ArrayList<>();
        public final Map<String, Envelope> envelopes = new LinkedHashMap<>();
        public final Map<String, StoredFile> files = new LinkedHashMap<>();
        public final Map<String, List<JsonObject>> pushes = new HashMap<>();
        public final List<JsonObject> versions = new ArrayList<>();
        public final Map<String, JsonObject> stsTokens = new HashMap<>();
        public String templateVersion = "", templateFile = "";
        // catalogue data the server is set up with (areas, interests, plugins, banners)
        public final JsonArray areas = new JsonArray();
        public final List<String> interests = new ArrayList<>();
        public final List<JsonObject> plugins = new ArrayList<>();
        public final List<JsonObject> banners = new ArrayList<>();
        public volatile PushSink pushSink;

        public synchronized String nextId() {
            return String.valueOf(++seq);
        }

        public synchronized String nextUserId() {
            return String.valueOf(++userSeq);
        }

        public User userByPhone(String phone) {
            for (User u : users.values()) if (u.phone.equals(phone)) return u;
            return null;
        }

        public User userByToken(String token) {
            String id = token == null ? null : tokens.get(token);
            return id == null ? null : users.get(id);
        }

        public void push(String uid, JsonObject payload) {
            List<JsonObject> q = pushes.get(uid);
            if (q == null) pushes.put(uid, q = new ArrayList<>());
            q.add(payload);
            PushSink sink = pushSink;
            if (sink != null) sink.push(uid, payload);
        }

        public String storeFile(String name, String type, byte[] data, String owner) {
            StoredFile f = new StoredFile();
            f.id = nextId();
            f.name = name == null ? "" : name;
            f.type = type == null || type.isEmpty() ? guessType(f.name) : type;
            f.data = data;
            f.owner = owner == null ? "" : owner;
            files.put(f.id, f);
            return f.id;
        }
    }

    // ---------------------------------------------------------------- request plumbing

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A refusal answered as {"success":false,"msg":...} (plus "code" when set). */
    public static final class Fail extends RuntimeException {
        final int code;

        Fail(String msg, int code) {
            super(msg);
            this.code = code;
        }
    }

    public static Fail fail(String msg) {
        return new Fail(msg, 0);
    }

    public static final class Bytes {
        final byte[] data;
        final String type;

        Bytes(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    public static final class Part {
        public String filename, type;
        public byte[] data;
    }

    public static final class Req {
        public final String method, path, base;
        public final State st;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Part> files = new LinkedHashMap<>();
        private User viewer;
        private boolean viewerKnown;

        Req(String method, String path, String base, State st) {
            this.method = method;
            this.path = path;
            this.base = base;
            this.st = st;
        }

        public boolean has(String k) {
            return params.containsKey(k);
        }

        /** The value of the first key present with a non-blank value, trimmed; "" when none. */
        public String p(String... keys) {
            for (String k : keys) {
                String v = params.get(k);
                if (v != null && !v.trim().isEmpty() && !"null".equals(v)) return v.trim();
            }
            return "";
        }

        public String need(String key, String msg) {
            String v = p(key);
            if (v.isEmpty()) throw fail(msg);
            return v;
        }

        public int num(String key, int def) {
            try {
                return Integer.parseInt(p(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        void viewerReset() {
            viewerKnown = false;
        }

        /** The caller named by "token", or null. */
        public User viewer() {
            if (!viewerKnown) {
                viewer = st.userByToken(p("token"));
                viewerKnown = true;
            }
            return viewer;
        }

        /** The caller named by "token"; a missing or unknown token is refused. */
        public User user() {
            User u = viewer();
            if (u == null) throw fail("登录已失效，请重新登录");
            return u;
        }

        public User other(String id) {
            User u = st.users.get(id);
            if (u == null) throw fail("用户不存在");
            return u;
        }

        public Group group(String cgid) {
            Group g = st.groups.get(cgid);
            if (g == null) throw fail("群不存在");
            return g;
        }

        public String fileUrl(String id) {
            return base + "storage/file/" + id;
        }

        /** The user object the app reads (UserInfo keys); token only for the user himself. */
        public JsonObject json(User u) {
            User me = viewer();
            JsonObject o = new JsonObject();
            o.addProperty("id", u.id);
            o.addProperty("token", me == u ? u.token : "");
            o.addProperty("phone", u.phone);
            o.addProperty("name", u.name);
            o.addProperty("icon", u.icon);
            o.addProperty("info", u.info);
            o.addProperty("interest", u.interest);
            o.addProperty("sex", u.sex);
            o.addProperty("vip", u.vip);
            o.addProperty("age", u.age);
            o.addProperty("constellation", u.constellation);
            o.addProperty("cover", u.cover);
            Friend rel = me == null ? null : me.friends.get(u.id);
            o.addProperty("isFriends", rel != null && !rel.blocked ? 1 : 0);
            o.addProperty("remark", rel == null ? "" : rel.remark);
            o.addProperty("number", u.number);
            o.addProperty("diamond", String.valueOf(u.diamond));
            o.addProperty("attestIdCard", u.attestIdCard);
            o.addProperty("idCard", u.idCard);
            o.addProperty("money", yuan(u.money));
            o.addProperty("weiId", u.weiId);
            o.addProperty("qqId", u.qqId);
            o.addProperty("aliId", u.aliId);
            o.addProperty("riderType", u.riderType);
            o.addProperty("sid", u.sid);
            o.addProperty("subType", u.subType);
            o.addProperty("ctime", String.valueOf(u.ctime));
            o.addProperty("uploadImgUrl", base + "storage/handle");
            return o;
        }

        public JsonArray users(Iterable<String> ids) {
            JsonArray a = new JsonArray();
            for (String id : ids) {
                User u = st.users.get(id);
                if (u != null) a.add(json(u));
            }
            return a;
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    static final Gson GSON = new Gson();

    /** {"success":true} plus the given key/value pairs. */
    public static JsonObject ok(Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return put(o, kv);
    }

    public static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** One page of a newest-first list: cursor is the offset, nextCursor the next offset. */
    public static JsonObject page(List<JsonObject> all, Req r, String listKey, int defSize) {
        int size = Math.max(1, r.num("size", defSize));
        int from = Math.max(0, r.num("cursor", 0));
        JsonArray a = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) a.add(all.get(i));
        boolean more = from + size < all.size();
        return ok(listKey, a, "hasnext", more, "nextCursor", String.valueOf(more ? from + size : from + a.size()));
    }

    public static String yuan(long cents) {
        return (cents < 0 ? "-" : "") + String.format("%d.%02d", Math.abs(cents) / 100, Math.abs(cents) % 100);
    }

    /** Parses a money text such as "12.5" into cents; -1 when it is not a positive amount. */
    public static long cents(String s) {
        try {
            long c = new java.math.BigDecimal(s.trim()).movePointRight(2).setScale(0, java.math.RoundingMode.DOWN).longValueExact();
            return c > 0 ? c : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public static List<String> ids(String csv) {
        List<String> out = new ArrayList<>();
        for (String s : csv.split(",")) {
            s = s.trim();
            if (!s.isEmpty() && !"null".equals(s) && !out.contains(s)) out.add(s);
        }
        return out;
    }

    static final Random RANDOM = new SecureRandom();

    static String randomDigits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(RANDOM.nextInt(10));
        return b.toString();
    }

    static String randomHex(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(Integer.toHexString(RANDOM.nextInt(16)));
        return b.toString();
    }

    static String guessType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    /** A PNG with the text drawn on a light background (captcha images, plugin icons, banners). */
    static byte[] png(String text, int w, int h, boolean noise) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, w, h);
        Random rnd = new Random(text.hashCode());
        if (noise) {
            for (int i = 0; i < 8; i++) {
                g.setColor(new Color(rnd.nextInt(200), rnd.nextInt(200), rnd.nextInt(200)));
                g.drawLine(rnd.nextInt(w), rnd.nextInt(h), rnd.nextInt(w), rnd.nextInt(h));
            }
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h * 2 / 3));
        int step = w / (text.length() + 1);
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(20 + rnd.nextInt(120), 20 + rnd.nextInt(120), 20 + rnd.nextInt(120)));
            g.drawString(String.valueOf(text.charAt(i)), step / 2 + i * step, h * 3 / 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- server

    private static StubServer instance;

    public final State state = new State();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private final PushSocketServer push;
    private final ImSocketServer im;
    private final ExecutorService pool;
    public final String baseUrl;

    private StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        AccountApi.register(this);
        FriendApi.register(this);
        GroupApi.register(this);
        WalletApi.register(this);
        MiscApi.register(this);
        final State st = state;
        push = new PushSocketServer(port == 0 ? 0 : port + 1);
        im = new ImSocketServer(port == 0 ? 0 : port + 2, new ImSocketServer.Directory() {
            public boolean checkToken(String uid, String token) {
                synchronized (st) {
                    User u = st.userByToken(token);
                    return u != null && u.id.equals(uid);
                }
            }

            public List<String> groupMembers(String cgid) {
                synchronized (st) {
                    Group g = st.groups.get(cgid);
                    return g == null ? null : new ArrayList<>(g.members);
                }
            }
        });
        push.start();
        im.start();
        st.pushSink = push::push;
    }

    /** Points the app (system properties) at this server and its two sockets. */
    private void publish() {
        System.setProperty("veltera.server.url", baseUrl);
        System.setProperty("veltera.wechat.url", baseUrl);
        System.setProperty("veltera.push.host", "127.0.0.1");
        System.setProperty("veltera.push.port", String.valueOf(push.getPort()));
        System.setProperty("veltera.im.host", "127.0.0.1");
        System.setProperty("veltera.im.port", String.valueOf(im.getPort()));
    }

    /** Registers a route; "GET path" takes only GET, a bare path any method. */
    void route(String path, Handler h) {
        routes.put(path, h);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            // the raw request target: URI would read "//user/attest" as host "user" and path "/attest"
            String raw = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", "");
            String query = null;
            int q = raw.indexOf('?');
            if (q >= 0) {
                query = raw.substring(q + 1);
                raw = raw.substring(0, q);
            }
            String path = URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8").replaceAll("/+", "/").replaceAll("^/|/$", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(ex.getRequestMethod(), path, host == null ? baseUrl : "http://" + host + "/", state);
            parseForm(query, r.params);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            ct = ct == null ? "" : ct;
            if (ct.startsWith("multipart/form-data")) {
                parseMultipart(body, ct, r);
            } else if (ct.contains("json") && body.length > 0) {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                        JsonElement v = en.getValue();
                        r.params.put(en.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? "" : v.toString());
                    }
                }
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            }
            Handler h = routes.get(r.method + " " + path);
            if (h == null) h = routes.get(path);
            if (h == null && path.startsWith("storage/file/")) h = routes.get(r.method + " storage/file/");
            if (h == null) {
                send(ex, 404, "application/json; charset=utf-8",
                        obj("success", false, "msg", "接口不存在: " + path).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out;
            try {
                synchronized (state) {
                    out = h.handle(r);
                }
            } catch (Fail f) {
                JsonObject o = obj("success", false, "msg", f.getMessage());
                if (f.code != 0) o.addProperty("code", f.code);
                out = o;
            }
            if (out instanceof Bytes) {
                send(ex, 200, ((Bytes) out).type, ((Bytes) out).data);
            } else if (out == null) {
                send(ex, 404, "application/json; charset=utf-8",
                        obj("success", false, "msg", "文件不存在").toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    obj("success", false, "msg", "服务器错误").toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static void parseMultipart(byte[] body, String ct, Req r) {
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary line
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = headerParam(head, "name");
            String filename = headerParam(head, "filename");
            if (filename != null) {
                Part p = new Part();
                p.filename = filename;
                p.data = data;
                p.type = "";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) p.type = line.substring(13).trim();
                }
                r.files.put(name == null ? "file" : name, p);
            } else if (name != null) {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- start, stop, test hooks

    /** Starts the server once on a free port of 127.0.0.1 and points "veltera.server.url" at it. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // started from a daemon thread so the dispatcher thread is a daemon and tests can end
            final HttpServer h = instance.http;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    h.start();
                }
            });
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        instance.publish();
        return instance;
    }

    public static synchronized StubServer get() {
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance.push.stop();
            instance.im.stop();
            instance.pool.shutdownNow();
            instance = null;
        }
    }

    private static State st() {
        if (instance == null) throw new IllegalStateException("StubServer not started");
        return instance.state;
    }

    /** The last SMS code handed out for this phone (null if none is pending). */
    public static String authCode(String phone) {
        synchronized (st()) {
            return st().authCodes.get(phone);
        }
    }

    /** The text of the last captcha image drawn for this phone. */
    public static String captcha(String phone) {
        synchronized (st()) {
            return st().captchas.get(phone);
        }
    }

    /** A snapshot of a user as the server keeps it (user keys plus password, payPassword, friends, blacklist). */
    public static JsonObject userByPhone(String phone) {
        synchronized (st()) {
            User u = st().userByPhone(phone);
            return u == null ? null : snapshot(u);
        }
    }

    public static JsonObject user(String id) {
        synchronized (st()) {
            User u = st().users.get(id);
            return u == null ? null : snapshot(u);
        }
    }

    private static JsonObject snapshot(User u) {
        Req r = new Req("GET", "", instance.baseUrl, st());
        r.params.put("token", u.token);
        JsonObject o = r.json(u);
        o.addProperty("password", u.password);
        o.addProperty("payPassword", u.payPassword);
        JsonArray friends = new JsonArray(), black = new JsonArray();
        for (Map.Entry<String, Friend> e : u.friends.entrySet()) (e.getValue().blocked ? black : friends).add(e.getKey());
        o.add("friends", friends);
        o.add("blacklist", black);
        return o;
    }

    /** Every notice addressed to the user, newest first. */
    public static JsonArray noticesOf(String uid) {
        synchronized (st()) {
            Req r = new Req("GET", "", instance.baseUrl, st());
            JsonArray a = new JsonArray();
            for (JsonObject n : FriendApi.noticeList(r, uid, null)) a.add(n);
            return a;
        }
    }

    public static JsonObject group(String cgid) {
        synchronized (st()) {
            Group g = st().groups.get(cgid);
            return g == null ? null : GroupApi.json(new Req("GET", "", instance.baseUrl, st()), g);
        }
    }

    public static JsonObject envelope(String id) {
        synchronized (st()) {
            Envelope e = st().envelopes.get(id);
            return e == null ? null : WalletApi.json(new Req("GET", "", instance.baseUrl, st()), e);
        }
    }

    /** The bytes stored under a file id or its storage/file URL. */
    public static byte[] file(String idOrUrl) {
        synchronized (st()) {
            String id = idOrUrl.substring(idOrUrl.lastIndexOf('/') + 1).replaceAll("\\..*$", "");
            StoredFile f = st().files.get(id);
            return f == null ? null : f.data.clone();
        }
    }

    /** Whether the user has a logged-in IM socket connection. */
    public static boolean imOnline(String uid) {
        return instance.im.isOnline(uid);
    }

    /** The server sends the user's IM connection a notice (see ImSocketServer.sendNotice); the message, or null when he is offline. */
    public static JsonObject sendNotice(String uid, String text, JsonObject card) {
        return instance.im.sendNotice(uid, text, card);
    }

    /** Whether the user has a registered push socket connection. */
    public static boolean pushOnline(String uid) {
        return instance.push.isOnline(uid);
    }

    /** How many heartbeats of the user the push socket answered. */
    public static int pushHeartbeats(String uid) {
        return instance.push.heartbeats(uid);
    }

    /** Push payloads queued for the user (what the push socket will deliver). */
    public static List<JsonObject> pushesFor(String uid) {
        synchronized (st()) {
            List<JsonObject> q = st().pushes.get(uid);
            return q == null ? Collections.<JsonObject>emptyList() : new ArrayList<>(q);
        }
    }

    /** Publishes an app version answered by version/getNewVersionList (type "1" = Android). */
    public static void publishVersion(String type, String versionNumber, int must, String url, String info) {
        synchronized (st()) {
            st().versions.add(obj("type", type, "versionNumber", versionNumber, "must", must, "url", url,
                    "name", versionNumber, "info", info));
        }
    }

    /** Publishes an H5 template zip answered by GET user/register. */
    public static void publishTemplate(String version, byte[] zip) {
        synchronized (st()) {
            st().templateFile = st().storeFile("template.zip", "application/zip", zip, "");
            st().templateVersion = version;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        synchronized (StubServer.class) {
            instance = new StubServer(port);
            instance.http.start();
        }
        instance.publish();
        System.out.println(instance.baseUrl + " push 127.0.0.1:" + instance.push.getPort() + " im 127.0.0.1:" + instance.im.getPort());
        // the HTTP dispatcher thread is not a daemon, so the process keeps serving
    }
}
