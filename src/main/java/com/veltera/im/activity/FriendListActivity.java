/*
 * Shows a contact list in one of three modes chosen by the userType extra: picking a friend to
 * return to the caller, picking a member of a group, or browsing friends with extra header and
 * footer rows. onCreate builds the header and footer views and calls initData, which installs an
 * empty ContactsAdapter and starts a FriendsListTask. When the task returns, its response is
 * parsed into UserInfo objects. loadLocalContact then sorts them into alphabetical sections,
 * pushes them to the adapter and has them stored in mList. The search box filters mList by name
 * prefix, and row taps map list positions back to adapter items.
 */
package com.veltera.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.veltera.im.adapter.ContactsAdapter;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.model.GroupInfoEntity;
import com.veltera.im.view.Sidebar;
import com.veltera.xingxingcao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListActivity extends BaseActivity {
    private static final String TAG = "FriendListActivity";
    /**
     * Request codes that FriendsListTask switches on; each one selects both the endpoint in
     * doInBackground and the parser in onPostExecute.
     */
    private static final int TASK_GET_MY_FRIENDS_LIST = 100;
    private static final int TASK_GET_GROUP_FRIENDS_LIST = 200;
    /**
     * Full sorted contact list; it is replaced by loadLocalContact's result, and the search filter
     * reads from it.
     */
    private List<UserInfo> mList = new ArrayList<>();
    /**
     * Reused buffer for filter matches; it is cleared on every text change and handed to the
     * adapter as is.
     */
    private List<UserInfo> searchList = new ArrayList<>();
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.back)
    View back;
    @BindView(R.id.list)
    ListView mListView;
    @BindView(R.id.et_search)
    EditText search;
    @BindView(R.id.sidebar)
    Sidebar sidebar;
    @BindView(R.id.rlview)
    View rlView;
    private ContactsAdapter adapter;
    private String cgid;
    private String userType;
    private GroupInfoEntity groupInfo;
    private View footer;
    private TextView tv_total;
    TextView noticeTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);

        addActivity(this);
        ButterKnife.bind(this);
        title.setText("选择好友");
        View headView = LayoutInflater.from(this).inflate(R.layout.item_contact_list_header, null);
        final View newFriend = headView.findViewById(R.id.newFriend);
        noticeTip = (TextView) headView.findViewById(R.id.notice_tip);
        View group = headView.findViewById(R.id.group);
        newFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the header badge and opens the friend request screen. It then hands
                // updateRecentNoticeUnread a ChatMessage that carries only the current user id as
                // master and the type friends_notice.
                noticeTip.setVisibility(View.GONE);
                openActivity(ApplyFriendActivity.class);
                ChatMessage cm = new ChatMessage();
                cm.setMaster(getUserInfo().getId());
                cm.setType("friends_notice");
                IMChatManager.getInstance(FriendListActivity.this).updateRecentNoticeUnread(cm);
            }
        });
        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(ChatGroupNewActivity.class);
            }
        });

        View footerView = LayoutInflater.from(this).inflate(R.layout.item_contact_list_footer, null);
        footer = footerView.findViewById(R.id.footer);
        tv_total = (TextView) footerView.findViewById(R.id.tv_total);

        // Must run before the header choice below, because initData is where userType is read from
        // the extras.
        initData();

        // Only the browse mode gets the real header and the contact count footer.
        if (userType.equals("type_chat_user")) {
            mListView.addHeaderView(headView);
            mListView.addFooterView(footerView);
        }else {
            // An empty header shifts the picking modes by one as well, so both click branches can
            // use position - 1 as the adapter index.
            mListView.addHeaderView(new View(this));
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Picking modes return the tapped contact as the serializable extra userInfo with
                // RESULT_OK and close the screen; browse mode opens the friend's profile instead.
                // Example: the first contact sits at position 1 and maps to adapter item 0.
                if (!userType.equals("type_chat_user")) {
                    UserInfo item = adapter.getItem(position - 1);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userInfo", item);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtras(bundle);
                    setResult(RESULT_OK, returnIntent);
                    onBackPressed();
                } else {
                    // position 0 is the header, positions past the list are the footer
                    if (position != 0 && position < adapter.getCount() + 1) {
                        // With 5 contacts the footer sits at position 6, which fails 6 < 6, so
                        // only positions 1 to 5 open a profile.
                        UserInfo userInfo = adapter.getItem(position - 1);
                        Intent intent = new Intent(FriendListActivity.this, FriendUserInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("friendId", userInfo.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change rebuilds the result from scratch: empty text restores mList,
                // otherwise names starting with the typed text are kept. The match is
                // case-sensitive, and while mList is still empty the adapter is left as it is.
                searchList.clear();
                if (charSequence != null) {
                    String s = charSequence.toString();

                    if (charSequence.toString().equals("")) {
                        adapter.setData(mList);
                    } else {
                        if (mList.size() > 0) {
                            for (UserInfo user : mList) {
                                // Prefix match only: typing Li keeps Lisa and Liam but not lily or
                                // Ali.
                                if (user.getName().startsWith(s)) {
                                    searchList.add(user);
                                }
                            }
                            adapter.setData(searchList);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Starts with an empty adapter so the list and sidebar are wired before data arrives; the task
     * later fills the adapter through loadLocalContact. My-friends and browse modes load the same
     * friend list, group mode loads the group's members by cgid, and any other userType loads
     * nothing.
     */
    private void initData() {
        List<UserInfo> contactList = new ArrayList<>();

        adapter = new ContactsAdapter(getApplication(), contactList);
        mListView.setAdapter(adapter);
        sidebar.setListView(mListView);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userType = bundle.getString("userType");
            if (userType.equals("type_my_user")) {
                new FriendsListTask(TASK_GET_MY_FRIENDS_LIST).execute();
            } else if (userType.equals("type_group_user")) {
                cgid = bundle.getString("cgid");
                new FriendsListTask(TASK_GET_GROUP_FRIENDS_LIST).execute(cgid);
            } else if (userType.equals("type_chat_user")) {
                new FriendsListTask(TASK_GET_MY_FRIENDS_LIST).execute();
            }
        }
    }

    /**
     * Orders users by section: for each of the 28 section keys in turn it scans the whole input
     * and appends users whose initial letter equals that key. Users keep their input order within
     * a section, and a user whose initial letter matches none of the keys is dropped. Example:
     * initials C, A, #, A give A, A, C, #. The initial letter is recomputed for every user on each
     * of the 28 passes. It also replaces the adapter data, shows the footer with the count, and
     * returns the sorted list for the caller to store.
     */
    private List<UserInfo> loadLocalContact(List<UserInfo> mList) {
        List<UserInfo> list = new ArrayList<>();
        String[] sections = new String[]{"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
                "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
        for (int s = 0; s < sections.length; s++) {
            for (int i = 0; i < mList.size(); i++) {
                UserInfo user = mList.get(i);
                CommonUtil.setUserInitialLetter(user);
                if (sections[s].equals(user.getInitialLetter())) {
                    list.add(user);
                }
            }
        }
        adapter.setData(list);
        footer.setVisibility(View.VISIBLE);
        // Example: 12 sorted users give the footer text 12位联系人.
        if (list.size() > 0) {
            tv_total.setText(list.size() + "位联系人");
        } else {
            tv_total.setText("0位联系人");
        }
        return list;
    }

    @OnClick({
            R.id.back
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Loads contact data off the UI thread behind the base class's loading dialog, using the
     * request code given to the constructor. The execute arguments are read only in group mode,
     * where the first one must be the cgid string.
     */
    private class FriendsListTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        private int task = -1;

        public FriendsListTask(int task) {
            super(FriendListActivity.this, getString(R.string.str_loading_wait));
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... objects) {
            ResultData resultData = null;
            switch (task) {
                case TASK_GET_MY_FRIENDS_LIST:
                    HashMap<String, String> values = new HashMap<>();
                    values.put("token", getUserInfo().getToken());
                    resultData = APIHttp.post(APIUrls.URL_POST_FRIENDS_GET_FRIENDSLIST, values);
                    break;
                case TASK_GET_GROUP_FRIENDS_LIST:
                    HashMap<String, String> values1 = new HashMap<>();
                    values1.put("token", getUserInfo().getToken());
                    values1.put("cgid", (String) objects[0]);
                    resultData = APIHttp.post(APIUrls.URL_POST_CHAT_LOAD_CHATGROUP_INFO, values1);
                    break;
                default:
                    break;
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // rlView is made visible only once a request succeeds; a failed request leaves the
            // list as it was.
            if (ResultManager.isOk(resultData)) {
                rlView.setVisibility(View.VISIBLE);
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (task) {
                    case TASK_GET_MY_FRIENDS_LIST:
                        try {
                            // The friend list response nests a second success flag: first the
                            // outer success, then data.success, then the user array in data.data.
                            // An outer failure shows the server msg as a toast; an inner failure
                            // shows nothing.
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                JSONObject dataJson = json.getJSONObject("data");
                                boolean succ = dataJson.getBoolean("success");
                                if (succ) {
                                    JSONArray array = dataJson.getJSONArray("data");
                                    int length = array.length();
                                    if (length > 0) {
                                        for (int i = 0; i < length; i++) {
                                            UserInfo userInfo = UserInfo.getInstanceFromJson(array.optJSONObject(i));
                                            // Users are appended to whatever mList already holds
                                            // before sorting.
                                            mList.add(userInfo);
                                        }
                                    }
                                    // Runs even when the array is empty, so the footer still
                                    // appears with 0位联系人.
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
                    case TASK_GET_GROUP_FRIENDS_LIST:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                JSONObject groupJson = json.getJSONObject("data");
                                // Group info holds all members, and the current user is filtered
                                // out by id so they never appear in the picker. The list is built
                                // only when there is more than one member, so a group of one
                                // leaves the adapter empty and the footer untouched.
                                groupInfo = GroupInfoEntity.getInstanceFromJsonInfn(groupJson);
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
}
