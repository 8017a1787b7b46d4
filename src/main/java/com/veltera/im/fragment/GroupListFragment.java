/*
 * Lists the chat groups returned by a server request and opens group chat when a row or its
 * abvance view is tapped. Each row shows the group name, a default icon and a three-column grid of
 * member avatars. The request parameters uid, token and type come from the fragment arguments.
 * ChatGroupTask posts them in the background on every onResume and after a RESULT_OK return for
 * RESULT_GROUP_CONTROL, then parses the reply on the main thread. Parsed groups go into the items
 * field and are copied into GroupAdapter, so click positions and adapter positions follow the same
 * order.
 */
package com.veltera.im.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.activity.BaseFragment;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.model.GroupInfoEntity;
import com.veltera.im.utils.GlideLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListFragment extends BaseFragment {

    private static final String TAG = "ClubListFragment";
    private static final int TASK_GROUP_LIST = 100;
    /**
     * Replaced by a new list on each successful load; the row click listener reads it, so it must
     * stay in step with the adapter's copy.
     */
    private List<GroupInfoEntity> items;

    private ListView listView;

    private String uid;
    private String token;
    /**
     * Chooses the endpoint in ChatGroupTask, where 0 and 1 each select a URL.
     */
    private int type;

    private GroupAdapter myAdapter;

    private static final int RESULT_GROUP_CONTROL = 200;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_group_list, null);
        Bundle bundle = getArguments();
        // Without arguments, uid and token stay null and type stays 0, which still selects the
        // first endpoint.
        if (bundle != null) {
            uid = bundle.getString("uid");
            token = bundle.getString("token");
            type = bundle.getInt("type");
        }

        listView = (ListView) rootView.findViewById(R.id.listView);
        myAdapter = new GroupAdapter();
        listView.setAdapter(myAdapter);

        // Starts the same chat as the abvance view inside each row, using the current user's id
        // and icon and the group's cgid and name.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                IMChatActivity.startChat(getActivity(), getUserInfo().getId(), getUserInfo().getIcon(),
                        "group", items.get(position).cgid, items.get(position).name, "");
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from another screen refreshes the list. Argument
        // order matters: doInBackground casts params[0] and params[1] to String and params[2] to
        // Integer.
        new ChatGroupTask(TASK_GROUP_LIST).execute(uid, token, type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for RESULT_GROUP_CONTROL triggers a reload; any other code is
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_GROUP_CONTROL:
                    new ChatGroupTask(TASK_GROUP_LIST).execute(uid, token, type);
                    break;
            }
        }
    }

    /**
     * Stored on each row with setTag, so a recycled row reuses its child views without calling
     * findViewById again.
     */
    public static class ViewHolder {
        private ImageView icom;
        private View abvance;
        private TextView groupName;
        private RecyclerView recyclerView;
    }


    public class GroupAdapter extends BaseAdapter {
        private List<GroupInfoEntity> datas = new ArrayList<>();

        /**
         * A null list is ignored and the current rows stay. Otherwise the entries are copied, so
         * later changes to the caller's list show only after setData runs again.
         */
        public void setData(List<GroupInfoEntity> datas) {
            if (datas != null) {
                this.datas.clear();
                this.datas.addAll(datas);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so rows cannot be told apart by id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final ViewHolder viewHolder;
            // A null view means there is no recycled row to reuse; otherwise the holder stored in
            // its tag is reused.
            if (view == null) {
                view = getLayoutInflater(getArguments()).inflate(R.layout.view_chat_group_item, null);

                viewHolder = new ViewHolder();

                viewHolder.abvance = view.findViewById(R.id.abvance);
                viewHolder.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
                viewHolder.icom = (ImageView) view.findViewById(R.id.icom);
                viewHolder.groupName = (TextView) view.findViewById(R.id.groupName);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final GroupInfoEntity item = datas.get(i);
            viewHolder.groupName.setText("" + item.name);
            viewHolder.icom.setImageResource(R.mipmap.ic_head_default);

            // A new three-column layout manager and member adapter are built on every bind,
            // recycled rows included, so the grid always shows the bound group's userInfos.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            viewHolder.recyclerView.setLayoutManager(layoutManager);

            UserListAdapter adapter = new UserListAdapter();
            viewHolder.recyclerView.setAdapter(adapter);
            adapter.loadData(item.userInfos);

            viewHolder.abvance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IMChatActivity.startChat(getActivity(), getUserInfo().getId(), getUserInfo().getIcon(),
                            "group", item.cgid, item.name, "");
                }
            });

            return view;
        }

    }

    private class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<UserInfo> datas = new ArrayList<>();

        /**
         * Keeps the given list itself rather than a copy; null leaves the previous list in place.
         */
        public void loadData(List<UserInfo> datas) {
            if (datas != null) {
                this.datas = datas;
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater(getArguments()).inflate(R.layout.view_image_item, null);
            RecyclerView.ViewHolder viewHolder = new ItemHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ItemHolder itemHolder = (ItemHolder) holder;
            UserInfo item = datas.get(position);
            // Binds only each member's avatar.
            GlideLoader.LoderAvatar(getActivity(), item.getIcon(), itemHolder.icon);

        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        private class ItemHolder extends RecyclerView.ViewHolder {

            private ImageView icon;
            private TextView name;

            public ItemHolder(View itemView) {
                super(itemView);

                icon = (ImageView) itemView.findViewById(R.id.icon);
                name = (TextView) itemView.findViewById(R.id.userName);
            }

        }
    }

    /**
     * task selects the request. Any code other than TASK_GROUP_LIST makes doInBackground return
     * null.
     */
    private class ChatGroupTask extends MyLoadingAsyncTask<Object, Void, ResultData> {

        /**
         * Request code fixed at construction; doInBackground and onPostExecute both switch on it.
         */
        int task = -1;

        public ChatGroupTask(int task) {
            // Passes the hosting activity to MyLoadingAsyncTask.
            super(getActivity());
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {

            ResultData result = null;
            switch (task) {
                case TASK_GROUP_LIST:
                    HashMap<String, String> value = new HashMap<>();
                    value.put("uid", (String) params[0]);
                    value.put("token", (String) params[1]);
                    int type = (Integer) params[2];
                    String url = null;
                    // For example, type 1 posts uid and token to URL_POST_CHAT_GETCHAT_GROUPLIST,
                    // and type 0 posts them to URL_POST_CHAT_JSON_CHATGROUP.
                    if (type == 0) {
                        url = APIUrls.URL_POST_CHAT_JSON_CHATGROUP;
                    } else if (type == 1) {
                        url = APIUrls.URL_POST_CHAT_GETCHAT_GROUPLIST;
                    }
                    result = APIHttp.post(url, value);
                    break;
            }

            return result;
        }


        /**
         * 后台任务执行完毕，主线程回调 负责UI处置
         *
         * @param result the result of the operation
         */
        @Override
        protected void onPostExecute(ResultData result) {
            super.onPostExecute(result);
            // If ResultManager does not accept the result, only a fixed error toast is shown and
            // the list stays unchanged.
            if (ResultManager.isOk(result)) {
                Log.d(TAG, "onPostExecute: " + result.getData().toString());
                switch (task) {
                    case TASK_GROUP_LIST:
                        String msg = null;
                        JSONObject json = null;
                        try {
                            json = new JSONObject(result.getData().toString());
                            // A reply with success false shows its msg text as a toast. A JSON
                            // parse error is only printed, and the current rows also stay.
                            boolean success = json.getBoolean("success");
                            if (success) {
                                items = new ArrayList<GroupInfoEntity>();
                                JSONArray array = json.getJSONArray("data");
                                // An empty data array still reaches setData with an empty list,
                                // which clears the rows.
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject groupJson = array.getJSONObject(i);
                                        GroupInfoEntity groupInfo = GroupInfoEntity.getInstanceFromJson(groupJson);
                                        items.add(groupInfo);
                                    }
                                }
                                myAdapter.setData(items);
                            } else {
                                msg = json.getString("msg");
                                ToastUtils.showShort(getActivity(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } else {
                ToastUtils.showShort(getActivity(), "访问出错");
            }
        }
    }
}
