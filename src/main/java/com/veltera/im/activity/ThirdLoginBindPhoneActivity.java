/*
 * Binds a phone number to a third-party login and registers the account through two server calls
 * made by the inner task. The send-code button checks the number and posts it. When the server
 * reports success, sendAuthCode works out how many seconds of this phone's countdown remain and
 * passes that to the main-thread handler. The handler starts a one-second Timer that keeps the
 * button disabled and updates its label. The bind button posts the phone, the code and the
 * third-party id, stores the returned user, and opens the main screen. The countdown start time is
 * kept per phone through CommonUtil, so a second send within a minute resumes the countdown
 * instead of restarting it.
 */
package com.veltera.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.main.XxcMainActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginBindPhoneActivity extends BaseActivity {
    /**
     * Login type from the launching intent; "3" sends the third-party id as weixinId and "4" as
     * qqId, and any other value sends neither.
     */
    private String loginType;
    /**
     * Third-party account id from the intent's "id" extra, passed as the third task parameter when
     * binding.
     */
    private String loginId;
    /**
     * Phone the countdown is keyed on; it is set on each click, so sendAuthCode and the handler
     * read the number that was just submitted.
     */
    private String strPhone;
    private static final String TAG = "ThirdLoginBindPhoneActi";

    @BindView(R.id.visible)
    EditText etAuthcode;
    @BindView(com.veltera.xingxingcao.R.id.loginAuthCode_container)
    EditText et_phone;
    @BindView(com.veltera.xingxingcao.R.id.searchHint)
    TextView tvSendAuthCode;
    @BindView(R.id.masked)
    TextView tv_bind_phone;

    private static final int WHAT_START_TIME = 100;
    private static final int WHAT_UPDATE_TIME = 200;
    /**
     * A new Timer is created by each start message; its TimerTask cancels it once the count
     * reaches zero.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_user_third_login_authcode);
        ButterKnife.bind(this);
        addActivity(this);
        loginType = getIntent().getStringExtra("loginType");
        loginId = getIntent().getStringExtra("id");
    }

    @OnClick({R.id.tv_sendAuthCode, R.id.tv_bind_phone})
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_sendAuthCode) {
            // length() counts the raw text, so an 11-digit number with surrounding spaces fails
            // here, while the bind path below trims.
            if (CommonUtil.isBlank(et_phone.getText().toString()) || et_phone.length() != 11) {
                ToastUtils.showShort(getApplication(), "请输入正确的手机号");
            } else {
                strPhone = et_phone.getText().toString();
                new UserRegisterTask(TASK_SEND_CODE).execute(strPhone);
            }
        } else if (i == R.id.tv_bind_phone) {
            String authCode = etAuthcode.getText().toString().trim();
            if (CommonUtil.isBlank(authCode)) {
                ToastUtils.showShort(getApplication(), "请输入验证码");
            } else {
                strPhone = et_phone.getText().toString().trim();
                // loginId goes third so doInBackground can put it under the key that loginType
                // picks.
                new UserRegisterTask(TASK_USER_REGISTER).execute(strPhone, authCode, loginId);
            }
        }
    }

    /**
     * 发送验证码
     */
    private static final int TASK_SEND_CODE = 100;
    /**
     * 绑定手机号注册
     */
    private static final int TASK_USER_REGISTER = 200;
    /**
     * Runs one of the two posts in the background, chosen by the constructor's task code, and
     * handles the reply on the main thread; each click creates a new instance because an AsyncTask
     * runs only once.
     */
    private class UserRegisterTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        private int task = -1;

        public UserRegisterTask(int task) {
            super(ThirdLoginBindPhoneActivity.this, ThirdLoginBindPhoneActivity.this.getString(R.string.str_login_wait));
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;
            switch (task) {
                case TASK_SEND_CODE:
                    HashMap<String, String> values = new HashMap<>();
                    values.put("phone", (String) params[0]);
                    data = APIHttp.post(APIUrls.URL_THIRD_LOGIN_AUTHCODE, values);
                    break;
                case TASK_USER_REGISTER:
                    HashMap<String, String> param = new HashMap<>();
                    param.put("phone", (String) params[0]);
                    param.put("code", (String) params[1]);
                    if (loginType.equals("3")) {
                        param.put("weixinId", (String) params[2]);
                    } else if (loginType.equals("4")) {
                        param.put("qqId", (String) params[2]);
                    }
                    data = APIHttp.post(APIUrls.URL_POST_USER_PHONE_REGISTER, param);
                    break;
            }
            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // A failed HTTP result shows a generic error; a parsed body moves on only when success
            // is true, otherwise the server's msg is shown.
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                JSONObject json;
                switch (task) {
                    case TASK_SEND_CODE:
                        try {
                            json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            // The countdown starts on the main thread once the server has sent the code.
                            if (success) {
                                sendAuthCode();
                            } else {
                                ToastUtils.showShort(getApplication(), "" + json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_USER_REGISTER:
                        try {
                            json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                ToastUtils.showShort(getApplication(), "注册完成");
                                JSONObject userJson = json.getJSONObject("data");
                                Log.e(TAG, "onPostExecute: " + userJson.toString());
                                // The session user is stored through BaseActivity's setUserInfo
                                // before the main screen starts, and finish removes this screen
                                // from the back stack.
                                UserInfo userInfo = UserInfo.getInstanceFromJson(userJson);
                                setUserInfo(userInfo);
                                Intent intent = new Intent(ThirdLoginBindPhoneActivity.this, XxcMainActivity.class);
                                startActivity(intent);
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

    private void sendAuthCode() {
        tvSendAuthCode.setEnabled(false);
        // "60" means no countdown is in progress for this phone; any other value is the start time
        // the handler stored when a fresh countdown began.
        String time = CommonUtil.getCountDown(getApplication(), strPhone);
        if (!time.equals("60")) {
            Date date;
            try {
                date = new Date();
                DateFormat df = new SimpleDateFormat(
                        "yy-MM-dd HH:mm:ss");
                String oldtime = CommonUtil.getDateToString(time);
                Date codeTime = df.parse(oldtime);
                // Example: a code sent 20 seconds ago gives diff 20000, so diff / 60000 is 0 and
                // the countdown resumes at 60 - 20 = 40 seconds; at 60 seconds or more it starts
                // again from 60.
                long diff = date.getTime() - codeTime.getTime();
                if (diff / (60 * 1000) < 1) {// 间隔时间小于1分钟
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

    /**
     * The handler is created while the activity is constructed, so its messages run on the main
     * thread; the Timer thread posts each tick here instead of touching views itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_START_TIME:
                    final int time = Integer.parseInt((String) msg.obj);
                    // Only a fresh 60-second run records its start time; a resumed run keeps the
                    // earlier stamp, so later re-entries still measure from the first send.
                    if (time == 60) {
                        CommonUtil.setCountDown(getApplication(), strPhone,
                                String.valueOf(System.currentTimeMillis()));
                    }
                    timer = new Timer();
                    // Fires at once and then every second, sending t, t-1, ... down to 1 as label
                    // text. At zero it cancels and, on the UI thread, restores the resend label
                    // and colour, re-enables the button, and resets the stored state to "60" so
                    // the next send starts fresh.
                    timer.schedule(new TimerTask() {
                        int t = time;

                        @Override
                        public void run() {
                            if (t <= 0) {
                                timer.cancel();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvSendAuthCode.setText("重新发送");
                                        tvSendAuthCode.setTextColor(getResources()
                                                .getColor(R.color.title_color_blue));
                                        tvSendAuthCode.setEnabled(true);
                                        CommonUtil.setCountDown(getApplication(), strPhone, "60");
                                    }
                                });
                            } else {
                                Message msg = new Message();
                                msg.what = WHAT_UPDATE_TIME;
                                // The value, with its trailing space, is formatted into
                                // str_send_authcode_time by the WHAT_UPDATE_TIME branch.
                                msg.obj = t + " ";
                                handler.sendMessage(msg);
                                t--;
                            }
                        }
                    },0, 1000);
                    break;
                case WHAT_UPDATE_TIME:
                    tvSendAuthCode.setText(String.format(getResources().getString(R.string.str_send_authcode_time), (String) msg.obj));
                    tvSendAuthCode.setTextColor(getResources().getColor(R.color.title_color_gray));
                    break;
            }
        }
    };
}
