/*
 * Settings screen that routes its entries to password, payment-password, account-switch and login
 * screens, and clears the local file cache after a confirm dialog. Every entry is handled by one
 * click method keyed on view id. Logout leaves the login screen open and then closes every
 * activity tracked through addActivity, so this screen registers itself in onCreate.
 */
package com.veltera.im.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.utils.FileSizeUtil;
import com.veltera.baseim.utils.FileUtils;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.activity.BaseActivity;
import com.veltera.im.activity.PayPassWordManagerActivity;
import com.veltera.im.activity.SwitchAccountActivity;
import com.veltera.im.activity.UserLoginActivity;
import com.veltera.im.manager.DialogManager;
import com.veltera.xingxingcao.R;

public class SettingActivity extends BaseActivity {
    @BindView(R.id.userId1)
    View clear_cache;
    @BindView(R.id.back)
    View back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.veltera.im.R.layout.activity_setting);
        ButterKnife.bind(this);
        addActivity(this);

    }

    /**
     * Dispatches by view id; an id in the list with no matching branch does nothing.
     */
    @OnClick({R.id.update_login_password, R.id.logout, R.id.back, R.id.clear_cache, R.id.setting_pay_password, R.id.update_pay_password, R.id.switch_account})
    public void onClick(View view) {
        if (view.getId() == com.veltera.im.R.id.update_login_password) {
            //修改密码
            Intent intent = new Intent(this, UpdatePasswordActivity.class);
            startActivity(intent);
        } else if (view.getId() == com.veltera.im.R.id.logout) {
            // The login screen is started before finishAllActivity, so an activity is still on
            // screen after the tracked ones close. After that, logoutInit stops the chat and call
            // services, logs out of push, signalling and vendor push, and removes "user_info".
            openActivity(UserLoginActivity.class);
            // 退出登录 停止长连接和推送   并移除用户信息
            logoutInit();
            finishAllActivity();
        } else if (view.getId() == com.veltera.im.R.id.switch_account) {
            openActivity(SwitchAccountActivity.class);
        } else if (view.getId() == com.veltera.im.R.id.back) {
            // Behaves the same as the system back key.
            onBackPressed();
        } else if (view.getId() == com.veltera.im.R.id.clear_cache) {
            /**
             * 清除缓存
             */
            DialogManager.showConfirmAndCancelDialog(SettingActivity.this, "确定清除缓存?", "确定", "", new DialogManager.ConfirmAndCancelOnClickListener() {
                @Override
                public void onConfirm() {
                    // Clears the cache files, queries the size of FileUtils.getPath() in
                    // megabytes, then shows a completion toast.
                    FileUtils.clearFile();
                    FileSizeUtil.getFileOrFilesSize(FileUtils.getPath(), FileSizeUtil.SIZETYPE_MB);
                    ToastUtils.showShort(getApplication(), "清理完成");
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (view.getId() == com.veltera.im.R.id.setting_pay_password) {
            // Both payment-password entries open the same screen and differ only in the "type"
            // extra: 0 here, 1 for update_pay_password.
            Intent intent = new Intent(this, PayPassWordManagerActivity.class);
            intent.putExtra("type", 0);
            startActivity(intent);
        } else if (view.getId() == com.veltera.im.R.id.update_pay_password) {
            Intent intent = new Intent(this, PayPassWordManagerActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }


}
