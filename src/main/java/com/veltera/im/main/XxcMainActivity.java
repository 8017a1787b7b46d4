/*
 * Sets up the app's main tab screen and is the place where the tabs' activity results arrive.
 * onCreate adds four tabs in a fixed order and registers a local receiver that jumps back to the
 * first tab. It also starts the chat socket, AV chat and push services. onActivityResult passes
 * picture results to the one static crop listener, refreshes user info after identity auth, and
 * rebroadcasts city choices as local broadcasts. Those broadcasts carry JSON that cityData builds
 * from the picker result and the last known position. A static instance lets setTabBarHidden reach
 * the live screen, and onDestroy undoes the receiver and the instance.
 */
package com.veltera.im.main;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TabHost;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.veltera.baseim.service.xingxingcao.ImSocketService;
import com.veltera.baseim.service.xingxingcao.MsgPushService;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.im.Account;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.service.AVChatService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面: the tab host of BigPlayGroundActivity, SmallPlayGroundActivity, SubstantialActivity and
 * CenterActivity. The tabs start activities for results through getParent(), so the results come
 * here and are handed on: to the crop listener a tab set, or as local broadcasts.
 */
public class XxcMainActivity extends TabActivity {

    private static final String TAG = "XxcMainActivity";

    // 请求码, the tabs' own
    private static final int RESULT_SELECT_CITY = 100; // BigPlayGroundActivity 选择城市
    /**
     * Codes 200, 300 and 400 go to onCropAndUpLoadListener rather than to a broadcast, so the
     * requesting tab must set the listener before it starts the picker.
     */
    private static final int RESULT_GALLERY = 200;
    private static final int RESULT_CAMERA = 300;
    private static final int RESULT_CROP = 400;
    private static final int REQUEST_IDENTITY_AUTH = 500; // CenterActivity 身份认证
    private static final int RESULT_SELE_CITY = 700; // 网页 seleCity

