/*
 * Edits one text value on a screen whose mode comes from the intent's "type" extra: the user's
 * name or signature, a group card name, a friend's remark, or the user's account number. onCreate
 * fills the field and title from the extras or the session user, and the Save menu stays disabled
 * until the text changes. Save starts a UserInfoTask whose code is picked by type, and name and
 * signature share one profile update. Name, signature and number updates reload the profile into
 * MsgCache. Group name, remark and number return the new value to the caller through setResult and
 * finish.
 */
package com.veltera.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.xingxingcao.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoActivity extends BaseActivity {

    @BindView(R.id.back)
    View back;
    @BindView(R.id.content)
    EditText content;
    @BindView(R.id.menu)
    TextView menu;
    @BindView(com.veltera.baseim.R.id.text)
    TextView text;
    @BindView(com.veltera.baseim.R.id.title)
    TextView title;

    /**
     * Mode string from the extras; onClick and doInBackground read it again to pick the request
     * and which profile field gets the edited text.
     */
    private String type;
    /**
     * Group id and name are set only in group_name mode; cgid is posted together with the new
     * name.
     */
    private String cgid;
    private String cgname;
    /**
     * Set in remark and number modes; only the remark request and updateUserRemark read it.
     */
    private String friendId;

    private static final String TAG = "UpdateInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.veltera.im.R.layout.activity_update_info);
        addActivity(this);
        ButterKnife.bind(this);
        menu.setText("保存");
        // Save starts disabled; the text watcher below enables it on the first edit.
        menu.setEnabled(false);
        menu.setBackgroundResource(com.veltera.im.R.drawable.bg_confirm_greendark);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            type = bundle.getString("type");

            if (type.equals("name")) {
                title.setText("更改名字");
                content.setText("" + getUserInfo().getName());
                text.setVisibility(View.VISIBLE);
                // Names are capped at 16 characters.
                content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            } else if (type.equals("info")) {
                title.setText("更改签名");
                content.setText("" + getUserInfo().getInfo());
            } else if (type.equals("group_name")) {
                title.setText("群名片");
                cgid = bundle.getString("cgid");
                cgname = bundle.getString("cgname");
                content.setText("" + cgname);
            } else if (type.equals("remark")) {
                title.setText("备注名");
                friendId = bundle.getString("friendId");
                content.setText("" + bundle.getString("remark"));
            } else if (type.equals("number")) {
                title.setText("更改" + getResources().getString(com.veltera.im.R.string.app_name_num));
                friendId = bundle.getString("friendId");
                content.setText("" + getUserInfo().getNumber());
                // Restricts the account number to ASCII letters and digits.
                String digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
                content.setKeyListener(DigitsKeyListener.getInstance(digits));
            }

            // Puts the cursor after the prefilled text.
            content.setSelection(content.getText().length());
        }

        // The watcher is added after the prefill, so the setText calls above do not enable Save.
        // beforeTextChanged turns Save on for any edit, and nothing disables it again.
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                menu.setEnabled(true);
                menu.setBackgroundResource(com.veltera.im.R.drawable.bg_text_send_green);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick({com.veltera.im.R.id.menu, com.veltera.im.R.id.back})
    public void onClick(View view) {
        int i = view.getId();
        if (i == com.veltera.im.R.id.menu) {
            final String s = content.getText().toString().trim();
            // Blank or all-space input is ignored without any message.
            if (!CommonUtil.isBlank(s)) {
                if (type.equals("group_name")) {
                    new UserInfoTask(TASK_USER_UPDATE_GROUP_NAME).execute(s);
                } else if (type.equals("remark")) {
                    new UserInfoTask(TASK_USER_REMARK_FRIENDS).execute(s);
                } else if (type.equals("number")) {
                    new UserInfoTask(TASK_USER_UPDATE_USERNUM).execute(s);
                } else {
                    // Any other type, meaning name or info, goes to the shared profile update.
                    new UserInfoTask(TASK_USER_UPDATE_INFO).execute(s);
                }
            }
        } else if (i == com.veltera.im.R.id.back) {
            onBackPressed();
        }
    }

    private static final int TASK_USER_UPDATE_INFO = 100;
    private static final int TASK_USER_UPDATE_GROUP_NAME = 200;
    private static final int TASK_USER_REMARK_FRIENDS = 300;
    private static final int TASK_USER_UPDATE_USERNUM = 400;

    /**
     * Posts one change in the background and handles the reply on the main thread. The name,
     * remark and number fields copy the submitted text in doInBackground so onPostExecute can
     * return it to the caller.
     */
    private class UserInfoTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        private int task = -1;
        private String name = "";
        private String remark = "";
        private String number = "";

        public UserInfoTask(int task) {
            super(UpdateInfoActivity.this);
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;
            switch (task) {
                case TASK_USER_UPDATE_INFO:
                    HashMap<String, String> infoValues = new HashMap<>();
                    // The profile endpoint takes token, sex, icon, name and info together, so the
                    // unchanged fields are resent from the session user alongside the edited one.
                    infoValues.put("token", getUserInfo().getToken());
                    infoValues.put("sex", getUserInfo().getSex() + "");
                    infoValues.put("icon", getUserInfo().getIcon());
                    if (type.equals("name")) {
                        infoValues.put("name", (String) params[0]);
                        infoValues.put("info", getUserInfo().getInfo());
                    } else if (type.equals("info")) {
                        infoValues.put("name", getUserInfo().getName());
                        infoValues.put("info", (String) params[0]);
                    }
                    data = APIHttp.post(APIUrls.URL_POST_USER_UPDATE_USERINFO, infoValues);
                    // On success, data is replaced by the reload response, so onPostExecute checks
                    // the reload's result rather than the update's.
                    if (ResultManager.isOk(data)) {
                        data = loadUserInfo(data);
                    }
                    break;
                case TASK_USER_UPDATE_GROUP_NAME:
                    HashMap<String, String> groupValues = new HashMap<>();
                    groupValues.put("token", getUserInfo().getToken());
                    groupValues.put("cgid", cgid);
                    groupValues.put("name", (String) params[0]);
                    name = (String) params[0];
                    data = APIHttp.post(APIUrls.URL_POST_CHAT_UPDATE_GROUP, groupValues);
                    break;
                case TASK_USER_REMARK_FRIENDS:
                    HashMap<String, String> remarkValues = new HashMap<>();
                    remarkValues.put("token", getUserInfo().getToken());
                    remarkValues.put("friendId", friendId);
                    remarkValues.put("remark", (String) params[0]);
                    Log.d(TAG, "doInBackground: friendId " + friendId);
                    Log.d(TAG, "doInBackground: remark " + params[0]);
                    remark = (String) params[0];
                    data = APIHttp.post(APIUrls.URL_POST_FRIENDS_REMARK_FRIENDS, remarkValues);
                    break;
                case TASK_USER_UPDATE_USERNUM:
                    HashMap<String, String> values = new HashMap<>();
                    values.put("token", getUserInfo().getToken());
                    values.put("number", (String) params[0]);
                    number = (String) params[0];
                    data = APIHttp.post(APIUrls.URL_POST_USER_UPDATE_USERNUM, values);
                    // loadUserInfo's return is not kept here, so onPostExecute still reads the
                    // update's own success and msg.
                    if (ResultManager.isOk(data)) {
                        loadUserInfo(data);
                    }
                    break;
            }

            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                JSONObject json;
                switch (task) {
                    case TASK_USER_UPDATE_INFO:
                        try {
                            // For a profile update the body is only parsed as JSON; success and
                            // msg are not checked before the toast and going back.
                            json = new JSONObject(resultData.getData().toString());
                            ToastUtils.showShort(getApplication(), "编辑成功");
                            UpdateInfoActivity.this.onBackPressed();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case TASK_USER_UPDATE_GROUP_NAME:
                        try {
                            json = new JSONObject(resultData.getData().toString());
                            // The new group name goes back under "name" with RESULT_OK; the body's
                            // success flag is not read.
                            Intent i = new Intent();
                            i.putExtra("name", name);
                            setResult(RESULT_OK, i);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_USER_REMARK_FRIENDS:
                        try {
                            json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // Updates the friend's nickname in the local IM store before the
                                // remark is returned to the caller.
                                updateUserRemark(remark);
                                Intent i = new Intent();
                                i.putExtra("remark", remark);
                                setResult(RESULT_OK, i);
                                finish();
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_USER_UPDATE_USERNUM:
                        try {
                            json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                Intent intent = new Intent();
                                intent.putExtra("number", number);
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

    /**
     * Builds a friend-type ChatMessage whose sender is the friend and whose nickname is the new
     * remark, addressed to the current user. It then passes that message, with the user's id, to
     * IMChatManager.updateUserRemark.
     */
    private void updateUserRemark(String remark) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType("friend");
        chatMessage.setFromuser(friendId);
        chatMessage.setFromusernick(remark);
        chatMessage.setTouser(getUserInfo().getId());
        IMChatManager.getInstance(getApplication()).updateUserRemark(getUserInfo().getId(), chatMessage);
    }

    /**
     * Fetches the current user with the session token and, when the reply's success is true,
     * caches the parsed UserInfo under "user_info" in MsgCache. The passed-in result is
     * overwritten and the load response is returned; JSON errors are only printed.
     */
    private ResultData loadUserInfo(ResultData data) {
        HashMap<String, String> params;
        params = new HashMap<>();
        params.put("token", getUserInfo().getToken());
        data = APIHttp.post(APIUrls.URL_POST_USER_LOAD_USERINFO, params);
        try {
            JSONObject json = new JSONObject(data.getData().toString());
            boolean success = json.getBoolean("success");
            if (success) {
                JSONObject userJson = json.getJSONObject("data");
                UserInfo userInfo = UserInfo.getInstanceFromJson(userJson);
                // 成功则缓存用户信息
                MsgCache.get(getApplication()).put("user_info", userInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
