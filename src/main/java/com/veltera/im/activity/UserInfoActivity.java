/*
 * Shows another user's profile fetched from the server and lets the viewer chat with, add, block,
 * delete or re-remark that user. onCreate reads the logged-in user's id and token from MsgCache
 * and the "friendId" extra, then starts a FriendInfoTask that loads the profile. When that load
 * succeeds, the task's onPostExecute stores the result in userInfo and calls initView. The menu
 * popup starts block or delete tasks after a confirmation dialog, or opens UpdateInfoActivity,
 * whose reply reaches onActivityResult. userInfo is the shared state: it stays null until the load
 * succeeds, and the chat, avatar and remark handlers all dereference it.
 */
package com.veltera.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.manager.DBManager;
import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.screen.User;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.manager.DialogManager;
import com.veltera.im.utils.GlideLoader;
import com.veltera.xingxingcao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UserInfoActivity";
    /**
     * Operation codes passed to FriendInfoTask; each selects one request in doInBackground and one
     * response branch in onPostExecute.
     */
    private static final int TASK_BLOCK_FRIEND = 200;
    private static final int TASK_DELETE_FRIEND = 300;
    private static final int TASK_ADD_FRIENDS = 400;
    private static final int TASK_GET_FRIEND_INFO = 100;
    /**
     * Request code for startActivityForResult, matched again in onActivityResult to recognise the
     * remark editor's reply.
     */
    private static final int UPDATE_REMARK = 500;
    @BindView(R.id.back)
    View back;
    @BindView(R.id.ivmenu)
    ImageView ivmenu;
    @BindView(R.id.container)
    View container;
    @BindView(R.id.avatar)
    ImageView avatar;
    @BindView(R.id.username)
    TextView username;
    /**
     * Label showing the account number or id; it is bound to the view with id cache.
     */
    @BindView(R.id.cache)
    TextView uid;
    @BindView(R.id.sendMsg)
    TextView sendMsg;
    @BindView(R.id.addFriend)
    TextView addFriend;
    @BindView(R.id.info)
    TextView info;
    @BindView(R.id.rlPopup)
    View rlPopup;
    @BindView(R.id.sex)
    TextView sex;
    /**
     * Icon that shows the male or female image chosen in initView.
     */
    @BindView(R.id.tv_nick)
    ImageView userSex;
    @BindView(R.id.title)
    TextView title;
    /**
     * Text view that receives the phone number, or an empty string for non-friends.
     */
    @BindView(R.id.floatingActionButton)
    TextView phone;
    /**
     * Text view that receives the user's diamond count.
     */
    @BindView(R.id.tv_note)
    TextView diamond;
    /**
     * Text view that shows the current remark; onActivityResult overwrites it after an edit.
     */
    @BindView(R.id.imageView)
    TextView remark;
    private String master = "";
    private String friendId = "";
    /**
     * Logged-in user's token; it is passed as the first task parameter for the get-info, block and
     * delete requests.
     */
    private String token = "";
    private String avator = "";
    /**
     * Most recent remark text, taken from the loaded profile and replaced by the editor's reply.
     */
    private String strResult = "";
    /**
     * Profile of the viewed user; it is assigned only when the get-info request reports success.
     */
    private UserInfo userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_preview);
        addActivity(UserInfoActivity.this);
        ButterKnife.bind(this);
        title.setText("详情资料");
        ivmenu.setBackgroundResource(R.mipmap.ic_menu);
        ivmenu.setVisibility(View.GONE);
        // Reads the logged-in user from the cache key "user_info"; if nothing is found, master and
        // token keep their initial values.
        UserInfo userinfo = (UserInfo) MsgCache.get(getApplication()).getAsObject("user_info");
        if (!CommonUtil.isBlank(userinfo)) {
            master = userinfo.getId();
            token = userinfo.getToken();
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            friendId = bundle.getString("friendId");
        }
        // Without a friendId no profile can be requested, so the page closes at once.
        if (CommonUtil.isBlank(friendId)) {
            finish();
        } else {
            // Parameter order (token, friendId) matches params[0] and params[1] in the
            // TASK_GET_FRIEND_INFO branch.
            new FriendInfoTask(TASK_GET_FRIEND_INFO).execute(token, friendId);
        }
    }

    /**
     * One listener serves all five bound views and dispatches on the clicked view's id.
     */
    @OnClick({R.id.back, R.id.sendMsg, R.id.addFriend, R.id.ivmenu, R.id.avatar})
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.back) {
            onBackPressed();
        } else if (i == R.id.sendMsg) {
            String userName;
            // The chat title prefers the viewer's remark for this user and falls back to the
            // server name.
            if (!CommonUtil.isBlank(userInfo.getRemark())) {
                userName = userInfo.getRemark();
            } else {
                userName = userInfo.getName();
            }
            // Passes the viewer's own id and icon from getUserInfo(), the chat type "friend", then
            // the peer's id, display name and icon; the profile page is closed afterwards.
            IMChatActivity.startChat(UserInfoActivity.this, getUserInfo().getId(), getUserInfo().getIcon(), "friend", userInfo.getId(), userName, userInfo.getIcon());
            onBackPressed();
        } else if (i == R.id.addFriend) {
            // Only friendId is passed here, because this branch of doInBackground reads the token
            // from getUserInfo() itself.
            new FriendInfoTask(TASK_ADD_FRIENDS).execute(friendId);
        } else if (i == R.id.ivmenu) {
            createMenuPopup();
        } else if (i == R.id.avatar) {
            // The gallery receives a list whose single element is a list of ChatMessage; here that
            // inner list holds one message carrying the avatar URL.
            ArrayList mlist = new ArrayList();
            List<ChatMessage> imagList = new ArrayList<ChatMessage>();
            ChatMessage msg = new ChatMessage();
            msg.setUrl(userInfo.icon);
            imagList.add(msg);
            mlist.add(imagList);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("data", mlist);
            Intent intent = new Intent(UserInfoActivity.this, IMGalleryActivity.class);
            intent.putExtras(bundle);
            // The shared-element transition uses the transitional_image name, so the tapped avatar
            // animates into the gallery view.
            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(UserInfoActivity.this, view, getString(R.string.transitional_image));
            ActivityCompat.startActivity(UserInfoActivity.this, intent, compat.toBundle());
        }
    }

    /**
     * Shows the rlPopup overlay and a bottom-anchored menu with block, delete, remark and cancel;
     * the dismiss listener hides the overlay again, so every dismissal path restores the page.
     */
    private void createMenuPopup() {
        rlPopup.setVisibility(View.VISIBLE);
        final PopupWindow popupWindow = new PopupWindow(this);
        LayoutInflater mInflater = getLayoutInflater();
        View rootView = mInflater.inflate(R.layout.view_user_info_menu_list, null);
        TextView block = (TextView) rootView.findViewById(R.id.block);
        TextView delete = (TextView) rootView.findViewById(R.id.delete);
        TextView remark = (TextView) rootView.findViewById(R.id.remark);
        TextView cancel = (TextView) rootView.findViewById(R.id.cancel);
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The block task runs only from the dialog's positive listener; the menu itself is
                // dismissed as soon as the dialog opens.
                DialogManager.showDialog(UserInfoActivity.this, "\n加入黑名单", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new FriendInfoTask(TASK_BLOCK_FRIEND).execute(token, friendId);
                    }
                }, null, null);
                popupWindow.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same confirmation pattern as block: the delete task starts only after the dialog
                // is confirmed.
                DialogManager.showDialog(UserInfoActivity.this, "\n删除联系人", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new FriendInfoTask(TASK_DELETE_FRIEND).execute(token, friendId);
                    }
                }, null, null);
                popupWindow.dismiss();
            }
        });

        remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor receives type "remark", the friend's id and the current remark; its
                // result returns through onActivityResult under UPDATE_REMARK.
                Intent intent = new Intent(UserInfoActivity.this, UpdateInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "remark");
                bundle.putString("friendId", userInfo.getId());
                bundle.putString("remark", userInfo.getRemark());
                intent.putExtras(bundle);
                startActivityForResult(intent, UPDATE_REMARK);
                popupWindow.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(rootView);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable with a background drawable lets a tap outside the
        // popup, or the back key, dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The listener is registered after showing, and it runs on any dismissal, including the
        // menu items and outside taps.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rlPopup.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply changes anything. The label, strResult and userInfo's remark
        // (the chat title) are updated.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UPDATE_REMARK:
                    // A reply without an Intent leaves the label and userInfo untouched.
                    if (data != null) {
                        strResult = data.getStringExtra("remark");
                        remark.setText("" + strResult);
                        userInfo.setRemark(strResult);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills the profile from user and picks the visible actions. The viewer's own profile hides
     * all actions and shows the phone. isFriends 0 shows only the add button and clears the phone.
     * isFriends 1 shows chat and menu plus the phone. Any other isFriends value leaves visibility
     * as it was.
     */
    private void initView(UserInfo user) {
        container.setVisibility(View.VISIBLE);
        if (user.getId().equals(getUserInfo().getId())) {
            sendMsg.setVisibility(View.GONE);
            ivmenu.setVisibility(View.GONE);
            addFriend.setVisibility(View.GONE);
            phone.setText(user.getPhone());
        } else {
            if (user.getIsFriends() == 0) {
                sendMsg.setVisibility(View.GONE);
                ivmenu.setVisibility(View.GONE);
                addFriend.setVisibility(View.VISIBLE);
                phone.setText("");
            } else if (user.getIsFriends() == 1) {
                sendMsg.setVisibility(View.VISIBLE);
                ivmenu.setVisibility(View.VISIBLE);
                addFriend.setVisibility(View.GONE);
                phone.setText(user.getPhone());
            }
        }
        // The name falls back to the phone number when blank.
        if (!CommonUtil.isBlank(user.getName())) {
            username.setText(user.getName());
        } else {
            username.setText(user.getPhone());
        }
        // Example: with a blank number and id "42", the label reads "ID: 42"; otherwise the
        // app-name string prefixes the number.
        if (!CommonUtil.isBlank(user.getNumber())) {
            uid.setText(getResources().getString(R.string.app_name_num) + ": " + user.getNumber());
        } else {
            uid.setText("ID: " + user.getId());
        }
        // Only sex value 1 maps to male; every other value, including an unset one, shows female.
        if (user.getSex() == 1) {
            sex.setText("男");
            userSex.setImageResource(R.mipmap.icon_male);
        } else {
            sex.setText("女");
            userSex.setImageResource(R.mipmap.icon_female);
        }
        strResult = user.getRemark();
        remark.setText(strResult);
        // Concatenating with an empty string hands setText text rather than a bare number.
        diamond.setText("" + user.getDiamond());
        info.setText(user.getInfo());
        GlideLoader.LoderAvatar(getApplication(), user.getIcon(), avatar);
    }

    /**
     * Runs one network operation per instance, chosen by its task code: the request is sent off
     * the UI thread and the JSON reply is handled back on it.
     */
    private class FriendInfoTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        /**
         * Stays -1 only if no code is given; an unrecognised code falls through both switches, so
         * doInBackground returns null.
         */
        private int task = -1;

        public FriendInfoTask(int task) {
            super(UserInfoActivity.this);
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;
            switch (task) {
                case TASK_GET_FRIEND_INFO:
                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("token", (String) params[0]);
                    values.put("uid", (String) params[1]);
                    data = APIHttp.post(APIUrls.URL_POST_USER_LOAD_OTHER_USERINFO, values);
                    break;
                case TASK_BLOCK_FRIEND:
                    HashMap<String, String> values2 = new HashMap<String, String>();
                    values2.put("token", (String) params[0]);
                    values2.put("friendId", (String) params[1]);
                    data = APIHttp.post(APIUrls.URL_POST_FRIENDS_BLOCK_FRIENDS, values2);
                    break;
                case TASK_DELETE_FRIEND:
                    HashMap<String, String> values3 = new HashMap<String, String>();
                    values3.put("token", (String) params[0]);
                    values3.put("friendId", (String) params[1]);
                    data = APIHttp.post(APIUrls.URL_POST_FRIENDS_DEL_FRIENDS, values3);
                    break;
                case TASK_ADD_FRIENDS:
                    HashMap<String, String> values4 = new HashMap<String, String>();
                    // For adding, the token comes from the logged-in user held by the activity
                    // rather than from the task parameters.
                    values4.put("token", getUserInfo().getToken());
                    values4.put("friendId", (String) params[0]);
                    Log.d(TAG, "doInBackground: " + params[0]);
                    Log.d(TAG, "doInBackground: " + APIUrls.URL_POST_FRIENDS_ADD_FRIENDS);
                    data = APIHttp.post(APIUrls.URL_POST_FRIENDS_ADD_FRIENDS, values4);
                    break;
                default:
                    break;
            }
            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // A reply that fails ResultManager.isOk shows the network toast. Otherwise each branch
            // parses a JSON body with a boolean "success", and a false value shows the server's
            // "msg". A JSONException is only printed, so the user gets no feedback.
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (task) {
                    case TASK_GET_FRIEND_INFO:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                JSONObject userJson = json.getJSONObject("user");
                                // Assigning userInfo here is what enables the chat, avatar and
                                // remark handlers that read it.
                                userInfo = UserInfo.getInstanceFromJson(userJson);
                                initView(userInfo);
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_BLOCK_FRIEND:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // After the server confirms, the pair (own id, friendId) is
                                // recorded in the local blacklist table, then the page closes.
                                DBManager.getInstance().getBlacklist().insertThread(new User(getUserInfo().id, friendId));
                                onBackPressed();
                                ToastUtils.showShort(getApplication(), "拉黑成功");
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_DELETE_FRIEND:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // Builds a friend-type message from the removed friend to the
                                // viewer, which deleteChatFriend receives along with the viewer's
                                // id.
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.setType("friend");
                                chatMessage.setFromuser(friendId);
                                chatMessage.setTouser(getUserInfo().getId());
                                IMChatManager.getInstance(getApplication()).deleteChatFriend(getUserInfo().getId(), chatMessage);
                                onBackPressed();
                                ToastUtils.showShort(getApplication(), "删除成功");
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_ADD_FRIENDS:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // Success means the friend request was sent, not accepted, so the
                                // page simply closes with a "sent" toast.
                                onBackPressed();
                                ToastUtils.showShort(getApplication(), "已发送");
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
                ToastUtils.showShort(getApplication(), R.string.str_network_not_good);
            }
        }
    }
}
