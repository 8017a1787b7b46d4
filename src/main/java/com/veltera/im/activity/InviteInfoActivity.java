/*
 * Shows an invitation to join a group chat and lets the user accept it. onCreate reads the invite
 * JSON, group id and message id from the intent extras, fills the count and text views, then
 * starts getUserList. getUserList runs on a worker thread and makes two requests in order: the
 * profile of the user whose id is GMid, then the profiles for every uid in uidStr. View updates go
 * back to the UI thread through runOnUiThread. The accept button calls consentJoin, which sends
 * the stored invite JSON back with the group and message ids; on success it posts a MessageBus
 * event and closes the screen.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.model.MessageBus;
import com.veltera.im.model.UserList;
import com.veltera.im.utils.GlideLoader;
import com.veltera.xingxingcao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请详情界面
 */
public class InviteInfoActivity extends BaseActivity {
    private static final String TAG = "InviteInfoActivity";
    @BindView(R.id.consentJoin)
    Button consentJoin;
    @BindView(R.id.userIcon)
    ImageView userIcon;
    @BindView(R.id.userName)
    TextView userName;
    @BindView(R.id.friendNum)
    TextView tv_friendNum;
    @BindView(R.id.inviteInfo)
    TextView tv_inviteInfo;

    @BindView(R.id.back)
    View back;
    @BindView(com.veltera.baseim.R.id.title)
    TextView title;

