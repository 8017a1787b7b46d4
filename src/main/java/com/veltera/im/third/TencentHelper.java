package com.veltera.im.third;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIUrls;

import org.json.JSONObject;

/**
 * QQ sign-in and share over the Tencent SDK.
 */
public class TencentHelper {

    private static final String TAG = "TencentHelper";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private static Tencent mTencent;
    /**
     * The answer of the last login (openid, access_token, expires_in), kept for refreshUserInfo.
     */
    private static JSONObject authResult;

    public static Tencent getTencent() {
        return mTencent;
    }

    private static Tencent createTencent(Activity activity) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
        }
        return mTencent;
    }

    /**
     * QQ 授权登录。The login result comes back through the activity's onActivityResult (request
     * code 11101), which hands it to Tencent; the listener then gets onComplete.
     */
    public static void auth(Activity activity, final IUiListener listener) {
        createTencent(activity).login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                LogUtil.d(TAG, "auth onComplete: " + response);
                authResult = (JSONObject) response;
                listener.onComplete(response);
            }

            @Override
            public void onError(UiError error) {
                LogUtil.d(TAG, "auth onError: " + error);
                listener.onError(error);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    /**
     * Puts the openid and access token of the last login on the Tencent instance, then reports
     * onComplete (onError when there was no login answer).
     */
    public static void refreshUserInfo(Activity activity, IUiListener listener) {
        if (authResult == null || authResult.optString("openid").length() == 0) {
            listener.onError(new UiError(-1, "no auth result", null));
            return;
        }
        Tencent tencent = createTencent(activity);
        tencent.setOpenId(authResult.optString("openid"));
        tencent.setAccessToken(authResult.optString("access_token"), authResult.optString("expires_in"));
        listener.onComplete(authResult);
    }

    public static String getOpenId() {
        return mTencent == null ? null : mTencent.getOpenId();
    }

    /**
     * 分享邀请到QQ好友. The result comes back through the activity's onActivityResult.
     */
    public static void share(Activity activity, View view, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", activity.getString(R.string.app_name));
        params.putString("summary", activity.getString(R.string.str_share_invite));
        params.putString("targetUrl", APIUrls.URL_DOMAIN);
        params.putString("appName", activity.getString(R.string.app_name));
        createTencent(activity).shareToQQ(activity, params, listener);
    }
}
