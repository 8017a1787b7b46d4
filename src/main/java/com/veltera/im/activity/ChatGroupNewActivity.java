/*
 * Shows the user's chat groups as a two-level list. A worker thread makes two blocking requests in
 * turn, and each non-empty reply becomes one GroupClassify section, tagged "create" or "join",
 * appended to the shared classifies list. After each request a refresh is posted to the UI thread.
 * There GroupClassifyAdapter draws one row per section and gives each row its own nested
 * ChatGroupAdapter over that section's groups. The activity, the outer adapter and the
 * floating-header decoration all end up holding the same list, so an append is seen by all three.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.model.AppData;
import com.veltera.im.model.GroupClassify;
import com.veltera.im.model.GroupInfoEntity;
import com.veltera.im.utils.GlideLoader;
import com.veltera.im.view.SuspensionDecoration;
import com.veltera.xingxingcao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists chat groups by section; tapping a group opens its chat and closes this screen,
 * and a successful group creation closes it as well.
 */
public class ChatGroupNewActivity extends BaseActivity {
    private static final String TAG = "ChatGroupNewActivity";
    @BindView(R.id.emptyView)
    View emptyView;
    @BindView(R.id.back)
    View back;
    @BindView(R.id.ivmenu)
    ImageView ivmenu;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Section list written by the worker thread and read by the adapter and SuspensionDecoration,
     * which are given this same instance rather than a copy.
     */
    protected List<GroupClassify> classifies = new ArrayList<>();

    /**
     * Static handle to the most recently created instance, set in onCreate so other code can reach
     * this screen.
     */
    public static Activity activity;

    private boolean isShowCreate = false;
    private boolean isShowJoin = false;

    private GroupClassifyAdapter adapter;

