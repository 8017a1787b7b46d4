/*
 * Runs the phone login screen. A phone number is first checked against the server, which either
 * reveals the password field or opens registration. The user can then log in with a password or an
 * SMS code, or through WeChat or QQ authorization. Every server call goes through UserLoginTask:
 * it posts form values in doInBackground and, for most tasks, acts on the JSON reply in
 * onPostExecute, while the third-party task handles its reply in the background. The send-code
 * button runs a one-second countdown driven by a Timer and the handler, and the start time is
 * stored per phone through CommonUtil so a later send within a minute resumes the remaining
 * seconds.
 */
package com.veltera.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.xingxingcao.ImSocketService;
import com.veltera.baseim.service.xingxingcao.MsgPushService;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.main.UserResetPasswordActivity;
import com.veltera.im.main.XxcMainActivity;
import com.veltera.im.service.AVChatService;
import com.veltera.im.third.TencentHelper;
import com.veltera.im.wxapi.WXManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity {
    private static final String TAG = "UserLoginActivity";

    /**
     * Listens for WXManager.ACTION_WEIXIN broadcasts that carry the WeChat authorization code. It
     * is registered in onCreate and unregistered in onDestroy.
     */
    private WechatReceiver wxReceiver = null;
    @BindView(com.veltera.xingxingcao.R.id.tv_loginOrRegister)
    TextView tvLoginOrRegister;
    @BindView(com.veltera.xingxingcao.R.id.loginPassword_container)
    View loginPasswordContainer;
    @BindView(com.veltera.xingxingcao.R.id.tv_login)
    TextView tvLogin;

    @BindView(com.veltera.xingxingcao.R.id.tv_login_authCode)
    TextView tvLoginAuthCode;
    @BindView(com.veltera.xingxingcao.R.id.loginAuthCode_container)
    View loginAuthCodeContainer;
    @BindView(com.veltera.xingxingcao.R.id.tv_authLogin)
    TextView tvAuthLogin;
    @BindView(com.veltera.xingxingcao.R.id.iv_delete)
    ImageView ivDelete;

    @BindView(com.veltera.xingxingcao.R.id.iv_delete_password)
    ImageView ivDeletePassword;
    @BindView(com.veltera.xingxingcao.R.id.et_phone)
    EditText etPhone;
    @BindView(com.veltera.xingxingcao.R.id.et_password)
    EditText etPassword;
    @BindView(com.veltera.xingxingcao.R.id.tv_hint)
    TextView tvHint;
    @BindView(com.veltera.xingxingcao.R.id.etAuthcode)
    EditText etAuthcode;
    @BindView(com.veltera.xingxingcao.R.id.iv_show_password)
    ImageView ivShowPassword;
    @BindView(com.veltera.xingxingcao.R.id.tv_resetPassword)
    TextView tvResetPassword;
    @BindView(com.veltera.xingxingcao.R.id.tv_sendAuthCode)
    TextView tvSendAuthCode;
    @BindView(com.veltera.xingxingcao.R.id.login_container)
    View loginContainer;

    /**
     * Each task code picks a branch in both UserLoginTask.doInBackground and onPostExecute.
     * TASK_USER_THIRD_LOGIN_AUTHCODE has no onPostExecute case, so its reply is handled entirely
     * inside doInBackground.
     */
    private static final int TASK_USER_LOGIN_CHECK = 100;//检测输入的账号是否能登录
    private static final int TASK_USER_LOGIN_PASSWORD = 200;//密码登录
    private static final int TASK_USER_SEND_AUTHCODE = 300;//发送验证码
    private static final int TASK_USER_LOGIN_AUTHCODE = 400;//验证码登录
    private static final int TASK_USER_THIRD_LOGIN_AUTHCODE = 500;//第三方登录


    /**
     * Phone number the last code was requested for. Only the send-code and code-login-button
     * clicks set it, and code login and the countdown key reuse it. Editing the phone field after
     * sending a code therefore does not change the number used for code login.
     */
    private String strPhone;

    /**
     * Replaced with a new Timer on each WHAT_START_TIME message; it cancels itself once the count
     * reaches zero.
     */
    private Timer timer;
    /**
     * For WHAT_START_TIME, msg.obj is the starting seconds as a String. For WHAT_UPDATE_TIME, it
     * is the current second followed by a space.
     */
    private static final int WHAT_START_TIME = 100;
    private static final int WHAT_UPDATE_TIME = 200;

    /**
     * Created with no Looper argument on the activity's main thread, so handleMessage runs on the
     * UI thread. This lets the Timer's background thread drive label updates through sendMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_START_TIME:
                    // sendAuthCode always supplies the seconds as a String, so the cast and parse
                    // assume that form.
                    int time = Integer.parseInt((String) msg.obj);
                    if (time == 60) {
                        // Only a full 60-second start records a new start time, keyed by phone. A
                        // resumed countdown keeps the earlier time, so sendAuthCode can later
                        // compute the elapsed seconds from it.
                        CommonUtil.setCountDown(UserLoginActivity.this.getApplication(), strPhone, String.valueOf(System.currentTimeMillis()));
                    }
                    timer = new Timer();
                    // Runs first with no delay, then every 1000 ms. Starting from 60, the ticks
                    // post 60, 59, … 1, and the 61st run sees t == 0 and stops.
                    timer.schedule(new TimerTask() {
                        int t = time;

                        @Override
                        public void run() {
                            // The Timer thread cannot touch views, so the reset goes through
                            // runOnUiThread. The stored countdown for this phone is set back to
                            // "60" so the next send starts a fresh minute.
                            if (t <= 0) {
                                timer.cancel();
                                UserLoginActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvSendAuthCode.setText("重新发送");
                                        tvSendAuthCode.setTextColor(getResources().getColor(R.color.title_color_blue));
                                        tvSendAuthCode.setEnabled(true);
                                        CommonUtil.setCountDown(UserLoginActivity.this.getApplication(), strPhone, "60");
                                    }
                                });
                            } else {
                                // A new Message is built for every tick. The value is posted
                                // before the decrement, so the first label shows the starting
                                // number itself.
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
                    // Fills the seconds string into the str_send_authcode_time format and greys
                    // the label while counting.
                    tvSendAuthCode.setText(String.format(getResources().getString(R.string.str_send_authcode_time), (String) msg.obj));
                    tvSendAuthCode.setTextColor(getResources().getColor(R.color.title_color_gray));
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        ButterKnife.bind(this);
        Log.d(TAG, "onCreate: " + getPackageName());

        // The receiver must be registered before the WeChat flow starts, or the code broadcast is
        // lost.
        wxReceiver = new WechatReceiver();
        IntentFilter wxFilter = new IntentFilter(WXManager.ACTION_WEIXIN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On SDK O and later the RECEIVER_NOT_EXPORTED flag is passed, which limits delivery
            // to broadcasts from the app itself.
            this.registerReceiver(wxReceiver, wxFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(wxReceiver, wxFilter);
        }

        // Shows the clear-phone icon only while the phone field holds text.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence != null) {
                    if (charSequence.toString().equals("")) {
                        ivDelete.setVisibility(View.GONE);
                    } else {
                        ivDelete.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Shows the clear-password icon only while the password field holds text.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence != null) {
                    if (charSequence.toString().equals("")) {
                        ivDeletePassword.setVisibility(View.GONE);
                    } else {
                        ivDeletePassword.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The icon's selected state records whether the password is shown as plain text. Each
        // click flips both the transformation method and the icon drawable.
        ivShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivShowPassword.isSelected()) {
                    ivShowPassword.setSelected(false);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShowPassword.setBackgroundResource(R.drawable.invisual);
                } else {
                    ivShowPassword.setSelected(true);
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShowPassword.setBackgroundResource(R.drawable.visual);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored non-blank token means a user is already logged in. In that case the screen
        // jumps straight to XxcMainActivity and finishes itself. Otherwise it calls
        // finishAllActivity.
        if (!CommonUtil.isBlank(this.getUserInfo().getToken())) {

            openActivity(XxcMainActivity.class);
            this.finish();
        } else {
            finishAllActivity();
        }
    }

    @OnClick({R.id.tv_loginOrRegister, R.id.tv_login, R.id.tv_authLogin, R.id.tv_login_authCode, R.id.tv_resetPassword, R.id.tv_sendAuthCode, R.id.iv_delete, R.id.iv_delete_password, R.id.login_weixin, R.id.login_qq})
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Each branch either validates input and starts one
        // UserLoginTask, or only changes local UI.
        int i = view.getId();
        if (i == R.id.tv_sendAuthCode) {
            // The number is captured into strPhone here so that the later code login and the
            // countdown use the same phone. Unlike the check branch, no length check is applied.
            strPhone = etPhone.getText().toString().trim();
            tvHint.setText(String.format(getResources().getString(R.string.str_send_authcode_phone), strPhone));
            // The label is set before the request. The button is only disabled and the countdown
            // only begins after the server confirms, in sendAuthCode.
            tvSendAuthCode.setText("重新发送");
            new UserLoginTask(TASK_USER_SEND_AUTHCODE).execute(strPhone);

        } else if (i == R.id.tv_login_authCode) {
            String authcode = etAuthcode.getText().toString().trim();
            if (CommonUtil.isBlank(authcode)) {
                ToastUtils.showShort(this.getApplication(), "验证码不能为空");
                return;
            }
            // Sends strPhone, the number the code was requested for, not the current field text.
            new UserLoginTask(TASK_USER_LOGIN_AUTHCODE).execute(strPhone, authcode);


        } else if (i == R.id.tv_loginOrRegister) {
            // Rejects a blank phone and any phone shorter than 11 characters after trimming.
            // Longer input is passed to the server unchanged.
            String phone = etPhone.getText().toString().trim();
            if (CommonUtil.isBlank(phone)) {
                ToastUtils.showShort(this.getApplication(), "手机号不能为空");
                return;
            } else if (phone.length() < 11) {
                ToastUtils.showShort(this.getApplication(), "请输入完整手机号");
                return;
            }
            new UserLoginTask(TASK_USER_LOGIN_CHECK).execute(phone);

        } else if (i == R.id.tv_login) {
            String phone = etPhone.getText().toString().trim();
            // The password must be at least 6 characters after trimming. The phone field is not
            // checked again here.
            String password = etPassword.getText().toString().trim();
            if (CommonUtil.isBlank(password)) {
                ToastUtils.showShort(this.getApplication(), "密码不能为空");
                return;
            } else if (password.length() < 6) {
                ToastUtils.showShort(this.getApplication(), "密码不能小于6位");
                return;
            }
            new UserLoginTask(TASK_USER_LOGIN_PASSWORD).execute(phone, password);
        } else if (i == R.id.tv_authLogin) {
            // Reveals the code-entry panel and immediately requests a code for the current phone,
            // the same way the send-code branch does.
            loginAuthCodeContainer.setVisibility(View.VISIBLE);
            strPhone = etPhone.getText().toString().trim();
            tvHint.setText(String.format(getResources().getString(R.string.str_send_authcode_phone), strPhone));
            tvSendAuthCode.setText("重新发送");
            new UserLoginTask(TASK_USER_SEND_AUTHCODE).execute(strPhone);
        } else if (i == R.id.tv_resetPassword) {
            String phone = etPhone.getText().toString().trim();
            Bundle bundle = new Bundle();
            bundle.putString("phone", phone);
            // The current phone text is passed to the reset screen under the key "phone", even
            // when it is empty.
            openActivity(UserResetPasswordActivity.class, bundle);
        } else if (i == R.id.iv_delete) {
            etPhone.setText("");
        } else if (i == R.id.iv_delete_password) {
            etPassword.setText("");
        } else if (i == R.id.login_weixin) {
            // Only starts the WeChat flow. The result comes back later as a broadcast to
            // WechatReceiver.
            WXManager.startAuth(getApplicationContext());

        } else if (i == R.id.login_qq) {
            // QQ login runs in two steps: authorization, then refreshUserInfo, and only after both
            // complete is QQLogin called with the SDK's openid. Cancel or error in either step
            // only logs or does nothing, so no server call is made.
            TencentHelper.auth(UserLoginActivity.this, new IUiListener() {
                @Override
                public void onComplete(Object arg0) {
                    TencentHelper.refreshUserInfo(UserLoginActivity.this, new IUiListener() {
                        @Override
                        public void onComplete(Object arg0) {
                            Log.e(TAG, "onComplete: ");
                            QQLogin(TencentHelper.getOpenId());
                        }

                        @Override
                        public void onCancel() {
                            Log.e(TAG, "onCancel: ");
                        }

                        @Override
                        public void onError(UiError arg0) {
                            Log.e(TAG, "onError: ");
                        }
                    });
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(UiError arg0) {

                }

            });
        }
    }

    /**
     * One instance serves one request. The task code fixed in the constructor decides which
     * endpoint doInBackground posts to and how onPostExecute reacts.
     */
    private class UserLoginTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        private int task = -1;

        /**
         * Set in doInBackground so onPostExecute can read it later. LOGIN_CHECK uses phone to open
         * registration.
         */
        private String phone = "";

        /**
         * Only the password task assigns this. For code login it stays empty, and that empty
         * string is what setPassword receives.
         */
        private String password = "";

        public UserLoginTask(int task) {
            super(UserLoginActivity.this);
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            // Stays null for a task code not listed in the switch. onPostExecute then depends on
            // ResultManager.isOk to reject it.
            ResultData data = null;
            HashMap<String, String> values;
            switch (task) {
                case TASK_USER_LOGIN_CHECK:
                    // The order of params differs by task: check takes [phone], password takes
                    // [phone, password], code login takes [phone, code], send takes [phone], and
                    // third-party takes [loginType, id].
                    phone = (String) params[0];
                    values = new HashMap<String, String>();
                    values.put("phone", (String) params[0]);
                    data = APIHttp.post(APIUrls.url_post_user_checkPhoneLogin, values);
                    break;
                case TASK_USER_LOGIN_PASSWORD:
                    password = (String) params[1];
                    values = new HashMap<String, String>();
                    values.put("phone", (String) params[0]);
                    values.put("password", (String) params[1]);
                    data = APIHttp.post(APIUrls.url_post_user_login, values);
                    break;
                case TASK_USER_LOGIN_AUTHCODE:
                    phone = (String) params[0];
                    values = new HashMap<String, String>();
                    values.put("phone", (String) params[0]);
                    values.put("code", (String) params[1]);
                    data = APIHttp.post(APIUrls.url_post_user_loginByAuthCode, values);
                    break;
                case TASK_USER_SEND_AUTHCODE:
                    phone = (String) params[0];
                    values = new HashMap<String, String>();
                    values.put("phone", (String) params[0]);
                    data = APIHttp.post(APIUrls.url_post_user_createAuthCodeOnLogin, values);
                    break;
                case TASK_USER_THIRD_LOGIN_AUTHCODE:
                    values = new HashMap<String, String>();
                    String loginType = (String) params[0];
                    // Any loginType other than "3" or "4" leaves the map empty, but it is still
                    // posted.
                    if (loginType.equals("3")) {//wx
                        values.put("loginType", (String) params[0]);
                        values.put("weixinId", (String) params[1]);
                    } else if (loginType.equals("4")) {//qq
                        values.put("loginType", (String) params[0]);
                        values.put("qqId", (String) params[1]);
                    }
                    Log.e(TAG, "doInBackground: " + values.toString());
                    data = APIHttp.post(APIUrls.url_post_user_login, values);
                    // The reply is parsed here on the worker thread because onPostExecute has no
                    // case for this task. On success the user is stored and XxcMainActivity is
                    // opened. Unlike the password path, no services are started and this activity
                    // is not finished.
                    if (ResultManager.isOk(data)) {
                        try {
                            JSONObject json = new JSONObject(data.getData().toString());
                            Log.e(TAG, "onPostExecute: " + data.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                JSONObject userJson = json.getJSONObject("data");
                                Log.e(TAG, "onPostExecute: " + userJson.toString());
                                UserInfo userInfo = UserInfo.getInstanceFromJson(userJson);
                                setUserInfo(userInfo);
                                Intent intent = new Intent(UserLoginActivity.this, XxcMainActivity.class);
                                startActivity(intent);
                            } else {
                                String msg = json.getString("msg");
                                int code = json.getInt("code");
                                Log.e(TAG, "onPostExecute: code" + code);
                                // code 100: the third-party account has no bound phone yet
                                if (code == 100) {
                                    // Hands the login type and third-party id to the bind screen
                                    // so it can finish the same login after a phone is attached.
                                    Intent intent = new Intent(UserLoginActivity.this, ThirdLoginBindPhoneActivity.class);
                                    intent.putExtra("loginType", (String) params[0]);
                                    intent.putExtra("id", (String) params[1]);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // Any result that ResultManager.isOk rejects gets one generic toast, whatever the
            // task.
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (this.task) {
                    case UserLoginActivity.TASK_USER_LOGIN_CHECK:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // A success reply means the phone can log in, so the password
                                // panel appears. Otherwise registration opens with the checked
                                // phone prefilled.
                                loginPasswordContainer.setVisibility(View.VISIBLE);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("phone", phone);
                                UserLoginActivity.this.openActivity(UserRegisterActivity.class, bundle);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case UserLoginActivity.TASK_USER_LOGIN_AUTHCODE:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                JSONObject userJson = json.getJSONObject("data");
                                Log.e(TAG, "onPostExecute: " + userJson.toString());
                                UserInfo userInfo = UserInfo.getInstanceFromJson(userJson);
                                // password is still "" here, because only the password task sets
                                // it.
                                userInfo.setPassword(password);
                                setUserInfo(userInfo);
                                // The user is stored first and the three services are started
                                // next. Only then does the screen switch to XxcMainActivity and
                                // finish, so Back does not return to login.
                                setCurrentAccountInfo(userInfo);
                                startService(new Intent(UserLoginActivity.this, ImSocketService.class));
                                startService(new Intent(UserLoginActivity.this, AVChatService.class));
                                startService(new Intent(UserLoginActivity.this, MsgPushService.class));
                                UserLoginActivity.this.startActivity(new Intent(UserLoginActivity.this, XxcMainActivity.class));
                                UserLoginActivity.this.finish();
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case UserLoginActivity.TASK_USER_LOGIN_PASSWORD:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            Log.e(TAG, "onPostExecute: " + resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                JSONObject userJson = json.getJSONObject("data");

                                UserInfo userInfo = UserInfo.getInstanceFromJson(userJson);
                                // Keeps the password typed at login on the stored user before
                                // saving it.
                                userInfo.setPassword(password);
                                setUserInfo(userInfo);
                                setCurrentAccountInfo(userInfo);
                                startService(new Intent(UserLoginActivity.this, ImSocketService.class));
                                startService(new Intent(UserLoginActivity.this, AVChatService.class));
                                startService(new Intent(UserLoginActivity.this, MsgPushService.class));
                                UserLoginActivity.this.startActivity(new Intent(UserLoginActivity.this, XxcMainActivity.class));
                                UserLoginActivity.this.finish();
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case UserLoginActivity.TASK_USER_SEND_AUTHCODE:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // The countdown only starts once the server has confirmed it sent
                                // the code. A failure shows the server's msg instead.
                                sendAuthCode();
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                ToastUtils.showShort(UserLoginActivity.this.getApplication(), "访问出错");
            }
        }
    }

    /**
     * Works out how many seconds of the countdown remain for strPhone, then hands that number to
     * the handler. For example, a code sent 20 s ago gives diff = 20000, so diff/60000 = 0, the
     * time becomes 40, and the count runs 40 to 1. A code sent 90 s ago gives diff/60000 = 1, so
     * the count restarts at 60.
     */
    private void sendAuthCode() {
        // Stays disabled for the whole count. The Timer re-enables it at zero.
        tvSendAuthCode.setEnabled(false);
        // The stored value is either "60" after a finished or never-started count, or the start
        // time in milliseconds saved by the handler.
        String time = CommonUtil.getCountDown(getApplication(), strPhone);
        if (!time.equals("60")) {
            try {
                Date date = new Date();
                // The string from getDateToString must fit this pattern. If it does not,
                // ParseException is caught and time keeps the stored value unchanged.
                DateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                String oldtime = CommonUtil.getDateToString(time);
                Date codeTime = df.parse(oldtime);
                long diff = date.getTime() - codeTime.getTime();
                // Integer division gives whole minutes. Any elapsed time under 60000 ms counts as
                // still within the minute.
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
        handler.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the code panel, then the password panel. The system's default Back
        // handling only runs when neither panel is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loginAuthCodeContainer.isShown()) {
                // This drops only label updates that are already queued. The Timer thread keeps
                // running and posting further ticks.
                handler.removeMessages(WHAT_UPDATE_TIME);
                loginAuthCodeContainer.setVisibility(View.GONE);
                return true;
            } else if (loginPasswordContainer.isShown()) {
                loginPasswordContainer.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 微信登录
     */
    private void WXLogin(String openid) {
        Log.d(TAG, "WXLogin: openid " + openid);
        // The "3" makes doInBackground send the id as weixinId.
        new UserLoginTask(TASK_USER_THIRD_LOGIN_AUTHCODE).execute("3", openid);
    }

    private class WechatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is read only when the intent is non-null. The filter limits delivery to
            // ACTION_WEIXIN.
            if (intent != null) {
                String action = intent.getAction();
                LogUtil.d(TAG, "onReceive: action " + action);
                if (action.equals(WXManager.ACTION_WEIXIN)) {
                    String code = intent.getStringExtra("code");
                    Log.e(TAG, "onReceive: code" + code);
                    // The code is stored in WXManager first, because WXEntryTask reads it from
                    // there to fetch the token.
                    WXManager.setCode(code);
                    new WXEntryTask().execute();

                }
            }
        }
    }

    /**
     * Exchanges the WeChat code for a token off the UI thread. On success it starts the
     * third-party login with the openid WXManager now holds.
     */
    public class WXEntryTask extends AsyncTask<Object, Void, ResultData> {

        @Override
        protected ResultData doInBackground(Object... params) {
            return WXManager.fetchToken();

        }

        @Override
        protected void onPostExecute(ResultData data) {
            super.onPostExecute(data);
            // A result that arrives after the activity started finishing is ignored, so no task or
            // toast is started for a closing screen.
            if (!isFinishing()) {
                if (ResultManager.isOk(data)) {
                    WXLogin(WXManager.getOpenid());

                } else {
                    ToastUtils.showShort(UserLoginActivity.this.getApplicationContext(), "获取授权信息失败");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver does not outlive the activity.
        if (wxReceiver != null) {
            unregisterReceiver(wxReceiver);
        }
    }

    /*
     * QQ登录
     */
    private void QQLogin(String openid) {
        Log.d(TAG, "QQLogin: openid " + openid);
        // The "4" makes doInBackground send the id as qqId.
        new UserLoginTask(TASK_USER_THIRD_LOGIN_AUTHCODE).execute("4", openid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + requestCode);
        // 11101: Tencent SDK login request code
        if (requestCode == 11101) {
            // Passes the result data to the Tencent SDK. The listener given here ignores complete,
            // error and cancel alike.
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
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
        }
        // The superclass still receives every result, including the Tencent one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
