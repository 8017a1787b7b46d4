/*
 * Resets a forgotten password for the phone number passed in the launching Intent's "phone" extra.
 * Opening the screen at once asks the server to send a verification code. When the reply's JSON
 * has success true, sendAuthCode works out how many seconds of the 60-second resend wait remain
 * and hands that to the handler. The handler runs a Timer that ticks once a second back through
 * the same handler to update the resend label. The user types the code, taps next to reveal the
 * password field, then saves, which sends code and new password together in one request. The
 * countdown start is stored per phone through CommonUtil, so a countdown started less than a
 * minute earlier continues from its remaining seconds.
 */
package com.veltera.im.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */

public class UserResetPasswordActivity extends AppCompatActivity {

    /**
     * Task codes that pick the request in UserUpdatepasswordTask; they share values with the WHAT_
     * codes below but are only ever compared with task.
     */
    private static final int TASK_USER_UPDATE_PASSWORD = 200;
    private static final int TASK_SEND_CODE = 100;

    /**
     * Handler message codes: START carries the seconds left as a String, UPDATE carries the
     * seconds text for one tick.
     */
    private static final int WHAT_START_TIME = 100;
    private static final int WHAT_UPDATE_TIME = 200;

    @BindView(com.veltera.xingxingcao.R.id.tv_title)
    TextView tvTitle;
    @BindView(com.veltera.xingxingcao.R.id.tv_subtitle)
    TextView tvSubtitle;
    @BindView(com.veltera.xingxingcao.R.id.tv_hint)
    TextView tvHint;
    @BindView(com.veltera.xingxingcao.R.id.etAuthcode)
    EditText etAuthcode;
    @BindView(com.veltera.xingxingcao.R.id.tv_sendAuthCode)
    TextView tvSendAuthCode;
    @BindView(com.veltera.xingxingcao.R.id.tv_next)
    TextView tvNext;
    @BindView(com.veltera.xingxingcao.R.id.registerPassword_container)
    View registerPasswordContainer;
    @BindView(com.veltera.xingxingcao.R.id.et_password)
    EditText etPassword;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(com.veltera.xingxingcao.R.id.iv_show_password)
    ImageView ivShowPassword;
    @BindView(com.veltera.xingxingcao.R.id.iv_delete_password)
    ImageView ivDeletePassword;

    /**
     * Phone number from the Intent; it is sent with both requests and is the key under which the
     * countdown start is stored.
     */
    private String strPhone;

    /**
     * Only one countdown timer is kept at a time; it is replaced on each start and cancelled in
     * onDestroy.
     */
    private Timer timer;