    /**
     * Request code passed to CreateGroupActivity; onActivityResult acts only when this code comes
     * back with RESULT_OK.
     */
    private static final int RESULT_CREATE_GROUP = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_new);
        addActivity(this);
        ButterKnife.bind(this);
        activity = this;
        title.setText("群聊");
        ivmenu.setImageResource(R.mipmap.ic_add_black);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.findFirstVisibleItemPosition();
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupClassifyAdapter(this);
        recyclerView.setAdapter(adapter);
        // The decoration gets the live section list, so the sections appended later by the worker
        // thread are the ones its headers are drawn from.
        recyclerView.addItemDecoration(new SuspensionDecoration(this, classifies));


        // The requests block, so they run off the main thread, one after the other: the "create"
        // section is always appended before the "join" section.
        new Thread(new Runnable() {
            @Override
            public void run() {
                createGroupData();
                joinGroupData();
                // This runs only after both requests return, so a failure or an empty reply from
                // both leaves the list empty and shows the empty view; the visibility change is
                // posted to the UI thread.
                if (classifies.size() <= 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }).start();

    }

    private LinearLayoutManager layoutManager;

    private void initData() {
        if (AppData.getCreateGroup(getUserInfo().id) != null) {
            classifies.add(AppData.getCreateGroup(getUserInfo().id));
        }
        if (AppData.getCreateGroup(getUserInfo().id) != null) {
            classifies.add(AppData.getJoinGroup(getUserInfo().id));
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.refreshData(classifies);
            }
        });

    }

    /**
     * Runs on the worker thread and posts uid and token. A successful reply whose "data" array
     * holds, say, three groups gives one section with three GroupInfoEntity items, which is
     * appended and then drawn. An empty array appends nothing, though a refresh is still posted
     * and an empty untitled section is still cached.
     */
    private void createGroupData() {
        HashMap<String, String> values = new HashMap<>();
        values.put("uid", getUserInfo().getId());
        values.put("token", getUserInfo().getToken());

        ResultData data = APIHttp.post(APIUrls.URL_POST_CHAT_GETCHAT_GROUPLIST, values);
        if (ResultManager.isOk(data)) {
            Log.d(TAG, "onPostExecute: " + data.getData().toString());
            try {
                JSONObject json = new JSONObject(data.getData().toString());
                boolean success = json.getBoolean("success");
                if (success) {
                    GroupClassify groupClassify = new GroupClassify();
                    JSONArray array = json.getJSONArray("data");
                    // Type and title are set only when there is at least one group; otherwise they
                    // keep GroupClassify's defaults.
                    if (array.length() > 0) {
                        groupClassify.type = "create";
                        groupClassify.title = "我创建的";
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject groupJson = array.getJSONObject(i);
                        GroupInfoEntity groupInfo = GroupInfoEntity.getInstanceFromJson(groupJson);
                        groupClassify.groupList.add(groupInfo);
                    }
                    if (array.length() > 0) {
                        classifies.add(groupClassify);
                    }
                    // Adapter notifications must happen on the main thread, so the refresh is
                    // posted there rather than called from the worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.refreshData(classifies);
                        }
                    });

                    // Caches the section under "create_group" plus the user id, and this happens
                    // even when the section is empty.
                    MsgCache.get(this).put("create_group" + getUserInfo().id, groupClassify);
                } else {
                    String msg = json.getString("msg");
                    ToastUtils.showShort(getApplication(), "" + msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showShort(getApplication(), "访问出错");
        }
    }

    /**
     * Same flow as createGroupData against a different URL. It tags its section "join" and caches
     * it under "join_group" plus the user id. Because it runs second on the same thread, its
     * section lands after the "create" one.
     */
    public void joinGroupData() {
        HashMap<String, String> values = new HashMap<>();
        values.put("uid", getUserInfo().getId());
        values.put("token", getUserInfo().getToken());


        ResultData data = APIHttp.post(APIUrls.URL_POST_CHAT_JSON_CHATGROUP, values);
        if (ResultManager.isOk(data)) {
            Log.d(TAG, "onPostExecute: " + data.getData().toString());
            try {
                JSONObject json = new JSONObject(data.getData().toString());
                boolean success = json.getBoolean("success");
                if (success) {
                    GroupClassify groupClassify = new GroupClassify();
                    JSONArray array = json.getJSONArray("data");
                    if (array.length() > 0) {
                        groupClassify.type = "join";
                        groupClassify.title = "我加入的";
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject groupJson = array.getJSONObject(i);
                        GroupInfoEntity groupInfo = GroupInfoEntity.getInstanceFromJson(groupJson);
                        groupClassify.groupList.add(groupInfo);
                    }
                    if (array.length() > 0) {
                        classifies.add(groupClassify);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.refreshData(classifies);
                        }
                    });
                    MsgCache.get(this).put("join_group" + getUserInfo().id, groupClassify);

                } else {
                    String msg = json.getString("msg");
                    ToastUtils.showShort(getApplication(), "" + msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showShort(getApplication(), "访问出错");
        }
    }

    @OnClick({R.id.ivmenu, R.id.back})
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ivmenu) {
            // The menu icon opens CreateGroupActivity with a "type" extra of "type_group" and
            // waits for a result under RESULT_CREATE_GROUP.
            Intent intent = new Intent(this, CreateGroupActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", "type_group");
            intent.putExtras(bundle);
            startActivityForResult(intent, RESULT_CREATE_GROUP);
        } else if (viewId == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the create request closes this screen, so that the user is not sent
        // back to the old list after creating a group; every other result is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_CREATE_GROUP:
                    finish();
                    break;
            }
        }
    }


    /**
     * 群组分类Adapter
     */
    public class GroupClassifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * After the first refreshData this is the activity's own list reference, so getItemCount
         * follows later appends.
         */
        private List<GroupClassify> classifies = new ArrayList<>();
        private Context context;

        public GroupClassifyAdapter(Context context) {
            this.context = context;
        }

        /**
         * Null is ignored. Otherwise the list reference is kept as it is, not copied, and every
         * row is redrawn.
         */
        public void refreshData(List<GroupClassify> data) {
            if (data != null) {
                this.classifies = data;
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupTypeHolder(View.inflate(context, R.layout.view_chat_group_classify, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            GroupTypeHolder groupTypeHolder = (GroupTypeHolder) holder;
            // Position maps straight onto the section list, with no header offset: row 0 is the
            // first section added.
            final GroupClassify classify = classifies.get(position);
            groupTypeHolder.title.setText(classify.title);
            // A title tap only logs the section's type and redraws all sections.
            groupTypeHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick: " + classify.type);
                    notifyDataSetChanged();
                }
            });

            // Each nested RecyclerView needs a LayoutManager of its own, because one instance
            // cannot be attached to two lists; a new one is therefore made on each bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            groupTypeHolder.groupView.setLayoutManager(layoutManager);

            groupTypeHolder.groupView.setLayoutManager(layoutManager);
            // A fresh inner adapter is built on each bind over the section's groupList itself, so
            // a recycled row always shows the section it is now bound to.
            groupTypeHolder.groupView.setAdapter(new ChatGroupAdapter(classify.groupList));
        }

        @Override
        public int getItemCount() {
            return classifies.size();
        }

        /**
         * Holds a section's title and the nested RecyclerView that lists the groups in that
         * section.
         */
        class GroupTypeHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private RecyclerView groupView;

            public GroupTypeHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                groupView = (RecyclerView) itemView.findViewById(R.id.recyclerView);

            }
        }

        /**
         * 群组子项目的Adapter
         */
        public class ChatGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            /**
             * The section's group list as passed in, used for both display and click lookup.
             */
            private List<GroupInfoEntity> datas = new ArrayList<>();

            public ChatGroupAdapter(List<GroupInfoEntity> datas) {
                this.datas = datas;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = getLayoutInflater().inflate(R.layout.view_chat_group_item, null);
                return new SubItemHolder(v);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                SubItemHolder itemHolder = (SubItemHolder) holder;
                GroupInfoEntity groupInfo = datas.get(position);
                itemHolder.groupName.setText("" + groupInfo.name);
                // The group icon is loaded with the application context, not this activity's
                // context.
                GlideLoader.LoderAvatar(getApplication(), groupInfo.icon, itemHolder.icom);
            }

            @Override
            public int getItemCount() {
                return datas.size();
            }

            private class SubItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                private View abvance;
                private ImageView icom;
                private TextView groupName;

                public SubItemHolder(View itemView) {
                    super(itemView);
                    abvance = itemView.findViewById(R.id.abvance);
                    icom = (ImageView) itemView.findViewById(R.id.icom);
                    groupName = (TextView) itemView.findViewById(R.id.groupName);
                    itemView.setOnClickListener(this);
                }

                @Override
                public void onClick(View view) {
                    // Looks up the group from the holder's position at the moment of the tap, so
                    // it matches the group currently shown in that row.
                    GroupInfoEntity groupInfo = datas.get(getAdapterPosition());
                    // Opens a chat of type "group" for the tapped group's cgid and name, passing
                    // the current user's id and icon. This screen is then closed, so back returns
                    // to whatever was below it.
                    IMChatActivity.startChat(ChatGroupNewActivity.this, getUserInfo().getId(), getUserInfo().getIcon(), "group", groupInfo.cgid, groupInfo.name, "");
                    onBackPressed();
                }
            }
        }

    }
}
