package com.veltera.im.wxapi;

import android.content.Context;
import android.content.Intent;

import com.veltera.baseim.utils.LogUtil;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat sign-in and share. There is no WeChat SDK in the build: a request opens WXEntryActivity
 * (the stand-in in stubs/) in place of the WeChat app. An auth answer comes back as the broadcast
 * ACTION_WEIXIN with extra "code", which the caller hands to setCode before fetchToken.
 */
public class WXManager {

    private static final String TAG = "WXManager";

    public static final String WX_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
    /**
     * WeChat's open API; the Java system property "veltera.wechat.url" points it elsewhere.
     */
    public static final String WX_API_URL = System.getProperty("veltera.wechat.url", "https://api.weixin.qq.com/");

    public static final String ACTION_WEIXIN = "com.veltera.xingxingcao.weixinshare";

    /** Request kinds handed to WXEntryActivity (extra "type"). */
    public static final String TYPE_AUTH = "auth";
    public static final String TYPE_SHARE = "share";

    private static String code;
    private static String openid;

    /**
     * 微信授权登录 (scope snsapi_userinfo).
     */
    public static void startAuth(Context context) {
        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", TYPE_AUTH);
        intent.putExtra("appid", WX_APP_ID);
        intent.putExtra("scope", "snsapi_userinfo");
        intent.putExtra("state", String.valueOf(System.currentTimeMillis()));
        context.startActivity(intent);
    }

    /**
     * 分享邀请到微信 (scene 0 = friend, 1 = timeline): a web page message.
     */
    public static void send(Context context, int scene) {
        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", TYPE_SHARE);
        intent.putExtra("appid", WX_APP_ID);
        intent.putExtra("scene", scene);
        intent.putExtra("title", context.getString(R.string.app_name));
        intent.putExtra("description", context.getString(R.string.str_share_invite));
        intent.putExtra("webpageUrl", APIUrls.URL_DOMAIN);
        context.startActivity(intent);
    }

    public static void setCode(String c) {
        code = c;
    }

    /**
     * Exchanges the auth code for access_token and openid (sns/oauth2/access_token), on the
     * calling thread. isOk only when the answer carries an openid.
     */
    public static ResultData fetchToken() {
        String url = WX_API_URL + "sns/oauth2/access_token?appid=" + WX_APP_ID + "&secret=" + WX_APP_SECRET
                + "&code=" + code + "&grant_type=authorization_code";
        ResultData data = APIHttp.get(url);
        if (ResultManager.isOk(data)) {
            try {
                JSONObject json = new JSONObject(data.getData().toString());
                if (json.has("openid")) {
                    openid = json.getString("openid");
                    return data;
                }
                LogUtil.d(TAG, "fetchToken: " + data.getData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ResultManager.createFailData("获取授权信息失败");
    }

    public static String getOpenid() {
        return openid;
    }
}
