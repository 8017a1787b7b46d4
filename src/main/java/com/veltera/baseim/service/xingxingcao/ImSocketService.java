/*
 * Keeps one background connection to the IM server for the cached signed-in user. onStartCommand
 * starts a Connection thread that connects, sends a login frame and then reads length-prefixed
 * JSON frames until it is closed, reconnecting after each failure. Received chat messages are
 * marked unread and saved through IMChatManager, which broadcasts them to the UI. Outgoing
 * messages arrive as local broadcasts and are written by a single sender thread, so the main
 * thread never writes to the socket. The connection field is replaced on account change, and each
 * Connection's own lock guards its socket and stream, which the reader thread, the sender thread
 * and close() all touch.
 */
package com.veltera.baseim.service.xingxingcao;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.activity.ApplyHintActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IM长连接: 以缓存的用户 (user_info) 登录IM服务器, 发送本地广播 "send_chatmessage" 中的消息,
 * 收到的消息保存为未读并由 IMChatManager 广播
 * 数据帧: 4字节大端长度 + UTF-8 JSON
 * 客户端: {"type":"login","uid","token"} / {"type":"message","message":{ChatMessage}}
 * 服务器: {"type":"login","success"} / {"type":"message","message":{ChatMessage}} / {"type":"logout_other"}
 */
public class ImSocketService extends Service {
    private static final String TAG = "ImSocketService";

    //IM服务器IP Socket端口
    private static final String HOST = System.getProperty("veltera.im.host", "push.example");
    /**
     * Both endpoints can be overridden through JVM system properties; otherwise the defaults
     * apply.
     */
    private static final int PORT = Integer.getInteger("veltera.im.port", 30013);

    //重连间隔
    private static final long RECONNECT_RATE = 3000;
    /**
     * Milliseconds allowed for the TCP connect before it fails and the reconnect wait begins.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private LocalBroadcastManager localBroadcastManager;
    private ChatMessageReceiver chatMessageReceiver;
    //消息在这个线程写出, 不占用主线程
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is read on the sender and reader threads and replaced on the main
     * thread; it is null before the first start and after onDestroy.
     */
    private volatile Connection connection;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate: ");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        chatMessageReceiver = new ChatMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("send_chatmessage");
        // Registered once per service instance and unregistered in onDestroy.
        localBroadcastManager.registerReceiver(chatMessageReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every startService call, so for the same user it must leave the running
        // connection alone.
        UserInfo userinfo = (UserInfo) MsgCache.get(getApplication()).getAsObject("user_info");
        if (CommonUtil.isBlank(userinfo) || CommonUtil.isBlank(userinfo.getToken())) {
            LogUtil.d(TAG, "onStartCommand: 没有登录用户");
            stopSelf();
            return START_NOT_STICKY;
        }
        Connection old = connection;
        // 同一用户已在连接中则保留; 切换账号时关闭旧连接
        if (old != null && old.uid.equals(userinfo.getId()) && old.token.equals(userinfo.getToken())) {
            return START_STICKY;
        }
        if (old != null) {
            old.close();
        }
        // Published before start, so a stopOnMain coming from this connection sees itself as
        // current.
        connection = new Connection(userinfo.getId(), userinfo.getToken());
        connection.start();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy: ");
        localBroadcastManager.unregisterReceiver(chatMessageReceiver);
        Connection old = connection;
        // Cleared before closing, so a stopOnMain already posted by the old connection finds it is
        // no longer current and skips stopSelf.
        connection = null;
        if (old != null) {
            old.close();
        }
        // Shut down only after the receiver is unregistered, so no new send task reaches a
        // shut-down executor; tasks already queued still run, find connection null and only log.
        sender.shutdown();
    }

    /**
     * Prefixes the UTF-8 body with its byte length as a 4-byte big-endian int, the layout the
     * readInt in the reader loop expects. Example: a 300-byte body gives the header bytes 00 00 01
     * 2C.
     */
    static byte[] frame(JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes("UTF-8");
        byte[] out = new byte[body.length + 4];
        out[0] = (byte) (body.length >>> 24);
        out[1] = (byte) (body.length >>> 16);
        out[2] = (byte) (body.length >>> 8);
        out[3] = (byte) body.length;
        System.arraycopy(body, 0, out, 4, body.length);
        return out;
    }

    /**
     * 一个用户的连接线程: 连接, 登录, 读取服务器数据帧; 断开后每隔 RECONNECT_RATE 重连, 直到 close()
     */
    private class Connection extends Thread {
        /**
         * uid and token are compared in onStartCommand to decide whether this connection can be
         * kept.
         */
        final String uid;
        final String token;
        /**
         * Set by close() on another thread or by receive(); volatile so both loops see it
         * promptly.
         */
        private volatile boolean closed;
        private Socket socket;
        private DataOutputStream dos;

        Connection(String uid, String token) {
            super("ImSocket");
            this.uid = uid;
            this.token = token;
        }

