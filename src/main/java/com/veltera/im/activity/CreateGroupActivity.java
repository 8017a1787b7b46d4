/*
 * Lets the user pick contacts and then act on a chat group, in a mode chosen by the "type" extra:
 * create a group, invite to an existing group, remove members, or pick recipients for a forwarded
 * message. onCreate reads the extras, sets the title and action button, and initData fills the
 * list either from the passed group's members or from a friends-list request run by
 * FriendsListTask. Tapping a row toggles that user's check value, and updataJoinFriends rebuilds
 * the comma-joined selectUids and the userList shown in the horizontal avatar strip. The action
 * button hands selectUids to FriendsListTask, whose onPostExecute sends a group notice through
 * IMChatManager, sets the result and closes. When a join needs the owner's approval, a dialog
 * sends a check_join notice instead.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.activity.share.GroupListActivity;
import com.veltera.im.adapter.GroupContactsAdapter;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.model.GroupInfoEntity;
import com.veltera.im.utils.GlideLoader;
import com.veltera.im.view.GroupSidebar;
import com.veltera.xingxingcao.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建讨论组
 */
public class CreateGroupActivity extends BaseActivity {

    private static final String TAG = "ContactsFragment";
    /**
     * Task codes fixed per FriendsListTask instance; the same code picks the branch in both
     * doInBackground and onPostExecute.
     */
    private static final int TASK_GET_FRIENDS_LIST = 100;
    private static final int TASK_CREATE_GROUP = 200;
    private static final int TASK_EXIT_GROUP = 300;
    private static final int TASK_JOIN_GROUP = 400;
    private static final int RESULT_CHAT_GROUP = 100;
    /**
     * Created in initData, so it exists before the search watcher or row clicks use it.
     */
    private GroupContactsAdapter adapter;
    /**
     * Full candidate list, sorted by loadLocalContact; selection lives in each UserInfo.check, and
     * updataJoinFriends scans only this list, so only users held here can count as selected.
     */
    private List<UserInfo> mList = new ArrayList<UserInfo>();
    /**
     * Filtered subset, cleared and refilled on every text change.
     */
    private List<UserInfo> searchList = new ArrayList<UserInfo>();
    @BindView(R.id.et_search)
    EditText search;
    /**
     * Action button; its text carries the selected count and it is disabled when nothing is
     * selected.
     */
    @BindView(R.id.add_emotion_up)
    TextView menu;
    @BindView(R.id.groupName)
    EditText groupName;
    @BindView(R.id.groupLiset)
    TextView groupLiset;
    @BindView(R.id.rlUser)
    View rlUser;
    @BindView(R.id.back)
    View back;
    private ListView mListView;
    private GroupSidebar sidebar;
    /**
     * Comma-joined ids of the selected users, e.g. "7,12,30" for three; null when none are
     * selected; sent as the "uids" form value.
     */
    private String selectUids;
    /**
     * Group id from the extras, sent with join and removal requests.
     */
    private String cgid;
    /**
     * Supplies the owner uid, member list, name and icon for the removal, join and approval paths.
     */
    private GroupInfoEntity groupInfo;
    /**
     * Message being forwarded, handed back in the result for type_zhuanfa.
     */
    private ChatMessage msg;
    /**
     * Selected users in mList order, rebuilt on every toggle; feeds the avatar strip, the notices
     * and the forward result.
     */
    private List<UserInfo> userList;
    /**
     * Join-approval flag from the extras; "0" lets a non-owner add members directly.
     */
    private String check;
    private String type;
    private UserListAdapter mAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    @BindView(com.veltera.baseim.R.id.title)
    TextView title;
    /**
     * Points at the most recently created instance of this screen.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.veltera.im.R.layout.activity_create_group);
        addActivity(this);
        ButterKnife.bind(this);
        activity = this;
        menu.setTextColor(getResources().getColor(com.veltera.im.R.color.theme_colorDark_green));
        // Without extras the mode cannot be chosen, so the screen backs out and returns before any
        // view setup.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
            cgid = bundle.getString("cgid");
            groupInfo = (GroupInfoEntity) bundle.getSerializable("groupInfo");
            // Each mode sets its own title and button text; only type_group shows the group name
            // field and the link to the group list, and only type_join reads the approval flag.
            if (type.equals("type_group")) {
                title.setText("发起群聊");
                menu.setText("确定");
                groupName.setVisibility(View.VISIBLE);
                groupLiset.setVisibility(View.VISIBLE);
            } else if (type.equals("type_join")) {
                title.setText("选择联系人");
                menu.setText("确定");
                check = bundle.getString("check");
            } else if (type.equals("type_exit")) {
                title.setText("聊天成员");
                menu.setText("删除");
            } else if (type.equals("type_zhuanfa")) {
                msg = (ChatMessage) bundle.getSerializable("ChatMessage");
                title.setText("选择");
                menu.setText("确定");
            }
        } else {
            onBackPressed();
            return;
        }
        // Horizontal strip showing avatars of the selected users, fed by updataJoinFriends.
        recyclerView = (RecyclerView) findViewById(com.veltera.im.R.id.recyclerView);
        mAdapter = new UserListAdapter();
        linearLayoutManager = new LinearLayoutManager(getApplication());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mAdapter);

        sidebar = (GroupSidebar) findViewById(com.veltera.im.R.id.sidebar);
        mListView = (ListView) findViewById(com.veltera.im.R.id.list);
        // The header's inner view is hidden, but the header still takes list position 0, which the
        // click handler relies on.
        View headView = LayoutInflater.from(getApplication()).inflate(com.veltera.im.R.layout.item_contact_list_header, null);
        View footerView = LayoutInflater.from(getApplication()).inflate(com.veltera.im.R.layout.item_contact_list_footer, null);
        headView.findViewById(com.veltera.im.R.id.header).setVisibility(View.GONE);
        mListView.addHeaderView(headView);
        mListView.addFooterView(footerView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // The header shifts every row by one, and positions past adapter.getCount() belong
                // to the footer. With 5 contacts, positions 1 to 5 map to items 0 to 4, and
                // position 6 (footer) is ignored.
                if (position != 0 && position <= adapter.getCount()) {
                    int pos = position - 1;
                    UserInfo user = adapter.getItem(pos);
                    updataJoinFriends(user);
                }
            }
        });
        // Runs after the list and sidebar are found, because it attaches the adapter and sidebar
        // to them.
        initData();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty text restores the full mList; otherwise it keeps users whose name starts
                // with the typed text, a case-sensitive prefix match, so "Li" keeps "Lina" but not
                // "Ali". If mList is empty and text is typed, the shown list stays as it was.
                searchList.clear();
                if (charSequence != null) {
                    String chatText = charSequence.toString();
                    if (charSequence.toString().equals("")) {
                        adapter.setData(mList);
                    } else if (mList.size() > 0) {
                        for (UserInfo user : mList) {
                            if (user.getName().startsWith(chatText)) {
                                searchList.add(user);
                            }
                        }
                        adapter.setData(searchList);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * A check value of 2 means selected; any other value becomes 2 and 2 becomes 1. The whole of
     * mList is then rescanned, so the count and ids match what is marked. Clearing the search box
     * at the end fires the watcher with empty text, which shows the full list again.
     */
    private void updataJoinFriends(UserInfo user) {
        int selectedCount = 0;
        userList = new ArrayList<>();
        if (user.check != 2) {
            user.check = 2;
        } else {
            user.check = 1;
        }

        String uids = null;
        // The first selected user sets uids and later ones append ",id", so with ids 3 and 9
        // selected the result is "3,9" and the button reads the confirm label with "(2)".
        for (UserInfo u : mList) {
            if (u.check == 2) {
                selectedCount += 1;
                if (selectedCount == 1) {
                    uids = u.id;
                } else {
                    uids = uids + "," + u.id;
                }
                userList.add(u);
            }
        }
        selectUids = uids;
        if (selectedCount > 0) {
            menu.setEnabled(true);
            menu.setText("确定" + "(" + selectedCount + ")");
        } else {
            menu.setEnabled(false);
            menu.setText("确定");
        }
        // Redraws the main list so the toggled row shows its new state, then hands the fresh
        // selection to the strip and scrolls it toward the end.
        adapter.notifyDataSetChanged();
        mAdapter.refreshData(userList);
        recyclerView.smoothScrollToPosition(mAdapter.getItemCount());

        search.setText("");
    }

