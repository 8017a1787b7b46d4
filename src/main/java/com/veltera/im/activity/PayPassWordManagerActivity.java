/*
 * Runs the pay-password screen in three modes chosen by intent extras. In set/reset mode the
 * user's phone is shown masked, a verification code is requested at once, and a 60-second resend
 * countdown runs through a Timer that posts to the main-thread handler, with its start time stored
 * per phone so a reopened screen resumes it. Entering the code starts a second instance of this
 * activity for result; that instance submits the typed password with the code, returns RESULT_OK,
 * and both instances finish. In change mode the first entry is checked as the old password, and
 * only after that check passes is the next entry sent as the new one.
 */
package com.veltera.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.view.PayPwdEditText;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPassWordManagerActivity extends BaseActivity {
    private static final String TAG = "PayPassWordManagerActiv";
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.tv_hint)
    TextView tv_hint;
    @BindView(R.id.et_paypwd)
    PayPwdEditText editText;
    @BindView(R.id.update_pay_password)
    View update_pay_password;
    @BindView(R.id.setting_pay_password)
    View setting_pay_password;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.tv_sendAuthCode)
    TextView tvSendAuthCode;
    @BindView(R.id.et_authcode)
    TextView et_authcode;
    /**
     * Step in change mode: 0 means the next entry is checked as the old password, 1 means it is
     * sent as the new one; it becomes 1 only after a successful check.
     */
    private int pwdType = 0;

    /**
     * Plain entry that passed the old-password check, hashed again for the update request.
     */
    private String oldPassword;
    /**
     * Set only in the code-sending mode; it is also the key for the stored countdown, and stays
     * null in the other modes.
     */
    private String strPhone;
    /**
     * Set only in the second instance from the "code" extra; while it is blank, finished entries
     * in type 0 are just cleared and never submitted.
     */
    private String strCode;

    private static final int TASK_SEND_CODE = 100;
    private static final int TASK_USER_UPDATE_PASSWORD = 200;

    private static final int REQUEST_USER_SET_PAY_PASSWORD = 300;

    /**
     * Each WHAT_START_TIME creates a new Timer and overwrites this reference, so onDestroy cancels
     * only the latest one.
     */
    private Timer timer;
    /**
     * These share values with the task codes, but each set is only read by its own switch.
     */
    private static final int WHAT_START_TIME = 100;
    private static final int WHAT_UPDATE_TIME = 200;

    /**
     * Built on the main thread by the no-argument Handler constructor, so messages sent from the
     * Timer thread are handled where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_START_TIME:
                    // msg.obj is the seconds left as a String, either "60" or the remainder
                    // sendAuthCode computed.
                    final int time = Integer.parseInt((String) msg.obj);
                    // Only a full countdown records a new start time; a resumed one keeps the
                    // earlier stored time, so elapsed time still counts from the original send.
                    if (time == 60) {
                        //在开始计时60秒时 记录时间
                        CommonUtil.setCountDown(getApplication(), strPhone, String.valueOf(System.currentTimeMillis()));
                    }
                    timer = new Timer();
                    // Zero delay and a 1000 ms period: time=60 shows 60, 59, … 1 on successive
                    // ticks, then the tick with t=0 ends it, about 60 seconds in all.
                    timer.schedule(new TimerTask() {
                        int t = time;

                        @Override
                        public void run() {
                            // TimerTask runs on the Timer thread, so the button reset is posted
                            // with runOnUiThread.
                            if (t <= 0) {
                                timer.cancel();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvSendAuthCode.setText("重新发送");
                                        tvSendAuthCode.setTextColor(getResources().getColor(R.color.title_color_blue));
                                        tvSendAuthCode.setEnabled(true);
                                        // "60" is the sentinel sendAuthCode reads as meaning no
                                        // countdown is pending.
                                        CommonUtil.setCountDown(getApplication(), strPhone, "60");
                                    }
                                });
                            } else {
                                Message message = new Message();
                                message.what = WHAT_UPDATE_TIME;
                                // The trailing space is part of the text passed into the format
                                // string.
                                message.obj = t + " ";
                                handler.sendMessage(message);
                                t--;
                            }
                        }
                    }, 0, 1000);
                    break;
                case WHAT_UPDATE_TIME:
                    tvSendAuthCode.setText(String.format(getResources().getString(R.string.str_send_authcode_time), (String) msg.obj));
                    tvSendAuthCode.setTextColor(getResources().getColor(R.color.title_color_gray));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pass_word_manager);
        addActivity(this);
        ButterKnife.bind(this);

        // A missing "type" extra defaults to 0, meaning set/reset mode.
        if (getIntent().getIntExtra("type", 0) == 0) { //设置、重置支付密码
            if (!getIntent().getBooleanExtra("setPayPassword", false)) {
                setting_pay_password.setVisibility(View.VISIBLE);
                update_pay_password.setVisibility(View.GONE);
                title.setText("设置密码");
                strPhone = getUserInfo().getPhone();
                if (!CommonUtil.isBlank(strPhone)) {
                    // Assumes at least 11 characters, else substring throws; for example
                    // 12345678901 shows as 123****8901.
                    String begin = strPhone.substring(0, 3);
                    String end = strPhone.substring(7, 11);
                    phone.setText(begin + "****" + end);
                }
                // The code request is sent each time this mode opens, with strPhone passed even
                // when blank.
                new UserUpdatepasswordTask(TASK_SEND_CODE).execute(strPhone);
            } else {
                strCode = getIntent().getStringExtra("code");
                setting_pay_password.setVisibility(View.GONE);
                update_pay_password.setVisibility(View.VISIBLE);
                title.setText("设置支付密码");
                tv_hint.setText("请设置猩猩草支付密码，用于支付验证");
            }
        } else {  //修改支付密码
            setting_pay_password.setVisibility(View.GONE);
            update_pay_password.setVisibility(View.VISIBLE);
            title.setText("修改密码");
            tv_hint.setText("请输入原始支付密码，已验证身份");
        }

        editText.initStyle(R.drawable.bg_edittext_invite, 6, 1, R.color.white_half, R.color.title_color, 35);

        editText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String pwdText) {
                editText.setShowPwd(true);
                // Mode is read again from the intent rather than from a field.
                if (getIntent().getIntExtra("type", 0) == 0) {
                    if (!CommonUtil.isBlank(strCode)) {
                        String password = editText.getPwdText().toString().trim();
                        // The raw entry is passed here; hashing happens in doInBackground.
                        new UserUpdatepasswordTask(TASK_USER_UPDATE_PASSWORD).execute(password, strCode);
                    }
                } else {
                    //先校验原支付密码，校验通过后提交新密码
                    updatePayPassword(pwdText, pwdType);
                }
                // The entry has already been captured as a String, so clearing right after
                // starting the request leaves the field empty for the next step.
                editText.clearText();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.tv_sendAuthCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks only reach here while the view is enabled; sendAuthCode disables it until
                // the countdown ends.
                new UserUpdatepasswordTask(TASK_SEND_CODE).execute(strPhone);
            }
        });

        // A non-blank code opens a second instance for result; its RESULT_OK closes this one in
        // onActivityResult.
        findViewById(R.id.setting_pay_password_ll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CommonUtil.isBlank(et_authcode.getText().toString().trim())) {
                            Intent intent = new Intent(PayPassWordManagerActivity.this, PayPassWordManagerActivity.class);
                            intent.putExtra("type", 0);
                            intent.putExtra("setPayPassword", true);
                            intent.putExtra("code", et_authcode.getText().toString().trim());
                            startActivityForResult(intent, REQUEST_USER_SET_PAY_PASSWORD);
                        } else {
                            ToastUtils.showShort(getApplication(), "请输入验证码");
                        }
                    }
                }
        );
    }

    /**
     * Runs the network call on a plain thread, with type taken from pwdType: 0 checks the entry as
     * the current password, 1 sends oldPassword and the new entry together.
     */
    private void updatePayPassword(final String password, final int type) {
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultData resultData = null;
                HashMap<String, String> values = new HashMap<>();
                if (type == 0) {
                    values.put("token", getUserInfo().getToken());
                    // The same payMD5-then-uppercase form is used for every password sent by this
                    // screen.
                    values.put("password", CommonUtil.payMD5(password).toUpperCase());
                    // Logs only the key names, not the hashed values.
                    Log.e(TAG, "run: values" + values.keySet().toString());
                    resultData = APIHttp.post(APIUrls.URL_POST_USER_CHECK_PAYPWD, values);
                } else if (type == 1) {
                    values.put("token", getUserInfo().getToken());
                    values.put("oldPassword", CommonUtil.payMD5(oldPassword).toUpperCase());
                    values.put("password", CommonUtil.payMD5(password).toUpperCase());
                    resultData = APIHttp.post(APIUrls.URL_POST_USER_UPDATE_PAYPWD, values);
                }

                if (ResultManager.isOk(resultData)) {
                    try {
                        JSONObject json = new JSONObject(resultData.getData().toString());
                        boolean success = json.getBoolean("success");
                        if (success) {
                            if (type == 0) {
                                // Written on the worker thread and read on the next onFinish,
                                // which turns the following entry into the new password.
                                pwdType = 1;
                                oldPassword = password;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_hint.setText("请输入新密码");
                                    }
                                });
                            } else if (type == 1) {
                                ToastUtils.showLong(getApplication(), "修改成功");
                                // Success of the update call closes the change screen.
                                finish();
                            }
                        } else {
                            String msg = json.getString("msg");
                            ToastUtils.showShort(getApplication(), "" + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showShort(getApplication(), "访问出错");
                }
                // Reached after every branch here, including a JSONException, so the dialog opened
                // above is closed.
                hideLoadingDialog();
            }
        }).start();
    }

    /**
     * One task class serves both requests: TASK_SEND_CODE takes (phone), and
     * TASK_USER_UPDATE_PASSWORD takes (password, code).
     */
    private class UserUpdatepasswordTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        /**
         * Replaced by the constructor; any code other than the two task codes leaves data null in
         * doInBackground.
         */
        private int task = -1;

        public UserUpdatepasswordTask(int task) {
            super(PayPassWordManagerActivity.this);
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;
            switch (task) {
                case TASK_SEND_CODE:
                    HashMap<String, String> values = new HashMap<>();
                    values.put("phone", (String) params[0]);
                    values.put("token", getUserInfo().getToken());
                    data = APIHttp.post(APIUrls.URL_UPDATA_PAY_PASSWORD_AUTHCODE, values);
                    break;
                case TASK_USER_UPDATE_PASSWORD:
                    HashMap<String, String> values2 = new HashMap<>();
                    values2.put("password", CommonUtil.payMD5((String) params[0]).toUpperCase());
                    values2.put("code", (String) params[1]);
                    values2.put("token", getUserInfo().getToken());

                    // Unlike the change-mode calls, this request carries the verification code
                    // instead of the old password.
                    data = APIHttp.post(APIUrls.URL_USER_UPDATE_PAY_PAYPWD, values2);
                    break;
            }
            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // AsyncTask runs onPostExecute on the main thread, so views and finish() are used
            // directly here.
            if (ResultManager.isOk(resultData)) {
                switch (task) {
                    case TASK_SEND_CODE:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // The countdown starts only after the server confirms the code was
                                // sent.
                                sendAuthCode();
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_USER_UPDATE_PASSWORD:
                        // Logs the full response body.
                        Log.e(TAG, "onPostExecute: " + resultData.getData().toString());
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                ToastUtils.showShort(getApplication(), "保存完成");
                                Intent intent = new Intent();
                                // Read by the first instance's onActivityResult, which then
                                // finishes too.
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } else {
                ToastUtils.showShort(getApplication(), "访问出错");
            }
        }
    }

    //倒计时 60秒
    private void sendAuthCode() {
        // Stays disabled until the Timer's final tick re-enables it.
        tvSendAuthCode.setEnabled(false);
        // The stored value is either "60" or a millisecond timestamp string written when a
        // countdown began.
        String time = CommonUtil.getCountDown(getApplication(), strPhone);
        if (!time.equals("60")) { //如果不等于60,说明已经发送过验证码
            try {
                Date date = new Date();
                DateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                // The converted string must match the "yy-MM-dd HH:mm:ss" pattern below, so the
                // elapsed time is measured to whole seconds.
                String oldtime = CommonUtil.getDateToString(time);
                Date codeTime = df.parse(oldtime);
                long diff = date.getTime() - codeTime.getTime();
                // Under one minute since the send, the remainder resumes: a diff of 15400 ms gives
                // 60 - 15 = "45". A diff under 1000 ms gives "60", which the handler treats as a
                // new start.
                if (diff / (1000 * 60) < 1) {
                    time = String.valueOf(60 - diff / 1000);
                } else {
                    time = "60";
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Message msg = new Message();
        msg.what = WHAT_START_TIME;
        msg.obj = time;
        // Handled on the main thread by the handler above, which starts the Timer.
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The next countdown for this phone goes on from the stored start time (sendAuthCode).
        if (timer != null) {
            // Stops further ticks from the latest countdown.
            timer.cancel();
        }
        // Drops queued update messages so none reach the views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the set-password instance closes this screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_USER_SET_PAY_PASSWORD:
                    finish();
                    break;
            }
        }
    }
}