    /**
     * Set in onCreate and cleared in onDestroy. setTabBarHidden does nothing while it is null.
     */
    private static XxcMainActivity instance;
    /**
     * Static, so it outlives the tab that set it and stays until another setter call replaces it.
     */
    private static OnCropAndUpLoadListener onCropAndUpLoadListener;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered in onCreate and unregistered in onDestroy. As an inner class it holds this
     * activity, so it must not stay registered past destroy.
     */
    private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 网页 goToHome: back to the first tab
            getTabHost().setCurrentTab(0);
        }
    };

    /**
     * The gallery, camera and crop results of a tab's picture choice.
     */
    public interface OnCropAndUpLoadListener {
        void onGallery(Intent data);

        void onCamear(Intent data);

        void onCrop(Intent data);
    }

    /**
     * The last listener set wins.
     */
    public static void setOnCropAndUpLoadListener(OnCropAndUpLoadListener listener) {
        onCropAndUpLoadListener = listener;
    }

    /**
     * Hides (true) or shows (false) the tab bar.
     */
    public static void setTabBarHidden(boolean hidden) {
        if (instance != null) {
            // GONE takes the bar out of layout, so the tab content gets its space; INVISIBLE would
            // leave a blank strip.
            instance.getTabWidget().setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getTabHost works on the TabHost from this layout, so the layout is set before any tab is
        // added.
        setContentView(R.layout.activity_xxc_main);
        instance = this;
        // Tabs get indices in the order added, 0 to 3, so GO_TO_HOME's setCurrentTab(0) selects
        // bigPlayGround.
        addTab("bigPlayGround", R.string.tab_big_playground, new Intent(this, BigPlayGroundActivity.class));
        addTab("smallPlayGround", R.string.tab_small_playground,
                new Intent(this, SmallPlayGroundActivity.class).putExtra("startUrl", APIUrls.h5_s_playground));
        addTab("substantial", R.string.tab_substantial,
                new Intent(this, SubstantialActivity.class).putExtra("startUrl", APIUrls.h5_substantial));
        addTab("center", R.string.tab_center, new Intent(this, CenterActivity.class));

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(homeReceiver, new IntentFilter("GO_TO_HOME"));
        // 聊天, 音视频和推送的长连接: 每一种登录方式都打开主页面, 在这里开始 (推送服务已在运行时不再连接)
        startService(new Intent(this, ImSocketService.class));
        AVChatService.startAVChatService(this);
        MsgPushService.startMsgPushService(this);
    }

    private void addTab(String tag, int label, Intent intent) {
        TabHost tabHost = getTabHost();
        // The tag is the tab's name in the host, and the Intent is started as the tab's embedded
        // activity.
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(intent));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult: " + requestCode + " " + resultCode);
        // Cancelled results and results without an Intent are dropped for every request code. This
        // includes identity auth, whose refresh then does not run.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case RESULT_GALLERY:
                // 200 is also CenterActivity's personal info, which returns no picture
                if (onCropAndUpLoadListener != null && data.getData() != null) {
                    onCropAndUpLoadListener.onGallery(data);
                }
                break;
            case RESULT_CAMERA:
                if (onCropAndUpLoadListener != null) {
                    onCropAndUpLoadListener.onCamear(data);
                }
                break;
            case RESULT_CROP:
                if (onCropAndUpLoadListener != null) {
                    onCropAndUpLoadListener.onCrop(data);
                }
                break;
            case REQUEST_IDENTITY_AUTH:
                // 身份认证已提交: 获取实名认证信息, "我的"页收到 UPDATA_USER_INFO 后显示
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Account.refreshUserInfo(APIUrls.URL_POST_USER_REFRESH_IDENTIFY);
                        localBroadcastManager.sendBroadcast(new Intent("UPDATA_USER_INFO"));
                    }
                }).start();
                break;
            case RESULT_SELECT_CITY:
                // 大广场选的城市: the chats tab takes the zone, the web tabs the city data
                Intent select = new Intent("SELECT_CITY_SUCCESS");
                select.putExtra("city", data.getSerializableExtra("city"));
                select.putExtra("cityZoon", data.getSerializableExtra("cityZoon"));
                localBroadcastManager.sendBroadcast(select);
                Intent update = new Intent("UPDAT_CITY_INFO");
                update.putExtra("cityData", cityData(data.getStringExtra("result")));
                localBroadcastManager.sendBroadcast(update);
                break;
            case RESULT_SELE_CITY:
                // 网页选的城市
                Intent sele = new Intent("SELE_CITY_INFO");
                // Unlike the playground case, a single SELE_CITY_INFO broadcast carries both the
                // JSON and the raw extras.
                sele.putExtra("cityData", cityData(data.getStringExtra("result")));
                sele.putExtra("city", data.getSerializableExtra("city"));
                sele.putExtra("cityZoon", data.getSerializableExtra("cityZoon"));
                localBroadcastManager.sendBroadcast(sele);
                break;
        }
    }

    /**
     * The picker's result JSON {proId,proName,cityId,cityName,areaId,areaName} with the last known
     * position (Nowlatitude, Nowlongitude; 0 when there is none), which the pages measure
     * distances from, and success.
     */
    private String cityData(String result) {
        JSONObject json;
        try {
            // A null result is parsed as an empty object. For example, with no location the output
            // is {"Nowlatitude":0,"Nowlongitude":0,"success":"true"}; a result of {"cityId":"1"}
            // gains those same three keys.
            json = new JSONObject(result == null ? "{}" : result);
            // A short-lived client, created only to read the last known position and destroyed
            // right after.
            AMapLocationClient client = new AMapLocationClient(getApplicationContext());
            AMapLocation location = client.getLastKnownLocation();
            client.onDestroy();
            // Both sides of the conditional become double, so a missing location is written as the
            // number 0, not as a string.
            json.put("Nowlatitude", location == null ? 0 : location.getLatitude());
            json.put("Nowlongitude", location == null ? 0 : location.getLongitude());
            json.put("success", "true");
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
        }
        return json.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        localBroadcastManager.unregisterReceiver(homeReceiver);
        // The check stops an old activity from clearing the reference to a newer instance that was
        // created before the old one's onDestroy ran.
        if (instance == this) {
            instance = null;
        }
    }
}