    /**
     * Raw invite JSON from the extras; parsed in onCreate and also sent back unchanged, both as
     * the extra of the accept message and inside the success event.
     */
    private String strInviteInfo;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    private UserListAdapter userListAdapter;
    /**
     * Group id, sent only as the cgid field of the accept request.
     */
    private String cgid;
    /**
     * Id of the invite message; sent with the accept request and carried in the CheckSucceed
     * event.
     */
    private String messageId;
    /**
     * Comma-separated uid list from the invite's OtherList key; its split length gives the
     * displayed count, and the whole string is posted as uidStr.
     */
    private String uidStr;
    private String GMid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.veltera.im.R.layout.activity_invite_info);
        addActivity(InviteInfoActivity.this);
        ButterKnife.bind(this);
        title.setText("邀请详情");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                strInviteInfo = bundle.getString("inviteInfo");
                cgid = bundle.getString("cgid");
                messageId = bundle.getString("messageId");
                // If inviteInfo is not valid JSON, the catch below only logs, so the count and
                // text views are left unset and uidStr and GMid stay null.
                JSONObject jsonContent = new JSONObject(strInviteInfo);
                // optString returns an empty string when the key is missing; splitting an empty
                // string still yields one element, so the count then reads 1, while "a,b,c" gives
                // 3.
                uidStr = jsonContent.optString("OtherList");
                GMid = jsonContent.optString("GMid");
                String[] atUserlist = uidStr.split(",");
                tv_friendNum.setText("邀请" + atUserlist.length + "位好友进群");
                tv_inviteInfo.setText(jsonContent.optString("info"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // onBackPressed does not return from onCreate, so execution still reaches getUserList
            // below.
            onBackPressed();
        }

        // Must run after the fields above are assigned, because the worker thread reads GMid and
        // uidStr.
        getUserList();
    }

    @OnClick({R.id.back, R.id.consentJoin})
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.veltera.im.R.id.back) {
            onBackPressed();
        } else if (id == com.veltera.im.R.id.consentJoin) {
            consentJoin();
        }
    }

    /**
     * Shows the loading dialog, then makes two blocking posts on one new thread. Each response
     * must pass ResultManager.isOk and carry success true before views are touched. A failure of
     * the first request does not stop the second. The dialog is hidden after both requests,
     * whatever their outcome.
     */
    private void getUserList() {
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> valuesUser = new HashMap<>();
                valuesUser.put("token", getUserInfo().getToken());
                valuesUser.put("uid", GMid);

                ResultData resultDataUser = APIHttp.post(APIUrls.URL_POST_USER_LOAD_OTHER_USERINFO, valuesUser);
                if (ResultManager.isOk(resultDataUser)) {
                    try {
                        JSONObject jsonDataUser = new JSONObject(resultDataUser.getData().toString());
                        // getBoolean throws when the success key is absent; the catch below only
                        // logs, and the second request still runs.
                        boolean succeed = jsonDataUser.getBoolean("success");
                        if (succeed) {
                            final JSONObject objectUserInfo = jsonDataUser.getJSONObject("user");
                            // Parsed on the worker thread; only the finished object is captured by
                            // the UI runnable, which is why it is final.
                            final UserInfo userInfo = UserInfo.getInstanceFromJson(objectUserInfo);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Concatenating "" makes a null name display as the text
                                    // "null" instead of passing null to setText.
                                    userName.setText(userInfo.getName() + "");
                                    GlideLoader.LoderAvatar(getApplication(), userInfo.getIcon(), userIcon);
                                }
                            });
                        } else {
                            String msg = jsonDataUser.getString("msg");
                            ToastUtils.showShort(getApplication(), msg + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                HashMap<String, String> values = new HashMap<>();
                values.put("token", getUserInfo().getToken());
                values.put("uidStr", uidStr);

                ResultData resultData = APIHttp.post(APIUrls.URL_POST_USER_LIST, values);

                if (ResultManager.isOk(resultData)) {
                    try {
                        JSONObject jsonData = new JSONObject(resultData.getData().toString());
                        boolean succeed = jsonData.getBoolean("success");
                        if (succeed) {
                            Gson gson = new Gson();
                            // The same response string is parsed twice: as a JSONObject to read
                            // success and msg, then by Gson into UserList for the grid.
                            final UserList userList = gson.fromJson(resultData.getData().toString(), UserList.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initUserList(userList);
                                }
                            });
                        } else {
                            String msg = jsonData.getString("msg");
                            ToastUtils.showShort(getApplication(), msg + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                hideLoadingDialog();
            }
        }).start();
    }

    /**
     * Wraps the invite in a message JSON with type "16" and extra set to the invite text. It posts
     * that message with token, cgid and messageId. When success is true it posts a CheckSucceed
     * MessageBus with the response's data and code strings, then finishes. When success is false
     * the server's msg is shown and the screen stays open.
     */
    private void consentJoin() {
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> values = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", "16");
                    // put with a String stores the invite as an escaped string value, not as a
                    // nested object.
                    jsonObject.put("extra", strInviteInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                values.put("token", getUserInfo().getToken());
                values.put("cgid", cgid);
                values.put("message", jsonObject.toString());
                values.put("messageId", messageId);

                ResultData resultData = APIHttp.post(APIUrls.URL_POST_CHAT_APPLYJOIN_CHATGROUP, values);

                if (ResultManager.isOk(resultData)) {
                    try {
                        JSONObject jsonData = new JSONObject(resultData.getData().toString());
                        boolean succeed = jsonData.getBoolean("success");
                        if (succeed) {
                            // optString yields an empty string when data or code is absent, so the
                            // event is still posted.
                            String events = jsonData.optString("data");
                            String code = jsonData.optString("code");
                            EventBus.getDefault().post(new MessageBus("CheckSucceed", messageId, strInviteInfo, events, code));
                            finish();
                        } else {
                            String msg = jsonData.getString("msg");
                            ToastUtils.showShort(getApplication(), msg + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                hideLoadingDialog();
            }
        }).start();
    }

    /**
     * Builds the grid only for a non-empty list; an empty list leaves the RecyclerView without a
     * layout manager or adapter. A new adapter is created on each call.
     */
    private void initUserList(UserList userList) {
        if (userList.getData().size() > 0) {
            // Five columns per row: seven users fill one row of 5 and a second row of 2.
            layoutManager = new GridLayoutManager(getApplication(), 5);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            userListAdapter = new UserListAdapter();
            recyclerView.setAdapter(userListAdapter);
            userListAdapter.loadData(userList.getData());
        }
    }

    /**
     * Starts with an empty list, so getItemCount is 0 before loadData. loadData swaps in the given
     * list reference and ignores null.
     */
    private class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<UserList.DataBean> datas = new ArrayList<>();

        public void loadData(List<UserList.DataBean> datas) {
            if (datas != null) {
                this.datas = datas;
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so layout params on the item's root element are not
            // applied.
            View view = getLayoutInflater().inflate(com.veltera.im.R.layout.view_group_video_item, null);
            RecyclerView.ViewHolder viewHolder = new ItemHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            UserList.DataBean user = datas.get(position);
            itemHolder.name.setText(user.getName());
            GlideLoader.LoderAvatar(getApplication(), user.getIcon(), itemHolder.icon);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView icon;
            private TextView name;

            public ItemHolder(View itemView) {
                super(itemView);
                // Views are looked up once per holder and reused on every bind.
                icon = (ImageView) itemView.findViewById(com.veltera.im.R.id.icon);
                name = (TextView) itemView.findViewById(com.veltera.im.R.id.userName);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
            }
        }
    }
}
