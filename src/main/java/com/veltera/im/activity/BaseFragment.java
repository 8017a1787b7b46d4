package com.veltera.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.ImApplication;

/**
 * Base of the app's fragments: the cached user and opening screens.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The cached "user_info"; never null (an empty UserInfo when nothing is cached).
     */
    public UserInfo getUserInfo() {
        UserInfo userInfo = (UserInfo) MsgCache.get(ImApplication.getInstance()).getAsObject("user_info");
        return CommonUtil.isBlank(userInfo) ? new UserInfo() : userInfo;
    }

    public void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    /**
     * Starts pClass with pBundle as extras. Safe from any thread: the start is posted to the main
     * thread.
     */
    public void openActivity(final Class<?> pClass, final Bundle pBundle) {
        ImApplication.getHandler().post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Intent intent = new Intent(activity, pClass);
                if (pBundle != null) {
                    intent.putExtras(pBundle);
                }
                activity.startActivity(intent);
            }
        });
    }
}
