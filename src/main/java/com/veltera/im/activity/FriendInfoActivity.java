/*
 * Shows a friend's chat settings: FriendInfoTask loads the profile for the friendId in the intent,
 * fills in avatar and name, reveals the container and sets three switches from local tables. Each
 * switch (screen, destroy, shield) shows whether its UserDao holds a row for the pair of current
 * user id and friend id; a tap deletes or inserts that row and flips the switch. Screen and
 * destroy taps also send a local broadcast. The switch handlers read userInfo, which is assigned
 * only after the profile loads successfully. Deleting the chat goes through a confirmation dialog
 * and reports "type_delete" as the result.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.screen.DestoryDaoImpl;
import com.veltera.baseim.screen.ScreenDaoImpl;
import com.veltera.baseim.screen.ShieldDaoImpl;
import com.veltera.baseim.screen.User;
import com.veltera.baseim.screen.UserDao;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.manager.DialogManager;
import com.veltera.im.utils.GlideLoader;
import com.veltera.im.view.SwitchButton;
import com.veltera.xingxingcao.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoActivity extends BaseActivity {

    private final static String TAG = "GroupInfoActivity";

    private final static int TASK_EXIT_GOUP = 200;
    @BindView(R.id.userIcon)
    ImageView userIcon;
    @BindView(R.id.userName)
    TextView userName;
    @BindView(R.id.deleteChat)
    View deleteChat;
    @BindView(R.id.back)
    View back;
    @BindView(R.id.jieping)
    SwitchButton screen;
    @BindView(R.id.destroy)
    SwitchButton destroy;
    @BindView(R.id.container)
    View container;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.shield)
    SwitchButton shield;
    /**
     * Friend id from the launching extras; null when no extras were given, and then sent as the
     * uid.
     */
    private String friendId;

    /**
     * Local stores for the screen, destroy and shield flags, each keyed by the current user's id
     * and the friend's id.
     */
    private UserDao sdao, ddao,shieldDao;

    /**
     * Friend profile parsed from the server response; null until FriendInfoTask succeeds.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info);
        addActivity(this);
        ButterKnife.bind(this);
        title.setText("聊天信息");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            friendId = bundle.getString("friendId");
        }

        sdao = new ScreenDaoImpl(this);
        ddao = new DestoryDaoImpl(this);
        shieldDao = new ShieldDaoImpl(this);
        new FriendInfoTask(TASK_FRIEND_INFO).execute(friendId);

        // Each switch starts closed and is set from its local table once the profile arrives.
        destroy.closeSwitch();
        destroy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning destroy off removes the pair's row and broadcasts "1"; turning it on
                // inserts a row and broadcasts "0".
                if (destroy.isSwitchOpen()) {
                    ddao.deleteThread(getUserInfo().id, userInfo.id);
                    destroy.closeSwitch();
                    sendBroadcastDestroy("1");
                } else {
                    ddao.insertThread(new User(getUserInfo().id, userInfo.id));
                    destroy.openSwitch();
                    sendBroadcastDestroy("0");
                }
            }
        });

        screen.closeSwitch();
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as destroy, against the screen table and with its own broadcast
                // action.
                if (screen.isSwitchOpen()) {
                    sdao.deleteThread(getUserInfo().id, userInfo.id);
                    screen.closeSwitch();
                    sendBroadcastScreen("1");
                } else {
                    sdao.insertThread(new User(getUserInfo().id, userInfo.id));
                    screen.openSwitch();
                    sendBroadcastScreen("0");
                }
            }
        });

        shield.closeSwitch();
        shield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shield only changes its local row; no broadcast is sent.
                if (shield.isSwitchOpen()) {
                    shieldDao.deleteThread(getUserInfo().id, userInfo.id);
                    shield.closeSwitch();
                } else {
                    shieldDao.insertThread(new User(getUserInfo().id, userInfo.id));
                    shield.openSwitch();
                }
            }
        });
    }

    /**
     * Delivered only within this app process through LocalBroadcastManager, under action
     * "chat_extra_destroy" with the type string as an extra.
     */
    private void sendBroadcastDestroy(String type) {
        Intent intent = new Intent("chat_extra_destroy");
        intent.putExtra("type", type);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Same as sendBroadcastDestroy, but with action "chat_extra_screen".
     */
    private void sendBroadcastScreen(String type) {
        Intent intent = new Intent("chat_extra_screen");
        intent.putExtra("type", type);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @OnClick({R.id.deleteChat, R.id.back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deleteChat:
                // deleteChatMessage runs only from the listener passed to the confirmation dialog.
                DialogManager.showDialog(this, "\n确定删除聊天记录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        deleteChatMessage();
                    }
                }, null, null);

                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * 删除聊天信息
     */
    private void deleteChatMessage() {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType("friend");
        chatMessage.setFromuser(friendId);
        chatMessage.setTouser(getUserInfo().getId());
        IMChatManager.getInstance(getApplication())
                .deleteChat(getUserInfo().getId(), chatMessage);
        // The result is set but the activity is not finished, so the caller receives "type_delete"
        // only when the user leaves this screen.
        Intent intent = new Intent();
        intent.putExtra("type", "type_delete");
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private final static int TASK_FRIEND_INFO = 100;

    private class FriendInfoTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        /**
         * Selects the branch in doInBackground.
         */
        int task = -1;

        public FriendInfoTask(int task) {
            super(FriendInfoActivity.this, getString(R.string.str_loading_wait));
            this.task = task;

        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;
            switch (task) {
                case TASK_FRIEND_INFO:
                    // Posts the session token and the friend's uid; params[0] is the friendId
                    // passed to execute in onCreate.
                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("token", getUserInfo().getToken());
                    values.put("uid", (String) params[0]);
                    data = APIHttp.post(APIUrls.URL_POST_USER_LOAD_OTHER_USERINFO, values);

                    break;

            }
            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // A failed request shows a generic error toast; a response whose success flag is false
            // shows the server's msg instead.
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (task) {
                    case TASK_FRIEND_INFO:
                        JSONObject json = null;
                        try {
                            json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // On success the "user" object is parsed into userInfo, which the
                                // switch handlers need.
                                JSONObject userJson = json.getJSONObject("user");
                                userInfo = UserInfo.getInstanceFromJson(userJson);
                                GlideLoader.LoderAvatar(getApplication(), userInfo.getIcon(), userIcon);

                                userName.setText(userInfo.getName());
                                container.setVisibility(View.VISIBLE);
                                // Each switch opens when its table holds at least one row for this
                                // pair; an empty screen query keeps screen closed.
                                List<User> s_users = sdao.queryThread(getUserInfo().id, userInfo.id);
                                if (s_users.size() == 0) {
                                    screen.closeSwitch();
                                } else {
                                    screen.openSwitch();
                                }

                                List<User> d_users = ddao.queryThread(getUserInfo().id, userInfo.id);
                                if (d_users.size() == 0) {
                                    destroy.closeSwitch();
                                } else {
                                    destroy.openSwitch();
                                }

                                List<User> shield_users = shieldDao.queryThread(getUserInfo().id, userInfo.id);
                                if (shield_users.size() == 0) {
                                    shield.closeSwitch();
                                } else {
                                    shield.openSwitch();
                                }

                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            // A malformed body is only printed, and the screen stays as it was.
                            e.printStackTrace();
                        }

                        break;

                }

            } else {
                ToastUtils.showShort(getApplication(), "访问出错");
            }
        }

    }


}
