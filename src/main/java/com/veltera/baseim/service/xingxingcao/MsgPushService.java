/*
 * Keeps a long-lived push socket open for the cached user, turns incoming server frames into
 * system notifications, and closes the session on logout. startMsgPushService or
 * stopMsgPushService start the service, and onStartCommand then picks one of two paths on a new
 * thread. The connect path sends a register frame, starts a reader thread (doThread → ReceiveMsg)
 * and chains heartbeats every 3 s through mHandler → HeartBeatThread → sendMsg(2). The logout path
 * sends the logout frame and stops the service. Every failure path posts CONNECT_SERVIE_ACTION to
 * handler, which reruns connect until onDestroy clears master. Type-4 frames feed ConnectResponse,
 * which notifies and may save friend notices.
 */
package com.veltera.baseim.service.xingxingcao;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.veltera.baseim.BaseApplication;
import com.veltera.baseim.R;
import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.MessageEntity;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.socket.PushSocketThread;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ContentUtils;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.ToastUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * On API 26+ it runs as a foreground service, because both static starters use
 * startForegroundService there.
 */
public class MsgPushService extends Service {
    /**
     * Passed to CommonUtil.isWorked in startMsgPushService; only a false result lets the start go
     * ahead.
     */
    public static final String IM_SERVICE_PACKAGE = "com.veltera.baseim.service.xingxingcao.MsgPushService";
    private static final String TAG = "com.veltera.baseim.service.xingxingcao.MsgPushService";

    //心跳间隔时长
    private static final long HEART_BEAT_RATE = 3000;
    //服务器IP Socket端口
    private static String HOST = System.getProperty("veltera.push.host", "push.example");

    /**
     * Kept as a String because SocketStart takes the port in that form; a system property
     * overrides the default.
     */
    public static final String PORT = System.getProperty("veltera.push.port", "30012");

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered in onCreate for the "send_chatmessage" action and unregistered in onDestroy.
     */
    public MsgPushReceiver pushReceiver;

    /**
     * User id taken from the cached "user_info" and written into every register, heartbeat and
     * logout frame. onDestroy sets it to null, and handler checks for that to stop reconnecting.
     */
    private String master;

    /**
     * Shared PushSocketThread instance. It is null until connect or logout runs, and sendMsg
     * returns false while it is null.
     */
    private PushSocketThread socket;

    /**
     * Fetched again from the socket on every sendMsg, so it always belongs to the current
     * connection.
     */
    private DataOutputStream dos = null;

    /**
     * Reader thread started by connect; it runs doThread until ReceiveMsg leaves its loop.
     */
    private Thread thread = null;

    /**
     * Message code that handler turns into a fresh connect attempt.
     */
    public static final int CONNECT_SERVIE_ACTION = 100;
    public static final int HEART_BEAT_ACTION = 200;