    /**
     * Shows one avatar per selected user; refreshData ignores null and keeps the passed list
     * itself as its data.
     */
    public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<UserInfo> datas = new ArrayList<UserInfo>();

        public void refreshData(List<UserInfo> datas) {
            if (datas != null) {
                this.datas = datas;
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell holds only an image; the avatar is loaded into it through GlideLoader when
            // bound.
            View v = getLayoutInflater().inflate(com.veltera.im.R.layout.view_image_item, null);
            RecyclerView.ViewHolder viewHolder = new ItemHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            UserInfo user = datas.get(position);
            String icon = user.icon;
            GlideLoader.LoderAvatar(getApplication(), icon, itemHolder.icon);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        private class ItemHolder extends RecyclerView.ViewHolder {
            ImageView icon;

            public ItemHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(com.veltera.im.R.id.icon);
            }
        }

    }

    /**
     * The adapter starts empty and the sidebar is tied to the list before any data arrives.
     * Removal mode builds candidates from the group's members without the current user, and only
     * when the group has more than one member; otherwise mList stays empty. Other modes load
     * friends asynchronously.
     */
    private void initData() {
        List<UserInfo> contactList = new ArrayList<>();
        adapter = new GroupContactsAdapter(getApplication(), contactList);
        mListView.setAdapter(adapter);

        sidebar.setListView(mListView);
        if (type.equals("type_exit")) {
            List<UserInfo> list = new ArrayList<>();
            if (groupInfo.userInfos.size() > 1) {
                for (UserInfo user : groupInfo.userInfos) {
                    if (!user.getId().equals(getUserInfo().getId())) {
                        list.add(user);
                    }
                }
                mList = loadLocalContact(list);
            }
        } else {
            // doInBackground reads the token from getUserInfo itself, so this argument is not what
            // it sends.
            new FriendsListTask(TASK_GET_FRIENDS_LIST).execute(getUserInfo().getToken());
        }
    }

