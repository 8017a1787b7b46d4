/*
 * Holds the single shared push TCP connection. getInstance creates the one object, SocketStart
 * opens a socket and keeps its output and input streams, getDOS and getDIS hand those streams to
 * callers, and AllClose drops all three. Every instance method is synchronized on that same
 * object, so a reconnect cannot interleave with a getter or a close. The getters throw IOException
 * until a SocketStart call has returned true.
 */
package com.veltera.baseim.socket;

import com.veltera.baseim.utils.LogUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 推送长连接 (MsgPushService 共用一个实例)
 * SocketStart 每次都关闭旧连接并重新连接服务器
 */
public class PushSocketThread {
    private static final String TAG = "PushSocketThread";
    //连接超时
    private static final int CONNECT_TIMEOUT = 10000;

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static PushSocketThread instance;

    private Socket socket;
    private DataOutputStream dos;
    private InputStream dis;

    private PushSocketThread() {
    }

    public static synchronized PushSocketThread getInstance() {
        if (instance == null) {
            instance = new PushSocketThread();
        }
        return instance;
    }

    /**
     * 连接 host:port, 成功返回 true
     */
    public synchronized boolean SocketStart(String host, String port, String master) {
        AllClose();
        LogUtil.d(TAG, "SocketStart: " + host + " " + port + " " + master);
        try {
            Socket s = new Socket();
            // A non-numeric port makes Integer.parseInt throw, which lands in the catch below and
            // returns false, the same as a refused connect or one that times out after 10 s.
            s.connect(new InetSocketAddress(host, Integer.parseInt(port)), CONNECT_TIMEOUT);
            // The fields are set only after connect succeeds, so a failed attempt never leaves a
            // half-open socket behind.
            socket = s;
            dos = new DataOutputStream(s.getOutputStream());
            dis = s.getInputStream();
            return true;
        } catch (Exception e) {
            LogUtil.d(TAG, "SocketStart: e " + e.getMessage());
            AllClose();
            return false;
        }
    }

    public synchronized boolean isConnected() {
        // Reflects only local state: between a successful connect and close this stays true even
        // if the server has gone away.
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public synchronized DataOutputStream getDOS() throws IOException {
        if (dos == null) {
            throw new IOException("socket not connected");
        }
        return dos;
    }

    public synchronized InputStream getDIS() throws IOException {
        if (dis == null) {
            throw new IOException("socket not connected");
        }
        return dis;
    }

    /**
     * 关闭输入输出流和socket
     */
    public synchronized void AllClose() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Closing the socket also closes its streams; nulling the fields makes isConnected false
        // and makes both getters throw.
        socket = null;
        dos = null;
        dis = null;
    }
}
