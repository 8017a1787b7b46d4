package com.veltera.baseim;

import android.app.Application;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.MsgCache;

/**
 * 基础应用: the application singleton of the IM module and the signed-in user cached under
 * "user_info".
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * 当前用户: the cached "user_info", or an empty UserInfo when nothing is cached. Never null.
     */
    public static UserInfo getUserInfo() {
        UserInfo userInfo = (UserInfo) MsgCache.get(instance).getAsObject("user_info");
        return CommonUtil.isBlank(userInfo) ? new UserInfo() : userInfo;
    }
}