    /**
     * Does nothing when the service is already running or no user is cached, so calling it
     * repeatedly is harmless.
     */
    public static void startMsgPushService(Context context) {
        LogUtil.d(TAG, "startImService: ");
        if (!CommonUtil.isWorked(context, IM_SERVICE_PACKAGE)) {
            UserInfo userinfo = (UserInfo) MsgCache.get(context).getAsObject("user_info");
            if (!CommonUtil.isBlank(userinfo)) {
                Intent intent = new Intent(context, MsgPushService.class);
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(intent);
                }else {
                    context.startService(intent);
                }
            }
        }
    }

    /**
     * Logout travels as a start command carrying the "logout" extra, so the service can send the
     * logout frame before it stops. If the service is not running, this creates it first.
     */
    public static void stopMsgPushService(Context context) {
        Intent intent = new Intent(context, MsgPushService.class);
        intent.putExtra("logout","logout");
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        }else {
            context.startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw null;
    }


    /**
     * A service started with startForegroundService must call startForeground soon afterwards, so
     * the channel and a bare notification are created here on API 26+.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate: ");
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ONE_ID = "PushService";
            String CHANNEL_ONE_NAME = "Push服务";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID).build();
            startForeground(100, notification);
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        pushReceiver = new MsgPushReceiver();
        IntentFilter pushfilter = new IntentFilter();
        pushfilter.addAction("send_chatmessage");
        localBroadcastManager.registerReceiver(pushReceiver, pushfilter);
    }

    /**
     * START_REDELIVER_INTENT makes the system hand the last intent back after the process is
     * killed, so a pending logout is retried too.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand: ");
        // With no cached user, master keeps its previous value, which is null on the first start.
        UserInfo userinfo = (UserInfo) MsgCache.get(getApplication()).getAsObject("user_info");
        if (!CommonUtil.isBlank(userinfo)) {
            master = userinfo.getId();
        }

        // On these three manufacturers connect() stops the service right after registering, so
        // logout() opens a socket first. Elsewhere the socket left by connect() is reused, or
        // logout() opens one when this instance has none (the service was not running). Either
        // way the work runs off the main thread, because it does socket I/O.
        if (intent.getStringExtra("logout") != null && intent.getStringExtra("logout").equals("logout")){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                        logout();
                    } else if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                        logout();
                    } else if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
                        logout();
                    } else if (socket == null) {
                        logout();
                    } else {
                        sendMsg(5);
                    }
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }).start();
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * The old heartbeat is cancelled first so two schedules never overlap. Only a false
     * SocketStart schedules a retry; a false isConnected or a failed register just returns. On the
     * three listed manufacturers the service stops right after registering, with no reader thread
     * or heartbeat.
     */
    private void connect() {

        mHandler.removeCallbacks(heartBeatRunnable);

        socket = PushSocketThread.getInstance();//建立Socket 连接
        LogUtil.d(TAG, "connect: "+HOST+" "+PORT+" "+master);
        if (socket.SocketStart(HOST, PORT,master)) {
            if (socket.isConnected()) {
                LogUtil.d(TAG, "登录连接: "+HOST+" "+PORT+" "+master);
                // The reader thread and heartbeat are started only after the register frame was
                // written.
                if (sendMsg(1)) {
                    if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                        stopService(new Intent(getApplication(), MsgPushService.class));
                    } else if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                        stopService(new Intent(getApplication(), MsgPushService.class));
                    } else if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
                        stopService(new Intent(getApplication(), MsgPushService.class));
                    } else {
                        thread = new Thread(null, doThread, "Push");
                        thread.start();
                        //开启发送心跳包
                        mHandler.removeCallbacks(heartBeatRunnable);
                        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
                    }
                }
            }
        } else {
            LogUtil.d(TAG, "connect: 重新连接服务器 ");
            handler.sendEmptyMessageDelayed(CONNECT_SERVIE_ACTION,HEART_BEAT_RATE);
        }
    }

    /**
     * Always asks the socket to start before sending, because this instance may not have connected
     * yet. sendMsg(5) then stops the service.
     */
    private void logout() {
        socket = PushSocketThread.getInstance();//建立Socket 连接
        LogUtil.d(TAG, "logout: "+HOST+" "+PORT+" "+master);
        if (socket.SocketStart(HOST, PORT,master)) {
            if (socket.isConnected()) {
                sendMsg(5);
            }
        }
    }

    /**
     * The index selects the frame: 1 is register, 2 is heartbeat and 5 is logout. Any other index
     * writes nothing and returns false. The result is true only when the write did not throw. For
     * index 5 the service is stopped whether or not the write succeeds.
     */
    private boolean sendMsg(int index) {
        boolean isSend = false;
        if (socket == null) {
            return false;
        }
        try {
            if (socket.isConnected()) {
                dos = socket.getDOS();
                if (index == 1) {
                    LogUtil.d(TAG, "sendMsg: 注册");
                    try {
                        dos.write(ContentUtils.Register(master));
                        isSend = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.d(TAG, "sendMsg: e " + e.getMessage());
                    }

                } else if (index == 2) {
                    LogUtil.d(TAG, "sendMsg: 心跳");
                    try {
                        dos.write(ContentUtils.PushHeartbeat(master));
                        isSend = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.d(TAG, "sendMsg: e " + e.getMessage());
                    }

                } else if (index == 5) {
                    LogUtil.d(TAG, "sendMsg: 注销");
                    try {
                        dos.write(ContentUtils.Logout(master));
                        stopService(new Intent(getApplication(), MsgPushService.class));
                        isSend = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopService(new Intent(getApplication(), MsgPushService.class));
                        LogUtil.d(TAG, "sendMsg: e " + e.getMessage());
                    }

                }
            } else {
                LogUtil.d(TAG, "sendMsg: ");
            }

        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.d(TAG, "sendMsg: e " + e.getMessage());
        }
        return isSend;
    }

    /**
     * Created on the service's main thread, so messages arrive there. Because connect does socket
     * I/O, each reconnect runs on a new thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONNECT_SERVIE_ACTION:
                    if (master == null) break; // 服务已销毁 (onDestroy 清空 master), 连接断开后不再重连
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            connect();
                        }
                    }).start();
                    break;
            }
        }
    };

    /**
     * Used only for heartbeat scheduling. Calling removeCallbacks before every postDelayed keeps
     * at most one heartbeat pending.
     */
    private Handler mHandler = new Handler();

    /**
     * Reads length-prefixed frames: a big-endian 4-byte int from readInt, then that many bytes
     * decoded as UTF-8 JSON. For example, a length of 40 reuses the 1024-byte buffer, while a
     * length of 2000 replaces it with a 2000-byte one that is kept for later frames. The end of
     * the stream makes readInt throw EOFException, which the IOException catch turns into a
     * reconnect.
     */
    private void ReceiveMsg() {
        //声明byte数组用来缓存服务器的接收的数据部分
        byte[] message = new byte[1024];
        int i;//声明一个变量来记录读取数值
        try {
            // Counts consecutive failed heartbeat replies and is reset by a successful one. The
            // fourth failure in a row (ping = 4) and every failure after it schedule a reconnect,
            // while this reader keeps reading.
            int ping = 0;
            //利用输入流读取服务器端发送的数据
            DataInputStream dis = new DataInputStream(socket.getDIS());
            //当catch到错误时跳出while循环
            while (true) {
                //length收取信息的长度，首先读第一个int类型的数据，获得信息长度
                int length = dis.readInt();
                // The cap is 0x500000 = 5,242,880 bytes. A larger length throws, which the
                // catch-all Exception handler turns into a reconnect.
                if (length > 0x500000) {
                    throw new IllegalStateException("oom");
                }
                // The buffer only grows and is never shrunk.
                if (message.length < length) {
                    message = new byte[length];
                }
                i = 0;
                //将收取到的信息循环写入message数组
                while (i < length) {
                    //读取当前流中的剩余数据
                    int count = dis.read(message, i, length - i);
                    // -1 means the stream ended partway through a frame. The loop then leaves with
                    // i < length, and the partial bytes are still decoded and parsed.
                    if (count == -1) {
                        break;
                    }
                    i += count;
                }
                //将收取到的信息转化成字符串
                String command = new String(message, 0, i, "UTF-8");
                try {
                    LogUtil.d(TAG, "ReceiveMsg: command " + command);
                    // getInt and getBoolean throw JSONException when "type" or "success" is
                    // missing. That catch sits inside the while, so a reconnect is scheduled while
                    // this loop keeps reading.
                    JSONObject jsonObject = new JSONObject(command);
                    int type = jsonObject.getInt("type");
                    boolean success = jsonObject.getBoolean("success");
                    if (type == 0) {//错误回执
                        LogUtil.d(TAG, "ReceiveMsg: Error\n ");
                    } else if (type == 1) {//注册回执
                        if (success) {
                            LogUtil.d(TAG, "ReceiveMsg: 注册回执成功\n ");
                        } else {
                            LogUtil.d(TAG, "ReceiveMsg: 注册回执失败 ： ");
                        }
                    } else if (type == 2) {//心跳回执
                        if (success) {
                            LogUtil.d(TAG, "ReceiveMsg: 心跳回执成功\n ");
                            ping = 0;

                        } else {
                            ping++;
                            LogUtil.d(TAG, "ReceiveMsg: 心跳回执失败 ： \n ping " + ping);

                        }
                        if (ping > 3) {//心跳回执多次失败时重新连接服务器
                            handler.sendEmptyMessageDelayed(CONNECT_SERVIE_ACTION, HEART_BEAT_RATE);
                        }

                    } else if (type == 4) {//有新消息回执
                        if (success) {
                            LogUtil.d(TAG, "ReceiveMsg: 新消息接受成功\n ");
                            ConnectResponse(jsonObject);
                        } else {
                            LogUtil.d(TAG, "ReceiveMsg: 新消息接受失败 ： ");
                        }
                    } else if (type == 5) {//注销回执
                        if (success) {
                            mHandler.removeCallbacks(heartBeatRunnable);
                            stopService(new Intent(getApplication(), MsgPushService.class));
                            LogUtil.d(TAG, "ReceiveMsg: 注销成功\n ");
                        } else {
                            mHandler.removeCallbacks(heartBeatRunnable);
                            stopService(new Intent(getApplication(), MsgPushService.class));
                            LogUtil.d(TAG, "ReceiveMsg: 注销失败 ： ");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.d(TAG, "ReceiveMsg: e json " + e.getMessage());
                    handler.sendEmptyMessageDelayed(CONNECT_SERVIE_ACTION, HEART_BEAT_RATE);
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
            LogUtil.d(TAG, "ReceiveMsg: error " + e.getMessage());
            handler.sendEmptyMessageDelayed(CONNECT_SERVIE_ACTION, HEART_BEAT_RATE);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.d(TAG, "ReceiveMsg: error " + e.getMessage());
            handler.sendEmptyMessageDelayed(CONNECT_SERVIE_ACTION, HEART_BEAT_RATE);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            LogUtil.d(TAG, "ReceiveMsg: error " + e.getMessage());
            handler.sendEmptyMessageDelayed(CONNECT_SERVIE_ACTION, HEART_BEAT_RATE);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "ReceiveMsg: error " + e.getMessage());
            handler.sendEmptyMessageDelayed(CONNECT_SERVIE_ACTION, HEART_BEAT_RATE);
        }
    }

    /**
     * Each element of "payloads" becomes one notification. Elements whose "extra" object has type
     * "2" are also stored as friend notices. A missing "payloads" throws JSONException, which is
     * caught here, so nothing is shown.
     */
    private void ConnectResponse(JSONObject result) {
        LogUtil.d(TAG, "ConnectResponse: result " + result);
        try {
            JSONArray jsonArray = result.getJSONArray("payloads");
            if (jsonArray != null) {
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);

                    MessageEntity msg = new MessageEntity();
                    msg.id = jsonObject.optString("id");


                    msg.title = jsonObject.optString("title");
                    msg.info = jsonObject.optString("content");
                    msg.ctime = jsonObject.optString("time");


                    JSONObject extra = jsonObject.optJSONObject("extra");
                    showNotification(msg);

                    // The type is compared as the string "2", so a numeric 2 in the JSON matches
                    // only if optString renders it as "2".
                    if (extra != null && !CommonUtil.isBlank(extra.optString("type")) && extra.optString("type").equals("2")){
                        saveData(msg, master);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The master parameter is only logged; the stored owner comes from BaseApplication's current
     * user. The message title fills both the sender and the sender nickname.
     */
    private void saveData(MessageEntity message, String master) {

        LogUtil.d(TAG, "saveData: master " + master);
        LogUtil.d(TAG, "saveData: uid " + BaseApplication.getUserInfo().getId());
        ChatMessage cm = new ChatMessage();
        cm.setMaster(BaseApplication.getUserInfo().getId());
        cm.setTime(CommonUtil.getDateToString(message.ctime));
        cm.setFromusernick(message.title);
        cm.setFromuser(message.title);
        cm.setContent(message.info);
        cm.setType("friends_notice");
        IMChatManager.getInstance(BaseApplication.getInstance()).saveFriendsNoticetoRecent(cm);
    }

    /**
     * A missing activity class is only logged; the intent is still built with that class name. The
     * random request code gives every notification its own PendingIntent, so FLAG_UPDATE_CURRENT
     * does not rewrite earlier ones.
     */
    private void showNotification(MessageEntity item) {
        String className = "com.veltera.im.activity.IMChatActivity";
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent().setClassName(getApplicationContext(), className);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(getApplicationContext(),
                        UUID.randomUUID().hashCode(),
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().
                        getSystemService(Context.NOTIFICATION_SERVICE);
        // createNotificationChannel with an id that already exists leaves the channel unchanged,
        // so calling it for every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtil.d(TAG, "notice: SDK >= 26");
            NotificationChannel mChannel = new NotificationChannel("velteraIM", "示例消息",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
            //创建 Notification.Builder 对象
            Notification.Builder builder = new Notification.Builder(getApplicationContext())
                    .setChannelId("velteraIM")
                    .setTicker(item.title)
                    .setContentTitle(item.title)
                    .setContentText(item.info)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    //点击通知后自动清除
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            notification = builder.build();
        } else {
            LogUtil.d(TAG, "notice: SDK < 26");

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setTicker(item.title);//第一次提示消息的时候显示在通知栏上
            builder.setContentTitle(item.title);
            builder.setContentText(item.info);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
        }
        // The same numeric id replaces an earlier notification. A non-numeric id throws
        // NumberFormatException, which escapes ConnectResponse's JSONException catch and reaches
        // ReceiveMsg's catch-all, ending the read loop and scheduling a reconnect.
        notificationManager.notify(Integer.parseInt(item.id), notification);
    }

    /**
     * master is cleared before the socket closes. If the close ends the reader's blocking read,
     * the reconnect that ReceiveMsg schedules is then dropped by handler. The close runs on a
     * separate thread so it stays off the main thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy: ");
        if (pushReceiver != null)
            localBroadcastManager.unregisterReceiver(pushReceiver);

        master = null;

        mHandler.removeCallbacks(heartBeatRunnable);

        if (socket != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    socket.AllClose();
                }
            }).start();
        }


    }

    /**
     * Writes one heartbeat off the main thread. On success it schedules the next heartbeat 3 s
     * later, which keeps the chain going. On failure it ends the chain and asks handler to
     * reconnect, and connect starts a new chain.
     */
    public class HeartBeatThread extends Thread {

        @Override
        public void run() {
            super.run();
            if (sendMsg(2)) {
                mHandler.removeCallbacks(heartBeatRunnable);
                mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
                LogUtil.d(TAG, "run: 发送心跳成功");
            } else {
                mHandler.removeCallbacks(heartBeatRunnable);
                handler.sendEmptyMessageDelayed(CONNECT_SERVIE_ACTION, HEART_BEAT_RATE);
                LogUtil.d(TAG, "run: 发送心跳失败");
            }
        }
    }

    /**
     * Runs on mHandler's main looper, so it only spawns a HeartBeatThread to do the socket write.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            HeartBeatThread heartBeatThread = new HeartBeatThread();
            heartBeatThread.start();
        }
    };

    private class MsgPushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String actionString = intent.getAction();
                LogUtil.d(TAG, "onReceive: action " + actionString);
                if (actionString.equals("send_chatmessage")) {
                    intent.getExtras();
                }
            }
        }
    }

    /**
     * Posts to the main looper so worker threads such as the reader can call it.
     */
    private void ToasthowShort(final String content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                ToastUtils.showShort(getApplicationContext(), content + "");
            }
        });

    }

    /**
     * Body of the reader thread; it returns only after ReceiveMsg has scheduled a reconnect.
     */
    private Runnable doThread = new Runnable() {
        public void run() {
            LogUtil.d(TAG, "run: running! ");
            ReceiveMsg();
        }
    };
}
