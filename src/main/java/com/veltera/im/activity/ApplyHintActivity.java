/*
 * Shows a notice screen chosen by the "type" extra of the launching intent. A blank type closes
 * the screen at once. With "logout" it shows a dialog saying the account signed in on another
 * device, and its only button opens the login screen and finishes this one. Any other non-blank
 * type leaves the plain layout showing.
 */
package com.veltera.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.im.R;

public class ApplyHintActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_hint);
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        if (!CommonUtil.isBlank(type)) {
            if (type.equals("logout")) {
                initLogout();
            }
        } else {
            finish();
        }
    }

    /**
     * 提示注销操作
     */
    public void initLogout() {
        // Because setCancelable(false) blocks dismissal by back or outside taps, the confirm
        // button is the only way to leave the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示")
                .setMessage("您的账号已在其他设备登录，请注意账号安全。如果不是您的操作，您的密码可能已经泄露，请及时修改密码")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(ApplyHintActivity.this, UserLoginActivity.class));
                        finish();
                    }
                });
        builder.create().show();
    }
}
