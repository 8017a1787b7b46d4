/*
 * Lets the user pick one member of a chat group. The group id comes from the launching intent's
 * "cgid" extra, and a loading task fetches that group's info. Every member except the current user
 * is sorted into sidebar section order and shown in a ListView. Tapping a member posts a
 * "ChoiceFriend" MessageBus event with that member's id and name on the default EventBus, then
 * closes the screen. mList is filled and replaced by the task and indexed by the click listener,
 * so both must see the same order the adapter shows.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.adapter.ContactsAdapter;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.model.GroupInfoEntity;
import com.veltera.im.model.MessageBus;
import com.veltera.im.view.Sidebar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 通讯录列表
 */
public class ChoiceFriendActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ContactListActivity";
    /**
     * Task selector for FriendsListTask; it is the only value either switch handles.
     */
    private static final int TASK_CLUB_INFO = 100;
    private View back;
    private TextView title;
    private ContactsAdapter adapter;
    private ListView mListView;
    private Sidebar sidebar;
    private int sidebarId;
    private int mListViewId;
    private int backId;

    /**
     * Group whose members are listed, read from the intent extras.
     */
    private String cgid;
    private String avator;
    private String master;
    private String token;

    private List<UserInfo> mList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_friend);
        addActivity(this);

        // Reads the cached "user_info" object; when it is blank, master, token and avator stay
        // null.
        UserInfo userinfo = (UserInfo) MsgCache.get(getApplication()).getAsObject("user_info");
        if (!CommonUtil.isBlank(userinfo)) {
            master = userinfo.getId();
            token = userinfo.getToken();
            avator = userinfo.getIcon();
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cgid = bundle.getString("cgid");
        } else {
            // finish() only schedules the close and does not return from onCreate. The views are
            // still built and the task still starts, with cgid null.
            finish();
        }
        initView();
        initData();
        new FriendsListTask(TASK_CLUB_INFO).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        sidebarId = R.id.sidebar;
        mListViewId = R.id.list;
        backId = R.id.back;
        sidebar = (Sidebar) findViewById(sidebarId);
        mListView = (ListView) findViewById(mListViewId);
        title = (TextView) findViewById(R.id.title);
        title.setText("选择好友");
        back = findViewById(backId);
        back.setOnClickListener(this);
    }

    private void initData() {

        // The adapter starts over an empty list and gets its real data later, from
        // loadLocalContact.
        List<UserInfo> contactList = new ArrayList<UserInfo>();
        adapter = new ContactsAdapter(getApplication(), contactList);

        View headView = LayoutInflater.from(getApplication()).inflate(R.layout.item_contact_list_header, null);
        View footerView = LayoutInflater.from(getApplication()).inflate(R.layout.item_contact_list_footer, null);
        // Only the header's inner view is hidden; the header row itself still occupies list
        // position 0.
        headView.findViewById(R.id.header).setVisibility(View.GONE);
        mListView.addHeaderView(headView);
        mListView.addFooterView(footerView);

        mListView.setAdapter(adapter);
        sidebar.setListView(mListView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, and positions 1 to mList.size() map to mList[position
                // - 1]. With three members, positions 1 to 3 are members and 4 is the footer,
                // which is ignored.
                if (position != 0 && position < mList.size() + 1) {
                    UserInfo user = mList.get(position - 1);
                    // The chosen member is delivered only through the event bus, not as an
                    // activity result.
                    EventBus.getDefault().post(new MessageBus("ChoiceFriend", user.getId(), user.getName()));
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Orders users by section, bucket style. For each section symbol in order it scans every user,
     * sets the user's initial letter and keeps those that match. Users with initials B, A and #
     * come out as A, B, #. A user whose initial matches no symbol is dropped, and the loops do
     * sections-times-users passes.
     */
    private List<UserInfo> loadLocalContact(List<UserInfo> mList) {
        List<UserInfo> localContact = new ArrayList<UserInfo>();
        String[] sections = new String[]{"↑", "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
                "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
                "#",};

        for (int j = 0; j < sections.length; j++) {
            for (int i = 0; i < mList.size(); i++) {
                UserInfo user = mList.get(i);
                CommonUtil.setUserInitialLetter(user);
                if (sections[j].equals(user.getInitialLetter())) {
                    localContact.add(user);
                }
            }
        }
        // The sorted list is handed to the adapter and also returned, so the caller can keep the
        // list order and the displayed order identical.
        adapter.setData(localContact);
        return localContact;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            onBackPressed();
        }
    }

    private class FriendsListTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        private int task = -1;

        public FriendsListTask(int task) {
            super(ChoiceFriendActivity.this);
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;
            switch (task) {
                case TASK_CLUB_INFO:
                    HashMap<String, String> values = new HashMap<>();
                    values.put("token", getUserInfo().getToken());
                    values.put("cgid", cgid);
                    Log.d(TAG, "doInBackground: " + cgid);
                    data = APIHttp.post(APIUrls.URL_POST_CHAT_LOAD_CHATGROUP_INFO, values);
                    break;
            }
            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            switch (task) {
                case TASK_CLUB_INFO:
                    // A failed request falls through silently, which leaves the list empty.
                    if (ResultManager.isOk(resultData)) {
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                JSONObject groupJson = json.getJSONObject("data");
                                // Parses the group, including its member list, from the reply's
                                // "data" object.
                                GroupInfoEntity groupInfo = GroupInfoEntity.getInstanceFromJsonInfn(groupJson);
                                for (UserInfo user : groupInfo.userInfos) {
                                    // Skips the current user by comparing ids, so a user cannot
                                    // pick themselves.
                                    if (!getUserInfo().getId().equals(user.id)) {
                                        mList.add(user);
                                    }
                                }
                                // Replaces mList with the sorted copy given to the adapter, so the
                                // click listener's position - 1 index points at the row actually
                                // shown.
                                mList = loadLocalContact(mList);
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

}