        @Override
        public void run() {
            while (!closed) {
                Socket s = new Socket();
                // The socket is published under the lock and closed is checked again there.
                // close() sets closed before taking the same lock in closeSocket, so either it
                // closes this socket or this check sees closed and returns without connecting.
                synchronized (this) {
                    if (closed) {
                        return;
                    }
                    socket = s;
                }
                try {
                    LogUtil.d(TAG, "connect: " + HOST + " " + PORT + " " + uid);
                    s.connect(new InetSocketAddress(HOST, PORT), CONNECT_TIMEOUT);
                    // dos is set under the lock that send() and closeSocket also take; until it is
                    // set, send() returns false.
                    synchronized (this) {
                        dos = new DataOutputStream(s.getOutputStream());
                    }
                    JSONObject login = new JSONObject();
                    login.put("type", "login");
                    login.put("uid", uid);
                    login.put("token", token);
                    // The login frame goes out before any read; the server's reply comes back as
                    // an ordinary frame handled by receive.
                    send(login);
                    DataInputStream dis = new DataInputStream(s.getInputStream());
                    while (!closed) {
                        int length = dis.readInt();
                        // Negative lengths or lengths over 5 MiB (0x500000 bytes) are rejected
                        // before allocating; this ends the connection and leads to a reconnect.
                        if (length < 0 || length > 0x500000) {
                            throw new IOException("bad frame length " + length);
                        }
                        byte[] body = new byte[length];
                        dis.readFully(body);
                        receive(new JSONObject(new String(body, "UTF-8")));
                    }
                } catch (IOException | JSONException e) {
                    LogUtil.d(TAG, "run: e " + e.getMessage());
                } finally {
                    closeSocket();
                }
                // After close() the sleep is skipped; if close() comes during the sleep,
                // interrupt() wakes it and the thread exits.
                if (!closed) {
                    try {
                        Thread.sleep(RECONNECT_RATE);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }

        private void receive(JSONObject json) throws JSONException {
            LogUtil.d(TAG, "receive: " + json);
            // getString throws on a frame without a type, which drops the connection and leads to
            // a reconnect.
            String type = json.getString("type");
            if (type.equals("login")) {
                if (json.optBoolean("success")) {
                    LogUtil.d(TAG, "receive: 登录成功");
                } else {
                    LogUtil.d(TAG, "receive: 登录失败 " + json.optString("msg"));
                    // A failed login ends this connection for good: both loops exit and the
                    // service stops instead of retrying the same token.
                    closed = true;
                    stopOnMain(null);
                }
            } else if (type.equals("message")) {
                ChatMessage cm = ChatMessage.fromJson(json.getJSONObject("message"));
                // master is always the logged-in uid, and msgState "unread" makes SaveChatMessage
                // raise the unread count.
                cm.setMaster(uid);
                cm.setMsgState("unread");
                IMChatManager.getInstance(getApplicationContext()).SaveChatMessage(cm);
            } else if (type.equals("logout_other")) {
                //账号在其他设备登录: 本机退出登录, 提示页面的按钮回到登录界面
                closed = true;
                // The cached user is removed before the activity starts, so a later onStartCommand
                // finds no user and stops the service.
                MsgCache.get(getApplicationContext()).remove("user_info");
                Intent intent = new Intent(getApplicationContext(), ApplyHintActivity.class);
                intent.putExtra("type", "logout");
                // Starting an activity from a service context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                stopOnMain(intent);
            }
        }

        /**
         * 在主线程打开提示页面 (可为空) 并停止服务
         */
        private void stopOnMain(final Intent intent) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (intent != null) {
                        startActivity(intent);
                    }
                    // Only the current connection may stop the service; a replaced connection
                    // posting late must not stop its successor.
                    if (connection == Connection.this) {
                        stopSelf();
                    }
                }
            });
        }

        /**
         * Called from the reader thread for the login frame and from the sender thread for
         * messages; the lock serializes their writes so frames never interleave. Returns false
         * when not connected or when the write fails.
         */
        boolean send(JSONObject json) {
            try {
                // Framing is done outside the lock, so the locked section holds only the write.
                byte[] data = frame(json);
                synchronized (this) {
                    if (dos == null) {
                        return false;
                    }
                    dos.write(data);
                    dos.flush();
                }
                return true;
            } catch (IOException e) {
                LogUtil.d(TAG, "send: e " + e.getMessage());
                return false;
            }
        }

        private synchronized void closeSocket() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            socket = null;
            dos = null;
        }

        /**
         * The order matters: closed is set first so the loops stop, interrupt wakes a reconnect
         * sleep, and closing the socket makes a pending connect or read fail at once.
         */
        void close() {
            closed = true;
            interrupt();
            closeSocket();
        }
    }

    private class ChatMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread; the cast relies on the extra being a ChatMessage, as
            // sendNoticeBroadcast puts it.
            final ChatMessage cm = (ChatMessage) intent.getSerializableExtra("ChatMessage");
            if (cm == null) {
                return;
            }
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    // The connection is read when the task runs, not when it was queued, so a
                    // message queued before an account switch goes out on the new connection.
                    Connection current = connection;
                    boolean sent = false;
                    try {
                        JSONObject json = new JSONObject();
                        json.put("type", "message");
                        json.put("message", cm.toJson());
                        sent = current != null && current.send(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A message that could not be sent is only logged; nothing here retries it.
                    LogUtil.d(TAG, "send_chatmessage: " + (sent ? "已发送 " : "未连接, 未发送 ") + cm.getClientId());
                }
            });
        }
    }
}
