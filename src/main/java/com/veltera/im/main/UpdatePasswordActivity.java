/*
 * Changes the account password from two text fields and a save button. Input is checked in a fixed
 * order (new password present, long enough, confirmation present, long enough, both equal), and
 * only the first failing check's dialog is shown. A passing pair starts UpdataPasswordTask, which
 * posts the phone, password and token in the background. On a success flag in the JSON reply, it
 * asks the user to confirm, then opens login, logs out of the signalling API and removes the
 * cached "user_info". A text watcher shows the clear control only while the new-password field has
 * text.
 */
package com.veltera.im.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.ImApplication;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.activity.BaseActivity;
import com.veltera.im.activity.UserLoginActivity;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.manager.DialogManager;
import com.veltera.xingxingcao.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码页面
 */
public class UpdatePasswordActivity extends BaseActivity {
    private static final String TAG = "UpdatePasswordActivity";
    /**
     * Selects the request in UpdataPasswordTask; both doInBackground and onPostExecute switch on
     * it.
     */
    private static final int TASK_SAVE_UPDATA_PASSWORD = 100;
    @BindView(R.id.local_video_view_container)
    EditText mNewPasswordEditText;
    @BindView(R.id.iv_avatar)
    EditText mComfirmPasswordEditText;
    @BindView(R.id.invite)
    View delete;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.veltera.im.R.layout.activity_update_password);
        ButterKnife.bind(this);
        addActivity(this);
        // Keeps the clear control in step with the new-password field: hidden when empty, visible
        // otherwise.
        mNewPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence != null) {
                    if (charSequence.toString().equals("")) {
                        delete.setVisibility(View.GONE);
                    } else {
                        delete.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @OnClick({R.id.cancel_updata_password, R.id.save_updata_password, R.id.delete})
    public void onClick(View view) {

       // Both fields are read on every click, including cancel and clear, before the branch is
       // chosen.
       String newPassword = mNewPasswordEditText.getText().toString();
       String comfirmPassword = mComfirmPasswordEditText.getText().toString();

        if (view.getId() == com.veltera.im.R.id.save_updata_password) {
            //修改密码
            if (CommonUtil.isBlank(newPassword)) {
                DialogManager.showConfirmDialog(UpdatePasswordActivity.this, "请输入新密码", "确定", "", new DialogManager.ConfirmOnClickListener() {
                    @Override
                    public void onConfirm() {
                    }
                });
            } else if (newPassword.length() < 6) {
                DialogManager.showConfirmDialog(UpdatePasswordActivity.this, "请输入大于六位的新密码", "确定", "", new DialogManager.ConfirmOnClickListener() {
                    @Override
                    public void onConfirm() {

                    }
                });
            } else if(CommonUtil.isBlank(comfirmPassword)){
                DialogManager.showConfirmDialog(UpdatePasswordActivity.this, "请输入确认密码", "确定", "", new DialogManager.ConfirmOnClickListener() {
                    @Override
                    public void onConfirm() {
                    }
                });
            } else if (comfirmPassword.length() < 6) {
                DialogManager.showConfirmDialog(UpdatePasswordActivity.this, "请输入大于六位的确认密码", "确定", "", new DialogManager.ConfirmOnClickListener() {
                    @Override
                    public void onConfirm() {

                    }
                });
            } else if (!newPassword.equals(comfirmPassword)) {
                DialogManager.showConfirmDialog(UpdatePasswordActivity.this, "两次密码不一致", "确定", "", new DialogManager.ConfirmOnClickListener() {
                    @Override
                    public void onConfirm() {

                    }
                });
            } else {

                // Arguments must stay in this order (phone, password, token); doInBackground reads
                // them by position and casts each to String. The confirmation value is sent, which
                // at this point equals the new password.
                new UpdataPasswordTask(TASK_SAVE_UPDATA_PASSWORD).execute(getUserInfo().getPhone(),comfirmPassword,getUserInfo().getToken());
            }

        } else if (view.getId() == com.veltera.im.R.id.cancel_updata_password) {
            onBackPressed();
        }else if(view.getId()== com.veltera.im.R.id.delete){
            // Clears only the new-password field; the watcher then hides the clear control.
            mNewPasswordEditText.setText("");
        }
    }

    /**
     * Background request wrapped in MyLoadingAsyncTask with this activity as its context; the task
     * number picks which request to run.
     */
    private class UpdataPasswordTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        /**
         * Starts at -1, matching no case, until the constructor stores the caller's number.
         */
        private int task = -1;

        public UpdataPasswordTask(int taskNumber) {
            super(UpdatePasswordActivity.this);
            this.task = taskNumber;

        }

        @Override
        protected ResultData doInBackground(Object... params) {
            // Stays null for an unrecognised task number, and that null is what onPostExecute
            // receives.
            ResultData res = null;
            switch (this.task) {
                case TASK_SAVE_UPDATA_PASSWORD:
                    HashMap<String, String> values = new HashMap<>();
                    values.put("phone", (String) params[0]);
                    values.put("password", (String) params[1]);
                    values.put("token", (String) params[2]);
                    // Form fields are "phone", "password" and "token", built from the three
                    // positional parameters.
                    res = APIHttp.post(APIUrls.URL_POST_USER_UPDATE_PASSSWORD, values);

                    break;
                default:
                    break;
            }
            return res;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // When ResultManager.isOk rejects the result, only a generic error toast is shown.
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: "+resultData.getData().toString());
                switch (this.task) {
                    case TASK_SAVE_UPDATA_PASSWORD:
                        try {
                            // The reply's data is turned into text and parsed as a JSON object. A
                            // missing or non-boolean "success" throws JSONException, which is
                            // caught below, and then no dialog appears at all.
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            // Only a true "success" leads to the re-login flow; false shows a
                            // failure dialog and keeps the user on this screen.
                            if(success){

                                DialogManager.showConfirmDialog(UpdatePasswordActivity.this, "修改成功,请重新登录", "确定", "", new DialogManager.ConfirmOnClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Logout happens only after the user confirms. The login
                                        // screen is opened first, then the signalling logout runs
                                        // and the cached "user_info" is removed.
                                        openActivity(UserLoginActivity.class);
                                        // 退出登录 退出聊天登录   并移除用户信息
                                        ImApplication.getInstance().getmAgoraAPI().logout();
                                        MsgCache.get(getApplication()).remove("user_info");
                                    }
                                });
                            }else {
                                DialogManager.showConfirmDialog(UpdatePasswordActivity.this, "修改失败", "确定", "", new DialogManager.ConfirmOnClickListener() {
                                    @Override
                                    public void onConfirm() {
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        break;
                }
            } else {

                // Covers both transport failures and replies that ResultManager.isOk does not
                // accept.
                ToastUtils.showShort(getApplication(), "访问出错");
            }
        }
    }
}
