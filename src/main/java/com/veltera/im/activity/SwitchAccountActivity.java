/*
 * Lets the user switch between the signed-in account and one stored second account. initAccouunt
 * fills the two slots from getUserInfo and getAccountInfo. Tapping the second slot either logs in
 * with the stored phone and password through UserLoginTask or, with no stored account, opens
 * ImLoginActivity in "switch" mode. On a successful login, the old current account becomes the
 * stored one and the new user becomes current. After one second, all activities are finished and
 * the socket service, the call service and the main screen are started.
 */
package com.veltera.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.xingxingcao.ImSocketService;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.main.XxcMainActivity;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.manager.DialogManager;
import com.veltera.im.service.AVChatService;
import com.veltera.im.utils.GlideLoader;
import com.veltera.xingxingcao.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchAccountActivity extends BaseActivity {


    private static final int TASK_USER_LOGIN_PASSWORD = 100;
    private static final String TAG = "SwitchAccountActivity";
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.userIcon1)
    ImageView userIcon1;
    @BindView(R.id.userId1)
    TextView userId1;
    @BindView(R.id.userIcon2)
    ImageView userIcon2;
    @BindView(R.id.userId2)
    TextView userId2;
    @BindView(R.id.deleteAccount)
    TextView deleteAccount;
    @BindView(R.id.login1)
    TextView login1;
    @BindView(R.id.login2)
    TextView login2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account);
        addActivity(this);
        ButterKnife.bind(this);

        this.initAccouunt();
    }


    /**
     * Also called after the stored account is removed, so both branches set every view of the
     * second slot, including the visibility of the remove button.
     */
    private void initAccouunt() {


        GlideLoader.LoderAvatar(getApplication(), getUserInfo().getIcon(), userIcon1);
        userId1.setText("" + getUserInfo().getPhone());

        // A blank id means no second account is stored; the slot then shows the icon_join_friends
        // image and the switch label, and the remove control is hidden.
        if (!CommonUtil.isBlank(getAccountInfo().getId())) {

            GlideLoader.LoderAvatar(getApplication(), getAccountInfo().getIcon(), userIcon2);
            userId2.setText("" + getAccountInfo().getPhone());
            deleteAccount.setVisibility(View.VISIBLE);

        } else {

            userIcon2.setImageResource(R.mipmap.icon_join_friends);
            userId2.setText("切换账号");
            deleteAccount.setVisibility(View.GONE);

        }


    }


    @OnClick({R.id.userIcon1, R.id.deleteAccount, R.id.userIcon2, R.id.back})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();

        } else if (id == R.id.deleteAccount) {
            // Removal happens only after the dialog is confirmed: the cache entry under
            // "account_info" is deleted and the slots are redrawn.
            DialogManager.showDialog(this, "\n确定退出登录？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    MsgCache.get(getApplication()).remove("account_info");

                    initAccouunt();
                }
            }, null, null);
        } else if (id == R.id.userIcon1) {
            // The first slot is the account already in use, so tapping it just leaves the screen.
            onBackPressed();
        } else if (id == R.id.userIcon2) {
            if (!CommonUtil.isBlank(getAccountInfo().getId())) {

                // The gray oval gets explicit bounds because setCompoundDrawables draws nothing
                // for a drawable whose bounds are unset.
                Drawable drawable = getResources().getDrawable(R.drawable.bg_oval_gray);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                login1.setCompoundDrawables(drawable, null, null, null);
                login1.setText("正在退出...");


                login2.setVisibility(View.VISIBLE);
                login2.setText("正在登录...");
                // The stored phone and password are passed by position; doInBackground reads index
                // 0 as the phone and index 1 as the password.
                new UserLoginTask(TASK_USER_LOGIN_PASSWORD).execute(getAccountInfo().phone, getAccountInfo().password);

            } else {
                Bundle b = new Bundle();
                b.putString("loginType", "switch");
                openActivity(ImLoginActivity.class, b);
            }
        }
    }

    /**
     * The task is built with a waiting message, and task selects the request. The password is kept
     * from the background call so onPostExecute can store it on the new user.
     */
    private class UserLoginTask extends MyLoadingAsyncTask<Object, Void, ResultData> {


        private int task = -1;
        private String password;


        public UserLoginTask(int task) {
            super(SwitchAccountActivity.this, SwitchAccountActivity.this.getString(R.string.str_login_wait));
            this.task = task;
        }


        @Override
        protected ResultData doInBackground(Object... objects) {
            ResultData result = null;
            switch (task) {

                case TASK_USER_LOGIN_PASSWORD:
                    password = (String) objects[1];
                    HashMap<String, String> param = new HashMap<>();
                    param.put("phone", (String) objects[0]);
                    param.put("password", (String) objects[1]);
                    Log.d(TAG, "doInBackground: phone " + objects[0]);
                    result = APIHttp.post(APIUrls.URL_POST_USER_LOGIN_PHONE, param);
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            if (ResultManager.isOk(resultData)) {

                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (task) {

                    case TASK_USER_LOGIN_PASSWORD:
                        try {

                            JSONObject output = new JSONObject(resultData.getData().toString());
                            // success is read with getBoolean, so a reply without that field
                            // throws JSONException, which is only printed.
                            boolean success = output.getBoolean("success");
                            if (success) {

                                IMChatManager.getInstance(getApplication()).notificationCancelAll();

                                // Pending notifications and the previous session are cleared
                                // before the new user is saved.
                                logoutInit();

                                JSONObject userJson = output.getJSONObject("user");
                                UserInfo user = UserInfo.getInstanceFromJson(userJson);
                                // The password is copied onto the parsed user so a later switch
                                // back can log in with it from the stored account.
                                user.setPassword(password);
                                // Order matters: the current account must be saved as the stored
                                // one before setCurrentAccountInfo replaces it with the new user,
                                // or the previous account would be lost.
                                setAccountInfo(getCurrentAccountInfo());
                                setUserInfo(user);
                                setCurrentAccountInfo(user);


                                // After one second, every open activity is finished, and the
                                // services and main screen are started fresh for the new user.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishAllActivity();

                                        SwitchAccountActivity.this.startService(new Intent(SwitchAccountActivity.this, ImSocketService.class));
                                        SwitchAccountActivity.this.startService(new Intent(SwitchAccountActivity.this, AVChatService.class));
                                        SwitchAccountActivity.this.startActivity(new Intent(SwitchAccountActivity.this, XxcMainActivity.class));
                                        SwitchAccountActivity.this.finish();


                                    }
                                }, 1000);

                            } else {

                                // A rejected login restores the first slot's label, hides the
                                // second status line and shows the server's message.
                                login1.setCompoundDrawables(null, null, null, null);
                                login1.setText("当前使用");
                                login2.setVisibility(View.GONE);
                                String msg  = output.getString("msg");

                                ToastUtils.showShort(SwitchAccountActivity.this.getApplication(),""+msg);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;

                }
            } else {
                // A failed request shows a generic access error.
                ToastUtils.showShort(SwitchAccountActivity.this.getApplication(), "访问出错");
            }
        }
    }

}
