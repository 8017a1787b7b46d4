/*
 * Stand-in for the Agora signalling SDK (io.agora), written for this app only; it is not the real
 * SDK and it opens no connection. It keeps the login state and the callback the app sets with
 * callbackSet, and lets code (a test, or another stand-in) deliver what the signalling server
 * would send through deliverInstantMessage / deliverChannelMessage / deliverError, which call the
 * callback as the SDK does.
 *
 * login2 answers onLoginSuccess(uid, 0) (onLoginFailed(101) for an empty account) on the main
 * looper, so a callback set right after login2 (as AVChatService does) still hears it.
 */
package io.agora;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class NativeAgoraAPI {

    private static final String TAG = "AgoraAPI(stand-in)";

    /** Error code of onLoginFailed for an empty account. */
    public static final int LOGIN_ERR_INVALID_ACCOUNT = 101;

    /** Signalling callback; every method does nothing unless overridden. */
    public static class CallBack {

        public void onLoginSuccess(int uid, int fd) {
        }

        public void onLoginFailed(int ecode) {
        }

        public void onMessageInstantReceive(String account, int uid, String msg) {
        }

        public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
        }

        public void onError(String name, int ecode, String desc) {
        }
    }

    private volatile CallBack callback;
    private volatile boolean online;
    private volatile String appId;
    private volatile String account;
    private volatile int uid;

    public NativeAgoraAPI() {
    }

    public void callbackSet(CallBack callBack) {
        this.callback = callBack;
    }

    public CallBack callbackGet() {
        return callback;
    }

    /** Logs in the account (no server); the result reaches the callback on the main looper. */
    public void login2(String appId, final String account, String token, int uid, String deviceID,
                       int retryTimeInS, int retryCount) {
        Log.d(TAG, "login2: appId " + appId + " account " + account + " uid " + uid);
        if (account == null || account.length() == 0) {
            online = false;
            post(new Runnable() {
                @Override
                public void run() {
                    CallBack cb = callback;
                    if (cb != null) {
                        cb.onLoginFailed(LOGIN_ERR_INVALID_ACCOUNT);
                    }
                }
            });
            return;
        }
        this.appId = appId;
        this.account = account;
        this.uid = uid != 0 ? uid : (account.hashCode() & 0x7fffffff);
        this.online = true;
        final int loggedInUid = this.uid;
        post(new Runnable() {
            @Override
            public void run() {
                CallBack cb = callback;
                if (cb != null && online && account.equals(NativeAgoraAPI.this.account)) {
                    cb.onLoginSuccess(loggedInUid, 0);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void logout() {
        Log.d(TAG, "logout: " + account);
        online = false;
        account = null;
        uid = 0;
    }

    public boolean isOnline() {
        return online;
    }

    /** The account logged in with login2, or null. */
    public String getAccount() {
        return account;
    }

    /**
     * Delivers a peer-to-peer message (e.g. a call invitation JSON) to the callback on the calling
     * thread, as the SDK does when one arrives. Returns false (nothing delivered) when not logged
     * in or no callback is set.
     */
    public boolean deliverInstantMessage(String fromAccount, int fromUid, String msg) {
        CallBack cb = callback;
        if (!online || cb == null) {
            Log.w(TAG, "deliverInstantMessage: dropped (online " + online + ")");
            return false;
        }
        cb.onMessageInstantReceive(fromAccount, fromUid, msg);
        return true;
    }

    /** Delivers a channel message to the callback on the calling thread; see deliverInstantMessage. */
    public boolean deliverChannelMessage(String channelID, String fromAccount, int fromUid, String msg) {
        CallBack cb = callback;
        if (!online || cb == null) {
            return false;
        }
        cb.onMessageChannelReceive(channelID, fromAccount, fromUid, msg);
        return true;
    }

    /** Reports an error to the callback on the calling thread. */
    public boolean deliverError(String name, int ecode, String desc) {
        CallBack cb = callback;
        if (cb == null) {
            return false;
        }
        cb.onError(name, ecode, desc);
        return true;
    }
}
