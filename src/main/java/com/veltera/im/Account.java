package com.veltera.im;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 当前账号
 */
public class Account {

    private static final String TAG = "Account";

    /**
     * Reloads the signed-in user from the server and rewrites the "user_info" cache, keeping the
     * stored password. Blocking: call it on a worker thread. Does nothing without a cached token.
     */
    public static void refreshUserInfo() {
        refreshUserInfo(APIUrls.URL_POST_USER_LOAD_USERINFO);
    }

    /**
     * The same, with the user that this call answers (user/loadUserInfo, user/getUserRefresh).
     */
    public static void refreshUserInfo(String url) {
        MsgCache cache = MsgCache.get(ImApplication.getInstance());
        UserInfo user = (UserInfo) cache.getAsObject("user_info");
        if (CommonUtil.isBlank(user) || CommonUtil.isBlank(user.getToken())) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", user.getToken());
        ResultData data = APIHttp.post(url, params);
        if (ResultManager.isOk(data)) {
            LogUtil.d(TAG, "refreshUserInfo: " + data.getData().toString());
            try {
                JSONObject json = new JSONObject(data.getData().toString());
                if (json.optBoolean("success")) {
                    UserInfo userInfo = UserInfo.getInstanceFromJson(json.getJSONObject("data"));
                    userInfo.setPassword(user.password);
                    cache.put("user_info", userInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
