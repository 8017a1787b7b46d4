/*
 * Runs phone-number registration in two steps: request an SMS auth code for the phone passed in
 * the launching intent, then submit that code with a chosen password. UserRegisterTask performs
 * both server calls off the UI thread and handles their JSON replies on it. A confirmed code
 * request calls sendAuthCode, which works out how many seconds of the resend countdown remain. It
 * passes that figure to the Handler, whose Timer ticks the resend button down once a second.
 * CommonUtil stores the countdown start per phone, with "60" marking that no countdown is running,
 * so reopening the screen resumes an unfinished countdown.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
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

public class UserRegisterActivity extends AppCompatActivity {

    @BindView(com.veltera.xingxingcao.R.id.edit_info)
    TextView tvHint;
    @BindView(com.veltera.xingxingcao.R.id.progressBar3)
    EditText etAuthcode;
    /**
     * Dispatches the three buttons by view id. The auth code is only checked for blankness before
     * the password section is revealed, and the password must be non-blank and at least 6
     * characters before registering.
     */
    @OnClick({com.veltera.xingxingcao.R.id.code, R.id.background, com.veltera.xingxingcao.R.id.searchHint})
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_sendAuthCode) {
            new UserRegisterTask(TASK_SEND_CODE).execute(strPhone);

        } else if (i == R.id.tv_next) {
            String authCode = etAuthcode.getText().toString().trim();
            if (CommonUtil.isBlank(authCode)) {
                ToastUtils.showShort(getApplication(), "验证码不能为空");
            } else {
                registerPasswordContainer.setVisibility(View.VISIBLE);
            }

        } else if (i == R.id.tv_register) {
            String authCode = etAuthcode.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            if (CommonUtil.isBlank(password)) {
                ToastUtils.showShort(getApplication(), "密码不能为空");
            } else if (password.length() < 6) {
                ToastUtils.showShort(getApplication(), "密码不能小于6位");
            } else {
                // The argument order (phone, password, code) must match the params indices read in
                // doInBackground.
                new UserRegisterTask(TASK_USER_REGISTER).execute(strPhone, password, authCode);
            }

        }
    }

    @BindView(com.veltera.xingxingcao.R.id.tv_next)
    ImageView ivDeletePassword;
    @BindView(com.veltera.xingxingcao.R.id.title1)
    EditText etPassword;
    @BindView(com.veltera.xingxingcao.R.id.registerPassword_container)
    ImageView ivShowPassword;
    @BindView(com.veltera.xingxingcao.R.id.searchHint)
    TextView tvSendAuthCode;
    @BindView(com.veltera.xingxingcao.R.id.iv_switch_open)
    View registerPasswordContainer;
    @BindView(com.veltera.xingxingcao.R.id.code)
    TextView tvNext;
    @BindView(R.id.background)
    TextView tvRegister;

    private static final String TAG = UserRegisterActivity.class.getSimpleName();
    /**
     * Set once from the intent extras and used as the key for the stored countdown start, as well
     * as in both requests.
     */
    private String strPhone;
    /**
     * Replaced on every WHAT_START_TIME; the running task cancels it itself when its count reaches
     * zero.
     */
    private Timer timer;
    /**
     * The message codes reuse the same values as the task codes, but they are switched on in
     * separate places, so they never meet.
     */
    private static final int WHAT_START_TIME = 100;
    private static final int WHAT_UPDATE_TIME = 200;
    private static final int TASK_SEND_CODE = 100;
    private static final int TASK_USER_REGISTER = 200;


    /**
     * Created during activity construction, so it is bound to the main thread's looper; Timer
     * callbacks send their updates here so that the button text changes on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_START_TIME:
                    // msg.obj is the remaining seconds as a string; a value of exactly 60 means a
                    // fresh countdown.
                    final int time = Integer.parseInt((String) msg.obj);
                    // Only a fresh countdown records the current time as its start. A resumed one,
                    // such as 35, keeps the earlier start so that its remaining time stays
                    // consistent.
                    if (time == 60) {
                        CommonUtil.setCountDown(getApplication(), strPhone, String.valueOf(System.currentTimeMillis()));
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        int t = time;

                        @Override
                        public void run() {
                            // The first tick runs immediately, so a start of 35 shows 35 down to 1
                            // over 35 seconds; on the next tick t is 0, and the button is
                            // re-enabled and the stored state reset to "60".
                            if (t <= 0) {
                                timer.cancel();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvSendAuthCode.setText("重新发送");
                                        tvSendAuthCode.setTextColor(getResources().getColor(R.color.title_color_blue));
                                        tvSendAuthCode.setEnabled(true);
                                        CommonUtil.setCountDown(getApplication(), strPhone, "60");
                                    }
                                });
                            } else {
                                // Timer runs on a background thread, so the displayed value goes
                                // through the handler rather than touching the view directly.
                                Message msg = new Message();
                                msg.what = WHAT_UPDATE_TIME;
                                msg.obj = t + " ";
                                handler.sendMessage(msg);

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
        setContentView(R.layout.activity_user_register);
        ButterKnife.bind(this);

        // Without extras there is no phone number to register, so the screen closes.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            strPhone = bundle.getString("phone");
            tvHint.setText(String.format(getResources().getString(R.string.str_send_authcode_phone), strPhone));
            tvSendAuthCode.setText("重新发送");
        } else {
            finish();
        }

        // The selected state of the icon records whether the password is currently shown as plain
        // text.
        ivShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivShowPassword.isSelected()) {

                    ivShowPassword.setSelected(false);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShowPassword.setBackgroundResource(R.mipmap.invisual);
                } else {
                    //显示密码
                    ivShowPassword.setSelected(true);
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShowPassword.setBackgroundResource(R.mipmap.visual);
                }
            }
        });
        // A code request goes out immediately on opening, so the first countdown starts without a
        // tap.
        new UserRegisterTask(TASK_SEND_CODE).execute(strPhone);
    }

    /**
     * A single AsyncTask class serves both requests; the int passed to the constructor chooses the
     * endpoint and how the reply is read.
     */
    private class UserRegisterTask extends MyLoadingAsyncTask<Object, Void, ResultData> {

        private int task = -1;

        public UserRegisterTask(int task) {
            super(UserRegisterActivity.this, (UserRegisterActivity.this.getString(R.string.str_login_wait)));
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;

            // An unrecognised task code leaves data null, which then goes to onPostExecute.
            switch (task) {
                case TASK_SEND_CODE:
                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("phone", (String) params[0]);
                    data = APIHttp.post(APIUrls.url_post_user_createAuthCodeOnReg, values);
                    break;
                case TASK_USER_REGISTER:
                    HashMap<String, String> values1 = new HashMap<String, String>();
                    values1.put("phone", (String) params[0]);
                    values1.put("password", (String) params[1]);
                    values1.put("code", (String) params[2]);
                    data = APIHttp.post(APIUrls.url_post_user_registByAuthCode, values1);
                    break;

            }
            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // A reply passing ResultManager.isOk may still report failure in its JSON "success"
            // flag, in which case the server's "msg" is shown; a malformed body is only logged.
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (task) {
                    case TASK_SEND_CODE:
                        try {
                            // A successful code request starts the countdown only after the server
                            // has confirmed that the code was sent.
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                sendAuthCode();
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(UserRegisterActivity.this.getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_USER_REGISTER:
                        try {

                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                ToastUtils.showShort(UserRegisterActivity.this.getApplication(), "注册完成");
                                // Finishing returns to whichever screen started registration.
                                UserRegisterActivity.this.finish();
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(UserRegisterActivity.this.getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                }


            } else {
                ToastUtils.showShort(UserRegisterActivity.this.getApplication(), "访问出错");
            }


        }
    }

    /**
     * Disables the resend button at once and computes the starting seconds from any stored
     * countdown start.
     */
    private void sendAuthCode() {
        tvSendAuthCode.setEnabled(false);
        String time = CommonUtil.getCountDown(getApplication(), strPhone);
        // "60" is the idle marker; any other stored value is a start time that has to be converted
        // into elapsed time.
        if (!time.equals("60")) {
            try {
                Date date = new Date();
                DateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                String oldtime = CommonUtil.getDateToString(time);
                Date codeTime = df.parse(oldtime);
                // For example, a start 25 000 ms ago gives 25000/1000/60 = 0 minutes, so the
                // countdown resumes at 60 − 25 = 35 seconds; at a minute or more it restarts from
                // 60.
                long diff = date.getTime() - codeTime.getTime();
                if (diff / 1000 / 60 < 1) {
                    time = String.valueOf(60 - diff / 1000);
                } else {
                    time = "60";
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The countdown Timer is created inside the handler, and this message is what starts it.
        Message msg = new Message();
        msg.what = WHAT_START_TIME;
        msg.obj = time;
        handler.sendMessage(msg);
    }
}
