/*
 * Base screen class that the app's activities share. It lays content under a transparent status
 * bar and keeps the user, account, current-account and printer objects in MsgCache under fixed
 * keys. On login or logout it stops the socket, call and push services and unbinds the device's
 * vendor push. It also wraps a loading dialog, adds an enter animation to every startActivity, and
 * checks runtime permissions. A static list of registered screens lets any screen finish others by
 * class or finish all of them at once.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.meizu.cloud.pushsdk.PushManager;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.xingxingcao.ImSocketService;
import com.veltera.baseim.service.xingxingcao.MsgPushService;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.PermissionUtils;
import com.veltera.baseim.utils.SharedPreferencesUtils;
import com.veltera.im.ImApplication;
import com.veltera.im.R;
import com.veltera.im.manager.DialogManager;
import com.veltera.im.manager.PreferenceManager;
import com.veltera.im.print.PrintBean;
import com.veltera.im.service.AVChatService;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends BaseSwipeBackActivity {

    private static final String TAG = "BaseActivity";

    /**
     * Created lazily by showLoadingDialog and set back to null by hideLoadingDialog once
     * dismissed, so a later show builds a fresh dialog that can take a new message.
     */
    private AppCompatDialog loadingDialog = null;
    /**
     * Static, so it is shared by every screen. Entries are only added through addActivity and
     * removed when the screen is destroyed or by finishAllActivity. finishActivity finishes
     * matching entries but leaves them in the list.
     */
    private static List<Activity> activityStack = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * On Lollipop and later the content is drawn behind a transparent status bar using a stable
     * fullscreen layout. Below Lollipop, a status_bar view, if the layout has one, is set to GONE
     * instead; its minimum height is still set, but a GONE view takes no space.
     */
    public void setStatusBarHeightAPI21() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);      //full screen
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {    // 5.0
            if (findViewById(R.id.status_bar) != null) {
                findViewById(R.id.status_bar).setVisibility(View.GONE);
                int statusBarHeight = CommonUtil.getStatusBarHeight(getApplication());
                findViewById(R.id.status_bar).setMinimumHeight(statusBarHeight);
            }
        }
    }

    /**
     * Only acts on Lollipop and later, the versions where setStatusBarHeightAPI21 draws content
     * behind the bar; older versions keep the view's current state.
     */
    public void hideStatusBarView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (findViewById(R.id.status_bar) != null) {
                findViewById(R.id.status_bar).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reverses hideStatusBarView on Lollipop and later by making the status_bar view visible at
     * full width and exactly the status bar height. The layout must contain a view with id
     * status_bar.
     */
    public void showStatusBarView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            View view = findViewById(R.id.status_bar);
            view.setVisibility(View.VISIBLE);
            int statusBarHeight = CommonUtil.getStatusBarHeight(getApplication());
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = statusBarHeight;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Stored under user_info; getUserInfo reads it back and logoutInit removes it.
     */
    public void setUserInfo(UserInfo userInfo) {
        MsgCache.get(this.getApplication()).put("user_info", userInfo);
    }

    /**
     * Returns a new empty UserInfo instead of null when nothing is cached or CommonUtil.isBlank
     * judges the cached object blank, so callers can call getId without a null check. The two
     * account getters below follow the same rule.
     */
    public UserInfo getUserInfo() {
        UserInfo userInfo = (UserInfo) MsgCache.get(ImApplication.getInstance()).getAsObject("user_info");
        return CommonUtil.isBlank(userInfo) ? new UserInfo() : userInfo;
    }

    public void setAccountInfo(UserInfo userInfo) {
        MsgCache.get(this.getApplication()).put("account_info", userInfo);
    }

    public UserInfo getAccountInfo() {
        UserInfo userInfo = (UserInfo) MsgCache.get(ImApplication.getInstance()).getAsObject("account_info");
        return CommonUtil.isBlank(userInfo) ? new UserInfo() : userInfo;
    }

    public void setCurrentAccountInfo(UserInfo userInfo) {
        MsgCache.get(this.getApplication()).put("current_info", userInfo);
    }

    public UserInfo getCurrentAccountInfo() {
        UserInfo userInfo = (UserInfo) MsgCache.get(ImApplication.getInstance()).getAsObject("current_info");
        return CommonUtil.isBlank(userInfo) ? new UserInfo() : userInfo;

    }

    public void setPrinterInfo(PrintBean printBean) {
        MsgCache.get(this.getApplication()).put("print_info", printBean);
    }

    /**
     * Unlike the UserInfo getters, this returns null when no printer settings are cached, so
     * callers must check the result.
     */
    public PrintBean getPrintfo() {
        PrintBean printBean = (PrintBean) MsgCache.get(ImApplication.getInstance()).getAsObject("print_info");
        return CommonUtil.isBlank(printBean) ? null : printBean;
    }

    /**
     * Deletes the Huawei push token saved in SharedPreferencesUtils. The result code is only
     * logged, so the logout steps that follow do not depend on it.
     */
    public void deleteToken() {
        Log.d(TAG, "deleteToken: begin");
        HMSAgent.Push.deleteToken(SharedPreferencesUtils.getHuaWeiToken(), new DeleteTokenHandler() {
            @Override
            public void onResult(int rst) {
                Log.d(TAG, "onResult: end code= " + rst);
            }
        });
    }

    //用户注销初始化
    public void logoutInit() {
        Log.d(TAG, "logoutInit: ");
        stopService(new Intent(getApplication(), ImSocketService.class));//停止长连接
        stopService(new Intent(getApplication(), AVChatService.class));//停止音视频AgoraAPIOnlySignal
        MsgPushService.stopMsgPushService(getApplication());//停止消息推送后台
        ImApplication.getInstance().getmAgoraAPI().logout();
        // The vendor branch is chosen by a case-insensitive match on Build.MANUFACTURER, so at
        // most one branch runs on a device. Each branch unbinds getUserInfo().getId(), which is
        // why it must run before user_info is removed below; after removal it would get an empty
        // UserInfo.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            MiPushClient.unsetAlias(getApplication(), getUserInfo().getId(), null);
            MiPushClient.unsetUserAccount(getApplication(), getUserInfo().getId(), null);
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            deleteToken();
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
            PushManager.unRegister(getApplication(), "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
            PushManager.unSubScribeAlias(getApplication(), "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY", SharedPreferencesUtils.getMeizuPushId(), getUserInfo().getId());
        }
        // After this, getUserInfo returns an empty UserInfo. The CHAT_USER_LOGOUT broadcast goes
        // only to receivers registered with LocalBroadcastManager in this process.
        MsgCache.get(getApplication()).remove("user_info");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CHAT_USER_LOGOUT"));
    }

    //用户登录初始化
    public void loginInit() {
        // Runs the same teardown and CHAT_USER_LOGOUT broadcast as logoutInit but leaves the
        // cached user_info in place. The vendor unbind calls therefore use whichever user is still
        // cached, and that entry remains until setUserInfo replaces it.
        Log.d(TAG, "loginInit: ");
        stopService(new Intent(getApplication(), ImSocketService.class));//停止长连接
        stopService(new Intent(getApplication(), AVChatService.class));//停止音视频AgoraAPIOnlySignal
        MsgPushService.stopMsgPushService(getApplication());//停止消息推送后台
        ImApplication.getInstance().getmAgoraAPI().logout();
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            MiPushClient.unsetAlias(getApplication(), getUserInfo().getId(), null);
            MiPushClient.unsetUserAccount(getApplication(), getUserInfo().getId(), null);
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            deleteToken();
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
            PushManager.unRegister(getApplication(), "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
            PushManager.unSubScribeAlias(getApplication(), "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY", SharedPreferencesUtils.getMeizuPushId(), getUserInfo().getId());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CHAT_USER_LOGOUT"));
    }

    protected void showLoadingDialog() {
        showLoadingDialog(null);
    }

    /**
     * The dialog is built once and reused, so msg only takes effect on the first call after
     * hideLoadingDialog has cleared the field. Showing is posted to the UI thread, and a dialog
     * that is already showing is dismissed and shown again rather than stacked. Any exception is
     * caught and printed.
     */
    protected void showLoadingDialog(final String msg) {
        try {
            if (loadingDialog == null) {
                if (msg == null)
                    loadingDialog = DialogManager.createLoadingDialog(this);
                else
                    loadingDialog = DialogManager.createLoadingDialog(this, msg);
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog.show();
                }
            });
            // The listener only logs, so cancelling leaves loadingDialog set and the next
            // showLoadingDialog reuses the cancelled dialog.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.d(TAG, "onCancel: ");
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is cleared only when the dialog was showing. A cancelled dialog, which is no
     * longer showing, stays cached, and a call with no dialog does nothing.
     */
    protected void hideLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A listener is registered through CommonUtil on every resume. Keyboard heights seen while
        // the keyboard is visible are saved in PreferenceManager so later reads can use them.
        CommonUtil.observeSoftKeyboard(this, new CommonUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
                //获取软键盘高度，并缓存下来
                if (visible) {
                    // A zero or negative height is ignored, so such a measurement never overwrites
                    // the saved value.
                    if (softKeybardHeight > 0) {
                        PreferenceManager.getInstance().setSoftKeybardHeight(softKeybardHeight);
                    }
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen that was never passed to addActivity is not in the list, so for it this removal
        // does nothing.
        activityStack.remove(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays push_right_out on the closing screen and no animation on the screen beneath it.
        overridePendingTransition(R.anim.nothing, R.anim.push_right_out);
    }

    public void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    public void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    /**
     * Every plain startActivity, including those from openActivity, goes through the animated
     * overload below.
     */
    @Override
    public void startActivity(Intent intent) {
        startActivity(intent, true);
    }

    /**
     * overridePendingTransition is called straight after super.startActivity so it applies to that
     * transition; anim false keeps the system default.
     */
    public void startActivity(Intent intent, boolean anim) {
        super.startActivity(intent);
        if (anim) {
            overridePendingTransition(R.anim.push_left_in, R.anim.nothing);
        }
    }

    /**
     * Always animated, using push_chat_pic_in as the enter animation instead of push_left_in.
     */
    public void startActivityPic(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.push_chat_pic_in, R.anim.nothing);
    }

    /**
     * Launches that expect a result also go through the animated overload.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, true);
    }

    public void startActivityForResult(Intent intent, int requestCode, boolean anim) {
        super.startActivityForResult(intent, requestCode);
        if (anim) {
            overridePendingTransition(R.anim.push_left_in, R.anim.nothing);
        }
    }

    public void addActivity(Activity aty) {
        activityStack.add(aty);
    }

    /**
     * Matches on simple class name, so every registered instance of that class is finished, and so
     * is any class from another package with the same simple name. len is read once before the
     * loop; finish() only requests closing, and each entry stays in the list until that screen's
     * onDestroy removes it.
     */
    public static void finishActivity(Class aty) {
        int len = activityStack.size();
        for (int i = 0; i < len; i++) {
            if (activityStack.get(i) != null && aty != null && aty.getSimpleName().equals(activityStack.get(i).getClass().getSimpleName())) {
                activityStack.get(i).finish();
            }
        }
    }

    /**
     * Instance form of the above. It matches on aty's simple class name, not on identity, so one
     * instance finishes every registered screen of that class, including aty itself if it is
     * registered.
     */
    public void finishActivity(Activity aty) {
        int len = activityStack.size();
        for (int i = 0; i < len; i++) {
            if (activityStack.get(i) != null && aty != null && aty.getClass().getSimpleName().equals(activityStack.get(i).getClass().getSimpleName())) {
                activityStack.get(i).finish();
            }
        }
    }

    /**
     * Finishes every registered screen, including this one if it was added, then clears the list
     * at once. Each screen's later onDestroy removal then finds nothing to remove.
     */
    public void finishAllActivity() {
        int len = activityStack.size();
        for (int i = 0; i < len; i++) {
            if (activityStack.get(i) != null) {
                LogUtil.d(TAG, "finishAllActivity: " + activityStack.get(i).getClass().getSimpleName());
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * Returns true below API 23, where permissions are granted at install. Otherwise it returns
     * PermissionUtils' result without prompting the user.
     */
    public boolean checkPermission(String type) {
        boolean result;
        if (Build.VERSION.SDK_INT >= 23) {
            boolean isAllGranted = PermissionUtils.checkPermissionGranted(this, type);
            if (!isAllGranted) {
                result = false;
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * On API 23 and later, if any permission is missing, this starts a request with request code 1
     * and returns false. The caller must handle the answer in onRequestPermissionsResult.
     */
    public boolean checkPermissionsAll(String type) {
        boolean result;
        if (Build.VERSION.SDK_INT >= 23) {
            boolean isAllGranted = PermissionUtils.checkPermissionAllGranted(this, type);
            if (!isAllGranted) {
                PermissionUtils.requestPermissions(this, type, 1);
                result = false;
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Same as above, but the caller picks the request code, so several requests from one screen
     * can be told apart.
     */
    public boolean checkPermissionsAll(String type, int code) {
        boolean result;
        if (Build.VERSION.SDK_INT >= 23) {
            boolean isAllGranted = PermissionUtils.checkPermissionAllGranted(this, type);
            if (!isAllGranted) {
                PermissionUtils.requestPermissions(this, type, code);
                result = false;
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }
}
