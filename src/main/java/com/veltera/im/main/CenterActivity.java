/*
 * Shows the signed-in user's profile page, with the avatar, display name, identity-verification
 * status and VIP badge, plus entries that open bundled HTML pages through WebPageModule, native
 * screens, or a bottom share popup. NewMsgReceiver does the refreshing: onCreate registers it with
 * the local broadcast manager, onResume calls it directly, and onDestroy unregisters the same
 * instance. The avatar and identification screens are started through the parent activity with
 * request codes. Results arriving here are handed to the Tencent SDK so QQ sharing can finish.
 */
package com.veltera.im.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.im.activity.BaseActivity;
import com.veltera.im.activity.IdentificationActivity;
import com.veltera.im.activity.PersonalInformationActivity;
import com.veltera.im.activity.PrinterActivity;
import com.veltera.im.third.TencentHelper;
import com.veltera.im.utils.GlideLoader;
import com.veltera.im.wxapi.WXManager;
import com.veltera.xingxingcao.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 个人中心页面
 */
public class CenterActivity extends BaseActivity {

    // 个人信息修改
    private static final int RESULT_UPDATA_USER_INFO = 100;
    // 头像修改
    private static final int RESULT_UPDATA_ICON = 200;
    // 身份认证信息修改
    private static final int REQUEST_IDENTITY_AUTH = 500;

    private static final String TAG = "CenterActivity";
    private int keyBackClickCount;
    @BindView(R.id.iv_setting)
    ImageView iv_setting;//设置
    @BindView(R.id.avatar)
    ImageView avatar; //头像
    @BindView(R.id.username)
    TextView username;//昵称
    @BindView(R.id.identity)
    TextView identity;//认证身份
    @BindView(R.id.userVip)
    TextView userVip;//是否是Vip用户
    @BindView(R.id.my_wallet)
    View myWallet;//我的钱包
    @BindView(R.id.identification)
    View identification;//身份认证

