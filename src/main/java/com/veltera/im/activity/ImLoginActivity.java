/*
 * Signs a user in with phone and password and then hands off to the main screen. An intent extra
 * loginType of "switch" marks an account switch. Any other entry lets onResume close other screens
 * and, when a token is already stored, go straight to the main screen. The login button runs
 * UserLoginTask, which posts the credentials and, on success, stores the returned user, starts the
 * socket, call and push services and opens XxcMainActivity; on a switch that hand-off waits 1000
 * ms after cancelling notifications and calling loginInit.
 */
package com.veltera.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltera.baseim.R;
import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.xingxingcao.ImSocketService;
import com.veltera.baseim.service.xingxingcao.MsgPushService;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.main.XxcMainActivity;
import com.veltera.im.manager.PreferenceManager;
import com.veltera.im.service.AVChatService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ImLoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ImLoginActivity";

    private EditText username = null;
    private EditText password = null;

    private Button bt_login;
    private TextView tv_regester,tv_forgot;
    private ImageView iv_weixin,iv_phone;
    /**
     * Empty unless the launching intent says "switch"; it is compared with equals, so it must
     * never be null, hence the "" default in both places.
     */
    private String loginType = "";

    //用户登陆任务
    private static final int TASK_USER_LOGIN_PASSWORD = 100;

    /**
     * Resolved through com.veltera.baseim.R, the R imported here, while the other ids name
     * com.veltera.im.R in full.
     */
    @BindView(R.id.title)
    TextView title;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(com.veltera.im.R.layout.activity_im_login);

        // Binding must follow setContentView so the title view exists when @BindView fills it.
        ButterKnife.bind(this);
        title.setText("登录");
        username = (EditText) findViewById(com.veltera.im.R.id.ed_login_username);
        password = (EditText) findViewById(com.veltera.im.R.id.ed_login_password);

        bt_login = (Button) findViewById(com.veltera.im.R.id.bt_login);
        tv_forgot = (TextView)findViewById(com.veltera.im.R.id.forgot_password);
        tv_regester = (TextView) findViewById(com.veltera.im.R.id.tv_goto_regester);
        iv_weixin = (ImageView)findViewById(com.veltera.im.R.id.iv_weixin);
        iv_phone = (ImageView)findViewById(com.veltera.im.R.id.iv_phone);

        bt_login.setOnClickListener(this);
        tv_forgot.setOnClickListener(this);
        tv_regester.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_phone.setOnClickListener(this);

        // getExtras is null when the intent carries no extras, and loginType then stays "".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            loginType = bundle.getString("loginType", "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a normal entry every other activity is closed, and if an earlier login left a token
        // the user skips this form for the main screen.
        if (!loginType.equals("switch")) {
            finishAllActivity();
            if (!CommonUtil.isBlank(getUserInfo().getToken())) {
                openActivity(XxcMainActivity.class);
                finish();
            }
        }

        /**
         * 观察者监听
         */
        CommonUtil.observeSoftKeyboard(ImLoginActivity.this, new CommonUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
                // Records the keyboard height only when it is shown with a positive height, so a
                // hide event never overwrites the saved value.
                if (visible && softKeybardHeight > 0) {
                    //保存软键盘高度
                    PreferenceManager.getInstance().setSoftKeybardHeight(softKeybardHeight);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        int i = view.getId();
        if (i == com.veltera.im.R.id.bt_login) {
            // Both inputs are trimmed, so surrounding spaces are dropped from the password before
            // it is sent.
            String account = username.getText().toString().trim();
            String pw = password.getText().toString().trim();
            if (CommonUtil.isBlank(account)){
                ToastUtils.showShort(getApplication(),"用户名不能为空");
            }else if (CommonUtil.isBlank(pw)){
                ToastUtils.showShort(getApplication(),"密码不能为空");
            }else {
                // Passes account then password; doInBackground reads them at index 0 and 1.
                new UserLoginTask(TASK_USER_LOGIN_PASSWORD).execute(account, pw);
            }

        } else if (i == com.veltera.im.R.id.tv_goto_regester) {
            openActivity(ImRegisterActivity.class);
        } else if (i == com.veltera.im.R.id.forgot_password) {
            openActivity(ImForgotPasswordActivity.class);
        } else if (i == com.veltera.im.R.id.iv_weixin) {

        } else if (i == com.veltera.im.R.id.iv_phone) {

        }

    }

    private class UserLoginTask extends MyLoadingAsyncTask<Object, Void, ResultData> {

        /**
         * Kept from the background call so onPostExecute can set it on the UserInfo built from the
         * reply.
         */
        private String password;
        private int task = -1;

        public UserLoginTask(int task) {
            super(ImLoginActivity.this, getString(com.veltera.im.R.string.str_login_wait));

            this.task = task;
        }


        @Override
        protected ResultData doInBackground(Object... params) {

            ResultData rd = null;

            // Only the password login task is handled; any other value leaves rd null.
            switch (task) {

                case TASK_USER_LOGIN_PASSWORD: {


                    password = (String) params[1];

                    HashMap<String, String> values = new HashMap<String, String>();

                    values.put("phone", (String) params[0]);

                    values.put("password", (String) params[1]);


                    String url = APIUrls.URL_POST_USER_LOGIN_PHONE;

                    rd = APIHttp.post(url, values);

                }
                break;
            }
            return rd;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);

            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: ");
                switch (task) {

                    case TASK_USER_LOGIN_PASSWORD: {

                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            // The reply carries a success flag, then a user object on success or a
                            // msg string shown as is on failure.
                            boolean status = json.getBoolean("success");
                            if (status){
                                JSONObject userJson = json.getJSONObject("user");
                                final UserInfo userInfo = UserInfo.getInstanceFromJson(userJson);
                                userInfo.setPassword(password);
                                if (loginType.equals("switch")) {
                                    IMChatManager.getInstance(getApplication()).notificationCancelAll();
                                    loginInit();
                                    // When the signed-in account differs from the current one, the
                                    // current account is passed to setAccountInfo before it is
                                    // replaced below.
                                    if (!userInfo.getId().equals(getCurrentAccountInfo().getId())) {
                                        setAccountInfo(getCurrentAccountInfo());
                                    }
                                    // The new user is stored and the services started only after
                                    // 1000 ms; all other activities are closed first so the main
                                    // screen starts alone.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setUserInfo(userInfo);
                                            setCurrentAccountInfo(userInfo);
                                            finishAllActivity();
                                            startService(new Intent(ImLoginActivity.this, ImSocketService.class));
                                            startService(new Intent(ImLoginActivity.this, AVChatService.class));
                                            startService(new Intent(ImLoginActivity.this, MsgPushService.class));
                                            startActivity(new Intent(ImLoginActivity.this, XxcMainActivity.class));
                                            finish();
                                        }
                                    }, 1000);

                                } else {
                                    // A normal login stores the user at once, with no notification
                                    // cancel, no loginInit and no delay.
                                    setUserInfo(userInfo);
                                    setCurrentAccountInfo(userInfo);
                                    startService(new Intent(ImLoginActivity.this, ImSocketService.class));
                                    startService(new Intent(ImLoginActivity.this, AVChatService.class));
                                    startService(new Intent(ImLoginActivity.this, MsgPushService.class));
                                    startActivity(new Intent(ImLoginActivity.this, XxcMainActivity.class));
                                    finish();
                                }
                            }else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(),""+msg);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;

                }

            } else {

                ToastUtils.showShort(getApplication(),"访问出错");

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity finishes, and the key still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "onKeyDown: ");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
