/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.tauth), written for this app only; it is not
 * the real SDK and it never talks to Tencent. Nobody signs in to anything real.
 *
 * What it does instead:
 * - login(activity, scope, listener) keeps the listener and, on the main looper, hands the
 *   activity an activity result for request code REQUEST_LOGIN (11101), as the SDK's own login
 *   screen would (the activity's onActivityResult is called). The app forwards that result with
 *   Tencent.onActivityResultData / onActivityResult, and the kept listener gets
 *   onComplete with a fixed TEST answer: a JSONObject {ret:0, openid, access_token, pay_token,
 *   expires_in, msg} whose openid and access_token are made from the app id the caller passed
 *   ("standin-openid-<appId>", "standin-token-<appId>").
 * - shareToQQ(activity, params, listener) does the same with request code REQUEST_QQ_SHARE
 *   (10103) and answers {ret:0}.
 * - A result Intent with resultCode RESULT_CANCELED gives onCancel; one carrying the extras
 *   KEY_ERROR_CODE / KEY_ERROR_MSG gives onError.
 * Where no listener was kept (the result came from elsewhere), the listener passed to the
 * forwarding call gets the answer. If the activity does not forward the result at all, the kept
 * listener is answered directly right after its onActivityResult returns.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class Tencent {

    private static final String TAG = "Tencent(stand-in)";

    /** Request code of the login result. */
    public static final int REQUEST_LOGIN = 11101;
    /** Request code of the QQ share result. */
    public static final int REQUEST_QQ_SHARE = 10103;

    /** Extras of the result Intent this stand-in hands back. */
    public static final String KEY_ACTION = "key_action";
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";
    public static final String ACTION_LOGIN = "action_login";
    public static final String ACTION_SHARE = "action_share";

    private static Tencent sInstance;

    /** Listener kept by login/shareToQQ until the matching activity result is forwarded. */
    private static IUiListener sPendingListener;
    private static int sPendingRequest;

    private final String appId;
    private final Context context;
    private String openId;
    private String accessToken;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (sInstance == null || !sInstance.appId.equals(appId)) {
            sInstance = new Tencent(appId, context == null ? null : context.getApplicationContext());
        }
        return sInstance;
    }

    /** Starts the (test) QQ login; see the class comment. Returns 0. */
    public int login(Activity activity, String scope, IUiListener listener) {
        Log.d(TAG, "login: appId " + appId + " scope " + scope);
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", "standin-openid-" + appId);
            answer.put("access_token", "standin-token-" + appId);
            answer.put("pay_token", "standin-paytoken-" + appId);
            answer.put("expires_in", "7776000");
            answer.put("msg", "");
        } catch (JSONException ignored) {
        }
        startRequest(activity, REQUEST_LOGIN, ACTION_LOGIN, answer, listener);
        return 0;
    }

    /** Starts the (test) QQ share; see the class comment. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.d(TAG, "shareToQQ: " + params);
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
        } catch (JSONException ignored) {
        }
        startRequest(activity, REQUEST_QQ_SHARE, ACTION_SHARE, answer, listener);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    /** Forwarded activity result; delivers to the listener kept by login/shareToQQ. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return onActivityResultData(requestCode, resultCode, data, null);
    }

    /** Forwarded activity result; see the class comment for which listener is called. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        IUiListener target = takePending(requestCode, listener);
        if (target == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            target.onCancel();
            return true;
        }
        deliver(data, target);
        return true;
    }

    private static synchronized IUiListener takePending(int requestCode, IUiListener fallback) {
        if (sPendingListener != null && sPendingRequest == requestCode) {
            IUiListener l = sPendingListener;
            sPendingListener = null;
            return l;
        }
        return fallback;
    }

    private static void deliver(Intent data, IUiListener target) {
        if (data == null) {
            target.onError(new UiError(-6, "no result data", null));
            return;
        }
        if (data.hasExtra(KEY_ERROR_CODE)) {
            target.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, -1),
                    data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
            return;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        try {
            JSONObject json = new JSONObject(response == null ? "{}" : response);
            if (ACTION_LOGIN.equals(data.getStringExtra(KEY_ACTION)) && sInstance != null
                    && json.has("openid")) {
                sInstance.setOpenId(json.optString("openid"));
                sInstance.setAccessToken(json.optString("access_token"), json.optString("expires_in"));
            }
            target.onComplete(json);
        } catch (JSONException e) {
            target.onError(new UiError(-4, "bad response", response));
        }
    }

    private static synchronized void keepPending(int requestCode, IUiListener listener) {
        sPendingRequest = requestCode;
        sPendingListener = listener;
    }

    /**
     * Keeps the listener and, on the main looper, gives the activity the result Intent through its
     * own onActivityResult (what the SDK's login screen returning would do). If the activity does
     * not forward it (or can't be reached that way), the listener gets the answer directly.
     */
    private void startRequest(final Activity activity, final int requestCode, String action,
                              JSONObject answer, final IUiListener listener) {
        keepPending(requestCode, listener);
        final Intent result = new Intent();
        result.putExtra(KEY_ACTION, action);
        result.putExtra(KEY_RESPONSE, answer.toString());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    invokeOnActivityResult(activity, requestCode, result);
                }
                // Not forwarded by the activity (or it could not be reached): answer directly.
                IUiListener target = takePending(requestCode, null);
                if (target != null) {
                    deliver(result, target);
                }
            }
        });
    }

    private static boolean invokeOnActivityResult(Activity activity, int requestCode, Intent data) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, requestCode, Activity.RESULT_OK, data);
                return true;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                Log.w(TAG, "onActivityResult could not be called", e);
                return false;
            }
        }
        return false;
    }
}