    /**
     * The action button dispatches on type. Create needs a non-blank name. Join posts directly
     * when the current user owns the group or the flag is "0", else it opens the approval dialog.
     * Removal posts the selected ids.
     */
    @OnClick({R.id.add_emotion_up, R.id.groupLiset, R.id.back})
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.veltera.im.R.id.add_emotion_up) {
            if (type.equals("type_group")) {
                String name = groupName.getText().toString().trim();
                if (!CommonUtil.isBlank(name)) {
                    new FriendsListTask(TASK_CREATE_GROUP).execute(name, selectUids);
                } else {
                    ToastUtils.showShort(getApplication(), "群聊名称不能为空");
                }
            } else if (type.equals("type_join")) {
                if (getUserInfo().getId().equals(groupInfo.uid)) {
                    new FriendsListTask(TASK_JOIN_GROUP).execute(cgid, selectUids);
                } else if (check.equals("0")) {
                    new FriendsListTask(TASK_JOIN_GROUP).execute(cgid, selectUids);
                } else {
                    setCheckJoinDialog();
                }
            } else if (type.equals("type_exit")) {
                new FriendsListTask(TASK_EXIT_GROUP).execute(cgid, selectUids);
            } else if (type.equals("type_zhuanfa")) {
                // Forward mode puts the selected list as the single element of another list under
                // "userList", adds the message, returns RESULT_OK and leaves.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                ArrayList mlist = new ArrayList();
                mlist.add(userList);
                bundle.putParcelableArrayList("userList", mlist);
                bundle.putSerializable("ChatMessage", msg);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                onBackPressed();
            }
        } else if (id == com.veltera.im.R.id.groupLiset) {
            // Opens the group list in its "type_chat_group" mode.
            Intent intent = new Intent(this, GroupListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", "type_chat_group");
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == com.veltera.im.R.id.back) {
            onBackPressed();
        }
    }

    /**
     * The dialog is shown before its window gets the custom layout. Clearing the two focus flags
     * lets the text field inside take focus and raise the soft keyboard, which the visible input
     * mode then opens.
     */
    private void setCheckJoinDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setBackgroundColor(getResources().getColor(com.veltera.im.R.color.transparent));
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setContentView(com.veltera.im.R.layout.view_group_checkjoin_dialog_alert);
        final TextView content = (TextView) window.findViewById(com.veltera.im.R.id.content);
        TextView cancel = (TextView) window.findViewById(com.veltera.im.R.id.cancel);
        TextView sendMsg = (TextView) window.findViewById(com.veltera.im.R.id.sendMsg);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // The request text is read when send is tapped, and the message is built and sent on a new
        // thread.
        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendCheckJoinMessage(userList, groupInfo.cgid, groupInfo.name, groupInfo.icon, groupInfo.uid, content.getText().toString().trim());
                    }
                }).start();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /********************
     * 广播 邀请成员入群成功
     ************/
    private void sendNoticeMessage(List<UserInfo> userList, String cgid, String cgname, String cgicon) {
        // Names are joined with a trailing comma and the last character is cut, so "Ann,Bo,"
        // becomes "Ann,Bo". The notice is addressed to the group id with its name and icon, comes
        // from the current user, is marked read, and its clientId is derived from the formatted
        // time through CommonUtil.getStringToDate.
        ChatMessage cm = new ChatMessage();
        String userNames = "";
        for (UserInfo user : userList) {
            userNames = userNames + user.getName() + ",";
        }
        userNames = userNames.substring(0, userNames.length() - 1);
        cm.setMaster(getUserInfo().getId());
        cm.setFromuser(getUserInfo().getId());
        cm.setFromusernick(getUserInfo().getName());
        cm.setTouser(cgid);
        cm.setTousernick(cgname);
        cm.setAvatar(cgicon);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cm.setTime(df.format(new Date()));
        String clientId = CommonUtil.getStringToDate(cm.getTime());
        cm.setClientId(clientId);
        cm.setType("group");
        cm.setContentType("notice");
        cm.setUsername(getUserInfo().getId());
        cm.setNickname(getUserInfo().getName());
        cm.setUserIcon(getUserInfo().getIcon());

        cm.setMsgState("read");
        cm.setProgress("true");
        cm.setPrompt("false");
        cm.setContent(getUserInfo().getName() + "邀请" + userNames + "加入了群");
        // Stored locally first, then broadcast, so the sender's own chat history holds the notice
        // too.
        IMChatManager.getInstance(getApplication()).SaveChatMessage(cm);
        IMChatManager.getInstance(getApplication()).sendNoticeBroadcast(cm);
    }

    /********************
     * 需要群主同意
     ************/
    private void sendCheckJoinMessage(List<UserInfo> userList, String cgid, String cgname, String cgicon, String cguid, String content) {
        // Built like sendNoticeMessage, but with content type check_join and a content line that
        // gives a count instead of names. It is broadcast without being saved locally, and the
        // screen then finishes.
        ChatMessage cm = new ChatMessage();
        String userIds = "";
        for (UserInfo user : userList) {
            userIds = userIds + user.getId() + ",";
        }
        userIds = userIds.substring(0, userIds.length() - 1);
        Log.d(TAG, "sendNoticeMessage: userId " + userIds);
        cm.setMaster(getUserInfo().getId());
        cm.setFromuser(getUserInfo().getId());
        cm.setFromusernick(getUserInfo().getName());
        cm.setTouser(cgid);
        cm.setTousernick(cgname);
        cm.setAvatar(cgicon);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cm.setTime(df.format(new Date()));
        String clientId = CommonUtil.getStringToDate(cm.getTime());
        cm.setClientId(clientId);
        cm.setType("group");
        cm.setContentType("check_join");
        cm.setUsername(getUserInfo().getId());
        cm.setNickname(getUserInfo().getName());
        cm.setUserIcon(getUserInfo().getIcon());

        cm.setMsgState("read");
        cm.setProgress("true");
        cm.setPrompt("false");
        cm.setContent(getUserInfo().getName() + "想邀请" + userList.size() + "位朋友加入了群");

        // Extra payload: requester uid and name, the invited ids joined as "1,2,3" under
        // OtherList, the owner uid under GMid, the typed request text under info, and state "0".
        JSONObject extra = new JSONObject();
        try {

            extra.put("uid", getUserInfo().getId());
            extra.put("name", getUserInfo().getName());
            extra.put("OtherList", userIds);
            extra.put("GMid", cguid);
            extra.put("info", content);
            extra.put("state", "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        cm.setExtra(extra.toString());


        IMChatManager.getInstance(getApplication()).sendNoticeBroadcast(cm);

        finish();
    }

    /********************
     * 好友列表及群操作网络请求
     ************/
    private class FriendsListTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        /**
         * Fixed at construction, so one task object serves one request type.
         */
        private int task = -1;
        private String uids;

        public FriendsListTask(int task) {
            super(CreateGroupActivity.this);
            this.task = task;
        }

        /**
         * Each case posts the token plus its own form values. Params run as (name, uids) for
         * create and (cgid, uids) for join and removal; a task code outside the four cases returns
         * null.
         */
        @Override
        protected ResultData doInBackground(Object... params) {
            HashMap<String, String> values;
            ResultData data = null;
            switch (task) {
                case TASK_GET_FRIENDS_LIST:
                    values = new HashMap<String, String>();
                    values.put("token", getUserInfo().getToken());
                    data = APIHttp.post(APIUrls.URL_POST_FRIENDS_GET_FRIENDSLIST, values);
                    break;
                case TASK_CREATE_GROUP:
                    values = new HashMap<String, String>();
                    values.put("token", getUserInfo().getToken());
                    values.put("name", (String) params[0]);
                    values.put("uids", (String) params[1]);
                    Log.d(TAG, "doInBackground: " + params[1]);
                    data = APIHttp.post(APIUrls.URL_POST_CHAT_CTRATE_CHATGROUP, values);
                    break;
                case TASK_EXIT_GROUP:
                    values = new HashMap<String, String>();
                    values.put("token", getUserInfo().getToken());
                    values.put("cgid", (String) params[0]);
                    values.put("uids", (String) params[1]);
                    data = APIHttp.post(APIUrls.URL_POST_CHAT_EXIT_USER_LIST, values);
                    break;
                case TASK_JOIN_GROUP:
                    values = new HashMap<String, String>();
                    values.put("token", getUserInfo().getToken());
                    values.put("cgid", (String) params[0]);
                    values.put("uids", (String) params[1]);
                    uids = (String) params[1];
                    data = APIHttp.post(APIUrls.URL_POST_CHAT_JOIN_CHATGROUP, values);
                    break;
            }
            return data;
        }

        /**
         * Nothing happens unless ResultManager.isOk accepts the result; every branch then parses
         * the response data as JSON.
         */
        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (task) {
                    // The list is built only when both the outer and inner success flags are true.
                    // An outer failure shows the server msg, while an inner failure changes
                    // nothing.
                    case TASK_GET_FRIENDS_LIST:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                JSONObject data = json.getJSONObject("data");
                                boolean succ = data.getBoolean("success");
                                if (succ) {
                                    mList = new ArrayList<>();
                                    JSONArray array = data.getJSONArray("data");
                                    int length = array.length();
                                    if (length > 0) {
                                        // In join mode, friends already in the group are filtered
                                        // out by comparing ids with every member. With members 4
                                        // and 8, friends 4, 5 and 8 leave only 5.
                                        if(type.equals("type_join")){
                                            for (int i = 0; i < length; i++) {
                                                UserInfo userInfo = UserInfo.getInstanceFromJson(array.optJSONObject(i));
                                                if (groupInfo.userInfos.size() > 0) {
                                                    boolean notMember = true;
                                                    for (UserInfo user : groupInfo.userInfos) {
                                                        if (user.getId().equals(userInfo.getId())) {
                                                            notMember = false;
                                                        }
                                                    }
                                                    if (notMember) {
                                                        mList.add(userInfo);
                                                    }
                                                } else {
                                                    mList.add(userInfo);
                                                }
                                            }
                                        }else{
                                            for (int i = 0; i < length; i++) {
                                                UserInfo userInfo = UserInfo.getInstanceFromJson(array.optJSONObject(i));
                                                mList.add(userInfo);
                                            }
                                        }

                                    }
                                    // Sorting also pushes the result into the adapter, so the list
                                    // shows once the response is handled.
                                    mList = loadLocalContact(mList);
                                }
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_CREATE_GROUP:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            // A failure shows the server's msg. On success, optString turns a
                            // missing field into an empty string, and those values go into the
                            // notice and the chat screen.
                            if (!json.getBoolean("success")) {
                                ToastUtils.showShort(getApplication(), "" + json.getString("msg"));
                                break;
                            }
                            String groupId = json.optString("groupId");
                            String name = json.optString("name");
                            String icon = json.optString("icon");
                            sendNoticeMessage(userList, groupId, name, icon);
                            setResult(RESULT_OK);
                            IMChatActivity.startChat(CreateGroupActivity.this, getUserInfo().getId(), getUserInfo().getIcon(), "group", groupId, name, icon);
                            finish();
                            ToastUtils.showShort(getApplication(), "创建群聊成功");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // On success the caller gets RESULT_OK and the screen closes; otherwise the
                    // server msg is shown.
                    case TASK_EXIT_GROUP:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                setResult(RESULT_OK);
                                finish();
                                ToastUtils.showShort(getApplication(), "删除成功");
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // The notice goes to the existing group, using the passed group's id, name and
                    // icon rather than anything from the response.
                    case TASK_JOIN_GROUP:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                sendNoticeMessage(userList, groupInfo.cgid, groupInfo.name, groupInfo.icon);
                                setResult(RESULT_OK);
                                finish();
                                ToastUtils.showShort(getApplication(), "添加成功");
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                }
            }
        }
    }

    /**
     * Users are bucketed by initial letter in the order "↑", A to Z, "#". Each section scans all
     * users, so users sharing a letter keep their input order, and a user whose letter matches no
     * section is left out. Bo, Amy and Cy come out as Amy, Bo, Cy.
     */
    private List<UserInfo> loadLocalContact(List<UserInfo> users) {
        List<UserInfo> localContact = new ArrayList<>();
        String[] sections = new String[]{"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
        for (int j = 0; j < sections.length; j++) {
            for (int i = 0; i < users.size(); i++) {
                UserInfo user = users.get(i);
                // The initial letter is set again on every section pass, 28 times per user, before
                // the comparison reads it.
                CommonUtil.setUserInitialLetter(user);
                if (sections[j].equals(user.getInitialLetter())) {
                    localContact.add(user);
                }
            }
        }
        // Sets the adapter data here as well as returning the list, which callers store in mList.
        adapter.setData(localContact);
        return localContact;
    }
}
