/*
 * Shows the user's server-side contact blocklist and lets them restore or delete an entry through
 * a bottom popup menu. On create, a BlockFriendsTask fetches the list with the session token. Its
 * onPostExecute parses the nested JSON, fills the shared blocks list, records each entry in the
 * local blacklist table and passes the list to the adapter. Tapping a row opens the popup for that
 * user, and each confirmed action starts another task chosen by a task code. On success that task
 * updates the local blacklist table and closes the screen.
 */
package com.veltera.im.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.manager.DBManager;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.screen.User;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockFriendsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BlockFriendsActivity";

    /**
     * Task codes pick both the request built in doInBackground and the branch taken in
     * onPostExecute; the values only need to be distinct.
     */
    private final static int TASK_GET_BLOCK_FRIENDS = 100;
    private final static int TASK_RESTORE_FRIENDS = 200;
    private final static int TASK_DELETE_FRIEND = 300;

    /**
     * Overlay that is made visible when the action popup opens and hidden again by the popup's
     * dismiss listener.
     */
    private View rlPopup;

    @BindView(R.id.back)
    View back;
    @BindView(com.veltera.baseim.R.id.title)
    TextView title;

    private ListView listView;

    private BlockFriendsAdapter mAapter;

    /**
     * Blocklist as last loaded from the server. Row clicks index straight into it, so it must keep
     * the same order as the adapter's copy. It stays null until a non-empty list arrives, which is
     * harmless because the adapter then has no rows to click.
     */
    private List<UserInfo> blocks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_friends);

        addActivity(this);
        ButterKnife.bind(this);

        title.setText("通信录黑名单");

        rlPopup = findViewById(R.id.rlPopup);
        back = findViewById(R.id.back);
        listView = (ListView) findViewById(R.id.list);
        mAapter = new BlockFriendsAdapter();
        listView.setAdapter(mAapter);
        // The clicked position i maps directly into blocks, which works only because the adapter
        // was filled from that same list in the same order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                UserInfo userInfo = blocks.get(i);
                createMenuPopup(userInfo);
            }
        });

        back.setOnClickListener(this);

        // The list is loaded once per creation. It is not reloaded after a restore or delete,
        // because both of those close the activity on success.
        new BlockFriendsTask(TASK_GET_BLOCK_FRIENDS).execute();

    }

    @OnClick({R.id.back})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            onBackPressed();
        }
    }

    /**
     * Holds its own copy of the rows and shows each user's name and avatar in the contact-list row
     * layout.
     */
    public class BlockFriendsAdapter extends BaseAdapter {

        private List<UserInfo> datas = new ArrayList<>();

        /**
         * Copies the given list into the adapter's own list instead of keeping a reference, so
         * later changes to blocks do not show until setData is called again. A null argument
         * leaves the current rows and skips the notify.
         */
        public void setData(List<UserInfo> datas) {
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
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Only a newly inflated row looks up its child views; the holder is stored in the
            // view's tag so recycled rows reuse those lookups.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_contact_list, null);
                holder = new ViewHolder();
                holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final UserInfo user = datas.get(position);
            // Joining with an empty string turns a null name into the text "null" instead of
            // throwing.
            holder.tv_name.setText("" + user.name);
            GlideLoader.LoderAvatar(getApplication(), user.getIcon(), holder.iv_avatar);

            return convertView;
        }


    }

    /**
     * Caches a row's avatar and name views so getView skips findViewById on recycled rows.
     */
    public static class ViewHolder {
        private ImageView iv_avatar;
        private TextView tv_name;
    }

    /**
     * Runs the server call chosen by task on a background thread and applies its result on the
     * main thread. For restore and delete, the friend id must be passed as the first execute
     * argument.
     */
    private class BlockFriendsTask extends MyLoadingAsyncTask<Object, Void, ResultData> {

        private int task = -1;
        /**
         * Saved in doInBackground so that onPostExecute can update the local blacklist row for the
         * same user.
         */
        private String friendId;

        public BlockFriendsTask(int task) {
            super(BlockFriendsActivity.this);
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {

            ResultData resultData = null;

            // An unknown task code sends no request and returns null.
            switch (task) {
                case TASK_GET_BLOCK_FRIENDS:
                    HashMap<String, String> adds = new HashMap<>();
                    adds.put("token", getUserInfo().getToken());
                    resultData = APIHttp.post(APIUrls.URL_POST_FRIENDS_GET_BLOCKLIST, adds);
                    break;
                case TASK_RESTORE_FRIENDS:
                    HashMap<String, String> restoreAdds = new HashMap<>();
                    restoreAdds.put("token", getUserInfo().getToken());
                    restoreAdds.put("friendId", (String) params[0]);
                    friendId = (String) params[0];
                    resultData = APIHttp.post(APIUrls.URL_POST_FRIENDS_RESTORE_FRIENDS, restoreAdds);
                    break;
                case TASK_DELETE_FRIEND:
                    HashMap<String, String> deleteAdds = new HashMap<>();
                    deleteAdds.put("token", getUserInfo().getToken());
                    deleteAdds.put("friendId", (String) params[0]);
                    friendId = (String) params[0];
                    resultData = APIHttp.post(APIUrls.URL_POST_FRIENDS_DEL_FRIENDS, deleteAdds);
                    break;
            }

            return resultData;

        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // Responses that fail ResultManager.isOk are dropped here without any message to the
            // user.
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());

                switch (task) {
                    case TASK_GET_BLOCK_FRIENDS:

                        try {
                            // The payload is wrapped twice, e.g.
                            // {"success":true,"data":{"success":true,"data":[...]}}. Only an outer
                            // failure shows the server's msg; an inner failure is silently
                            // ignored.
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                JSONObject dataObj = json.getJSONObject("data");
                                boolean isSuccess = dataObj.getBoolean("success");
                                if (isSuccess) {
                                    JSONArray array = dataObj.getJSONArray("data");
                                    // An empty array leaves blocks and the adapter untouched, so
                                    // on the first load the list stays empty.
                                    if (array.length() > 0) {
                                        blocks = new ArrayList<>();
                                        for (int a = 0; a < array.length(); a++) {
                                            UserInfo userInfo = UserInfo.getInstanceFromJson(array.getJSONObject(a));
                                            blocks.add(userInfo);

                                            // Querying before inserting keeps at most one local
                                            // row per owner and friend pair, so reloading the list
                                            // does not add duplicates.
                                            List<User> users = DBManager.getInstance().getBlacklist().queryThread(getUserInfo().id, userInfo.id);
                                            if (users.size() == 0) {
                                                DBManager.getInstance().getBlacklist().insertThread(new User(getUserInfo().id, userInfo.id));
                                            }
                                        }
                                        mAapter.setData(blocks);
                                    }
                                }
                            } else {
                                String result = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case TASK_RESTORE_FRIENDS:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // Restoring removes the local blacklist row. The screen then
                                // closes, so the outdated list is never shown.
                                DBManager.getInstance().getBlacklist().deleteThread(getUserInfo().id, friendId);

                                onBackPressed();

                                ToastUtils.showShort(getApplication(), "解除成功");
                            } else {
                                String result = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + result);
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
                                // Unlike the restore branch, this removes the local row only after
                                // a query confirms it exists.
                                List<User> users = DBManager.getInstance().getBlacklist().queryThread(getUserInfo().id, friendId);
                                if (users.size() > 0) {
                                    DBManager.getInstance().getBlacklist().deleteThread(getUserInfo().id, friendId);
                                }

                                onBackPressed();

                                ToastUtils.showShort(getApplication(), "删除成功");
                            } else {
                                String result = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + result);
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
     * Builds a new popup for each tap, tied to the tapped user through the captured final
     * userInfo. The overlay is shown first and hidden by the dismiss listener, so it is cleared
     * whichever way the popup closes: through a button, an outside touch or the back key.
     */
    private void createMenuPopup(final UserInfo userInfo) {

        rlPopup.setVisibility(View.VISIBLE);

        final PopupWindow popupWindow = new PopupWindow(this);
        LayoutInflater mInflater = getLayoutInflater();
        View view = mInflater.inflate(R.layout.view_block_friends_menu_list, null);

        final TextView restore = (TextView) view.findViewById(R.id.restore);
        final TextView delete = (TextView) view.findViewById(R.id.delete);
        final TextView cancel = (TextView) view.findViewById(R.id.cancel);

        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed right away, whatever the user answers. The restore task
                // is started only from the dialog's click listener, with the user's id as its
                // argument.
                DialogManager.showDialog(BlockFriendsActivity.this, "\n取消隐藏该好友", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new BlockFriendsTask(TASK_RESTORE_FRIENDS).execute(userInfo.id);
                    }
                }, null, null);

                popupWindow.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Follows the same confirm-then-run pattern as restore, but starts the delete task
                // instead.
                DialogManager.showDialog(BlockFriendsActivity.this, "\n删除联系人", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new BlockFriendsTask(TASK_DELETE_FRIEND).execute(userInfo.id);
                    }
                }, null, null);

                popupWindow.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(view);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable and a background drawable lets touches outside
        // the popup and the back key dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
        // Anchored to the decor view at the bottom edge with full width, so it slides up as a
        // bottom sheet using the PopupAnimation style.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Registered after showing, which still works because the listener is only needed when the
        // popup is dismissed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rlPopup.setVisibility(View.GONE);
            }
        });
    }

}