    @BindView(R.id.feedback)
    View feedback;//反馈问题
    @BindView(R.id.custom_service)
    TextView custom_service;//客服中心
    @BindView(R.id.invite_friends)
    View invite_friends;//邀请好友
    @BindView(R.id.print)
    View print;   // 小票机
    @BindView(R.id.rlPopup)
    View rlPopup;
    /**
     * Created once in onCreate and used two ways: as the registered local receiver, and as a plain
     * object whose onReceive is called from onResume.
     */
    private NewMsgReceiver newMsgReceiver = null;
    /**
     * Kept in a field so onDestroy unregisters from the same manager that onCreate registered
     * with.
     */
    private LocalBroadcastManager localBroadcastManager = null;
    private long firstTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(com.veltera.im.R.layout.activity_center);
        addActivity(this);
        showStatusBarView();
        ButterKnife.bind(this);
        Log.d(TAG, "onCreate: ");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        newMsgReceiver = new NewMsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATA_USER_INFO");
        // The avatar, name, identity and VIP views are filled by this receiver, on an
        // "UPDATA_USER_INFO" broadcast and on each onResume.
        localBroadcastManager.registerReceiver(newMsgReceiver, intentFilter);

    }

    /**
     * One handler for every listed view, dispatched by comparing view ids; each listed id has its
     * own branch. The wallet, VIP, feedback and customer-service entries differ only in which
     * asset page they open.
     */
    @OnClick({R.id.feedback, R.id.iv_setting, R.id.custom_service, R.id.avatar, R.id.my_wallet, R.id.identification, R.id.invite_friends, R.id.print, R.id.my_vip})
    public void onClick(View view) {

        if (view.getId() == com.veltera.im.R.id.my_wallet) {
            //跳转钱包
            Log.d(TAG, "onClick: ");
            WebPageModule.startWebPage(this, "file:///android_asset/widget/html/mine/my_wallet.html");
        } else if (view.getId() == com.veltera.im.R.id.my_vip) {
            WebPageModule.startWebPage(this, "file:///android_asset/widget/html/mine/attestVip.html");
        } else if (view.getId() == com.veltera.im.R.id.feedback) {
            //反馈问题
            WebPageModule.startWebPage(this, "file:///android_asset/widget/html/mine/yijianfankui.html");
        } else if (view.getId() == com.veltera.im.R.id.iv_setting) {
            //设置
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else if (view.getId() == com.veltera.im.R.id.custom_service) {
            //客服
            WebPageModule.startWebPage(this, "file:///android_asset/widget/html/mine/kefuzhongxin.html");
        } else if (view.getId() == com.veltera.im.R.id.avatar) {
            //头像
            Intent intent = new Intent(this, PersonalInformationActivity.class);
            // The request goes through getParent(), so the result is delivered to the parent's
            // onActivityResult, not to this one. That requires this screen to be hosted inside
            // another activity, since getParent() is null for a top-level activity.
            getParent().startActivityForResult(intent, RESULT_UPDATA_ICON);
        } else if (view.getId() == com.veltera.im.R.id.identification) {
            // 身份认证
            Intent intent = new Intent(this, IdentificationActivity.class);
            // Same parent-routed pattern as the avatar entry, with REQUEST_IDENTITY_AUTH as the
            // request code.
            getParent().startActivityForResult(intent, REQUEST_IDENTITY_AUTH);
        } else if (view.getId() == com.veltera.im.R.id.invite_friends) {
            // 邀请好友分享
            initPopWindow();
        } else if (view.getId() == com.veltera.im.R.id.print) {
            // 小票机
            startActivity(new Intent(this, PrinterActivity.class));
        }


    }

    /**
     * 邀请好友分享界面
     */
    private void initPopWindow() {
        // rlPopup is shown as a backdrop for as long as the popup is open; the dismiss listener
        // below hides it again.
        rlPopup.setVisibility(View.VISIBLE);
        //获取LayoutInflater实例
        LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());
        //使用layoutInflater()方法加载自定义Popup的视图。
        View contentView = mLayoutInflater.inflate(com.veltera.im.R.layout.invite_friends_pop, null);
        //绑定好视图，创建一个PopupWindow对象。
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow要显示的视图为contnetView。
        popupWindow.setContentView(contentView);
        //设置显示动画
        popupWindow.setAnimationStyle(com.veltera.im.R.style.PopupAnimation);
        //设置宽高
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //定位各个视图，实现业务逻辑。
        ImageView wechat = (ImageView) contentView.findViewById(com.veltera.im.R.id.wechat);
        ImageView qq = (ImageView) contentView.findViewById(com.veltera.im.R.id.qq);
        ImageView mWeiBo = (ImageView) contentView.findViewById(com.veltera.im.R.id.weibo);
        Button cancel = (Button) contentView.findViewById(com.veltera.im.R.id.cancel);
        // WeChat dismisses the popup before sending, with 0 passed as the second argument.
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                /**
                 * 微信分享到好友
                 */
                WXManager.send(CenterActivity.this, 0);
            }
        });
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * 分享至QQ好友
                 */
                TencentHelper.share(CenterActivity.this, v, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {

                    }

                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });

                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //设置好参数之后再show。
        popupWindow.setFocusable(true);
        //设置PopupWindow弹出窗体的背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
        //点击外部消失
        popupWindow.setOutsideTouchable(true);
        // Anchored to the bottom of the window's decor view with no offset. Focusable plus
        // outside-touchable with a background means a tap outside or the back key also dismisses
        // it.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Fires for every kind of dismissal (share buttons, cancel, outside tap, back), so rlPopup
        // is always hidden again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rlPopup.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: getUserInfo getId" + getUserInfo().getId());
        // The synthetic intent carries no "avatar" extra, so on every resume the avatar falls back
        // to the stored icon from getUserInfo().
        newMsgReceiver.onReceive(this, new Intent("UPDATA_USER_INFO"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the manager would keep a reference
        // to this destroyed activity's receiver.
        localBroadcastManager.unregisterReceiver(newMsgReceiver);
    }


    /**
     * 将结果转交给腾讯 SDK 处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed on only when TencentHelper already holds an instance; otherwise they
        // are dropped.
        Tencent mTencent = TencentHelper.getTencent();
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void bgAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * Inner, non-static class, so it reads the activity's views and getUserInfo() directly. It
     * handles both real broadcasts and the direct call from onResume.
     */
    private class NewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive: onReceive");
            // Only the "UPDATA_USER_INFO" action is handled; any other action leaves the views as
            // they are.
            if (intent != null && intent.getAction().equals("UPDATA_USER_INFO")) {
                // With a blank user id nothing is updated, so the views keep whatever they last
                // showed.
                if (!CommonUtil.isBlank(getUserInfo().getId())) {

                    Log.e(TAG, "onReceive: getUserInfo().getIcon()" + getUserInfo().getIcon());

                    // A non-blank "avatar" extra takes precedence over the stored icon. For
                    // example, a broadcast carrying "a.jpg" shows a.jpg even while getIcon() still
                    // returns the old path; a blank or missing extra falls back to getIcon().
                    String icon = intent.getStringExtra("avatar");
                    if (CommonUtil.isBlank(icon)) {
                        GlideLoader.LoderAvatar(CenterActivity.this, getUserInfo().getIcon(), avatar);
                    } else {
                        GlideLoader.LoderAvatar(CenterActivity.this, icon, avatar);
                    }
                    // Falls back to the phone number when the name is blank.
                    if (!CommonUtil.isBlank(getUserInfo().getName())) {
                        username.setText(getUserInfo().getName());
                    } else {
                        username.setText(getUserInfo().getPhone());
                    }
                    Log.e(TAG, "onReceive: getUserInfo().getName()" + getUserInfo().getName());

                    // Maps attestation codes 0 to 3 to status labels; any other value leaves the
                    // previous text in place.
                    if (getUserInfo().getAttestIdCard() == 0) {
                        identity.setText("未认证");
                    } else if (getUserInfo().getAttestIdCard() == 1) {
                        identity.setText("审核中");
                    } else if (getUserInfo().getAttestIdCard() == 2) {
                        identity.setText("已认证");
                    } else if (getUserInfo().getAttestIdCard() == 3) {
                        identity.setText("审核未通过");
                    }
                    // The badge shows only when getVip() is exactly 2; any other value, for
                    // example 1, hides it.
                    if(getUserInfo().getVip()==2){
                        // 认证了vip用户显示vip标志
                        userVip.setVisibility(View.VISIBLE);
                    }else {
                        userVip.setVisibility(View.GONE);
                    }

                    Log.e(TAG, "onReceive: getUserInfo().getIcon()" + getUserInfo().getIcon());

                }
            }
        }
    }
}