    /**
     * Created with the activity on the main thread, so ticks posted here from the Timer thread
     * update views on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_START_TIME:
                    // msg.obj is the seconds left as text from sendAuthCode; 60 means a fresh
                    // countdown.
                    final int time = Integer.parseInt((String) msg.obj);
                    // Only a full 60-second start stores the current time, so a resumed countdown
                    // keeps its first start time.
                    if (time == 60) {
                        // 记录第一次发送
                        CommonUtil.setCountDown(getApplication(), strPhone, String.valueOf(System.currentTimeMillis()));
                    }
                    // Cancel any running countdown so two timers never tick the label at once.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        // Per-task counter that starts at the remaining seconds; e.g. time 40
                        // shows 40, 39 … 1, then resets on the 41st tick.
                        int t = time;

                        @Override
                        public void run() {
                            if (t <= 0) {
                                // Stops ticking; views are touched through runOnUiThread because
                                // this code runs on the Timer's thread.
                                timer.cancel();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvSendAuthCode.setText("重新发送");
                                        tvSendAuthCode.setTextColor(getResources().getColor(R.color.title_color_blue));
                                        tvSendAuthCode.setEnabled(true);
                                        // Storing "60" marks that no countdown is pending, so the
                                        // next sendAuthCode starts from a full minute.
                                        CommonUtil.setCountDown(getApplication(),strPhone, "60");
                                    }
                                });
                            } else {
                                Message msg = new Message();
                                msg.what = WHAT_UPDATE_TIME;
                                // The tick's seconds go to the handler first, then the counter
                                // drops by one.
                                msg.obj = t + " ";
                                handler.sendMessage(msg);
                                t--;
                            }
                        }
                    }, 0, 1000);


                    break;
                case WHAT_UPDATE_TIME:
                    // Runs on the main thread for each tick, putting the seconds into
                    // str_send_authcode_time and greying the label.
                    tvSendAuthCode.setText(String.format(getResources().getString(R.string.str_send_authcode_time),
                            (String) msg.obj));
                    tvSendAuthCode.setTextColor(getResources().getColor(R.color.title_color_gray));

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_reset_password);
        ButterKnife.bind(this);

        tvTitle.setText("找回密码");
        tvSubtitle.setText("重置密码");
        tvRegister.setText("保存新密码");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            strPhone = bundle.getString("phone");
            tvHint.setText(String.format(getResources().getString(R.string.str_send_authcode_phone), strPhone));
            tvSendAuthCode.setText("重新发送");
        } else {
            // Without extras there is no phone number to work with, so the screen closes.
            finish();
        }
        // Switches the password between masked and plain text; the icon's selected state records
        // which one is showing.
        ivShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivShowPassword.isSelected()) {
                    ivShowPassword.setSelected(false);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShowPassword.setBackgroundResource(R.mipmap.invisual);
                } else {
                    ivShowPassword.setSelected(true);
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShowPassword.setBackgroundResource(R.mipmap.visual);
                }
            }
        });

    // A code is requested as soon as the screen opens, before any tap.
    new UserUpdatepasswordTask(TASK_SEND_CODE).

    execute(strPhone);

    }

    @OnClick({R.id.tv_sendAuthCode, R.id.tv_next, R.id.tv_register})
    public void onClick(View view) {
        switch (view.getId()) {
            // Asks for another code; sendAuthCode disables the label again once the server
            // confirms the send.
            case R.id.tv_sendAuthCode:
                new UserUpdatepasswordTask(TASK_SEND_CODE).execute(strPhone);
                break;
            case R.id.tv_next:
                // Only checks that a code was typed; the code itself is sent along with the new
                // password when saving.
                String authCode = etAuthcode.getText().toString().trim();
                if (CommonUtil.isBlank(authCode)) {
                    ToastUtils.showShort(getApplication(), "验证码不能为空");
                    return;
                }
                registerPasswordContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_register:
                String code = etAuthcode.getText().toString().trim();
                String pwd = etPassword.getText().toString().trim();
                // The password must be non-blank and at least 6 characters after trimming; e.g. "
                // abc12 " trims to 5 characters and is rejected.
                if (CommonUtil.isBlank(pwd)) {
                    ToastUtils.showShort(getApplication(), "密码不能为空");
                    return;
                } else if (pwd.length() < 6) {
                    ToastUtils.showShort(getApplication(), "密码不能小于6位");
                    return;
                }
                // Argument order phone, password, code matches params[0], params[1] and params[2]
                // in doInBackground.
                new UserUpdatepasswordTask(TASK_USER_UPDATE_PASSWORD).execute(strPhone, pwd, code);
                break;
        }
    }

    /**
     * Disables the resend label and computes the seconds left in the wait from the stored start:
     * within a minute of the start it is 60 minus the elapsed seconds, otherwise a full 60; e.g. a
     * start 20000 ms ago gives 60 - 20 = 40.
     */
    private void sendAuthCode() {
        tvSendAuthCode.setEnabled(false);
        String time = CommonUtil.getCountDown(getApplication(), strPhone);
        // A stored "60" means no countdown is running, so the full minute is used without reading
        // a start time.
        if (!time.equals("60")) {
            try {
                Date date = new Date();
                DateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                String oldtime = CommonUtil.getDateToString(time);
                Date codeTime = df.parse(oldtime);
                long diff = date.getTime() - codeTime.getTime();
                // Whole minutes elapsed; zero means the earlier countdown is still inside its
                // minute.
                if (diff / (1000 * 60) < 1) {
                    time = String.valueOf(60 - (diff / 1000));
                } else {
                    time = "60";
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The seconds go to the handler as WHAT_START_TIME, which starts the timer.
        Message msg = new Message();
        msg.what = WHAT_START_TIME;
        msg.obj = time;
        handler.sendMessage(msg);
    }

    /**
     * Runs one server request on a background thread, chosen by the task code, and handles its
     * reply on the main thread.
     */
    private class UserUpdatepasswordTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        private int task = -1;

        public UserUpdatepasswordTask(int task) {
            super(UserResetPasswordActivity.this);
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;
            // An unknown task code leaves data null.
            switch (task) {
                case TASK_SEND_CODE: {
                    HashMap<String, String> values = new HashMap<>();
                    values.put("phone", (String) params[0]);
                    data = APIHttp.post(APIUrls.url_post_user_updatePasswordAuthCode, values);
                }
                break;
                case TASK_USER_UPDATE_PASSWORD: {
                    HashMap<String, String> values = new HashMap<>();
                    values.put("phone", (String) params[0]);
                    values.put("password", (String) params[1]);
                    values.put("code", (String) params[2]);
                    data = APIHttp.post(APIUrls.URL_POST_USER_FORGOT_PASSWORD, values);
                }
                break;
            }
            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // After ResultManager.isOk accepts the call, the payload is parsed as JSON holding a
            // boolean success and, when false, a msg shown to the user.
            if (ResultManager.isOk(resultData)) {
                switch (task) {
                    case TASK_SEND_CODE: {
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // Only a confirmed send starts the resend countdown.
                                sendAuthCode();
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            // A payload without the expected fields is only logged; the user sees
                            // no message.
                            e.printStackTrace();
                        }
                    }
                    break;
                    case TASK_USER_UPDATE_PASSWORD: {
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                ToastUtils.showShort(getApplication(), "保存完成");
                                // Leaves the screen once the server accepts the new password.
                                finish();
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            } else {
                ToastUtils.showShort(getApplication(), "访问出错");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no ticks are posted to the handler after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
