/*
 * Shows a paged list of incoming friend requests and lets the user accept or reject each one.
 * Every server call goes through MsgCenterTask, chosen by one of three task codes: the list code
 * posts token, page size and cursor, while accept and reject post the token and the request id.
 * onPostExecute then either fills or extends the adapter's list, or changes one row's status and,
 * after an accept, stores and broadcasts a local notice chat message. The fields msgCenter,
 * loadMore and currPosition carry state from the request side to the result side. completeView
 * resets loadMore and stops the recycler's refresh and load-more indicators.
 */
package com.veltera.im.activity;

import android.content.DialogInterface;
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

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.MessageEntity;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.manager.DialogManager;
import com.veltera.im.model.MsgCenterEntity;
import com.veltera.im.utils.GlideLoader;
import com.veltera.xingxingcao.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyFriendActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ApplyFriendActivity";
    /**
     * Task codes passed to the MsgCenterTask constructor; doInBackground and onPostExecute both
     * switch on the same value, so each code is handled in both places.
     */
    private static final int TASK_FRIENDS_NOTICE_LIST = 100;
    private static final int TASK_AGREE_NOTICE = 200;
    private static final int TASK_DISAGREE_NOTICE = 300;

    @BindView(com.veltera.baseim.R.id.title)
    TextView title;
    @BindView(R.id.back)
    View back;
    @BindView(R.id.add_emotion_up)
    TextView menu;

    private XRecyclerView recyclerView;
    private MessageCenterAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Last parsed page; its hasnext and nextCursor drive onLoadMore. It stays null until the first
     * list request succeeds.
     */
    private MsgCenterEntity msgCenter;
    /**
     * Set only by onLoadMore before a list request, so that result is appended instead of
     * replacing the list; completeView clears it after every list result.
     */
    private boolean loadMore = false;
    /**
     * Page size sent as the size parameter of every list request.
     */
    private int size = 8;
    /**
     * Cursor copied from msgCenter before a load-more request; the first page and refreshes send
     * "0" instead.
     */
    private String nextCursor;
    /**
     * Adapter position of the request being accepted or rejected, saved in the dialog button
     * handler and read back in onPostExecute to update that row.
     */
    private int currPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.veltera.im.R.layout.activity_apply_friend);
        addActivity(this);
        // Binding must follow setContentView, because the annotated views only exist once the
        // layout is inflated.
        ButterKnife.bind(this);
        title.setText("新的朋友");
        menu.setText("添加朋友");
        back = findViewById(com.veltera.im.R.id.back);
        back.setOnClickListener(this);
        recyclerView = (XRecyclerView) findViewById(com.veltera.im.R.id.recyclerView);
        adapter = new MessageCenterAdapter();
        linearLayoutManager = new LinearLayoutManager(getApplication());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshProgressStyle(23);
        recyclerView.setLoadingMoreProgressStyle(23);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from cursor "0", and since loadMore is not set here,
                // the result replaces the adapter's list.
                new MsgCenterTask(TASK_FRIENDS_NOTICE_LIST).execute(
                        getUserInfo().getToken(),
                        String.valueOf(size),
                        "0");
            }

            @Override
            public void onLoadMore() {
                // the first page may not have loaded yet
                if (msgCenter != null && msgCenter.hasnext) {
                    // Example: if the last page reported hasnext true with nextCursor "abc", the
                    // next request posts cursor "abc" and size 8, and the returned messages are
                    // appended.
                    nextCursor = msgCenter.nextCursor;
                    loadMore = true;
                    new MsgCenterTask(TASK_FRIENDS_NOTICE_LIST).execute(
                            getUserInfo().getToken(),
                            String.valueOf(size),
                            nextCursor);
                } else {
                    // With no further page there is nothing to load, so this only stops the
                    // load-more spinner and leaves the list as it is.
                    completeView();
                }
            }
        });
        // Initial load of the first page, with the same parameters as a refresh.
        new MsgCenterTask(TASK_FRIENDS_NOTICE_LIST).execute(
                getUserInfo().getToken(),
                String.valueOf(size),
                "0"
        );
    }

    @OnClick({R.id.back, R.id.menu})
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Menu opens the search screen and finishes this one, so going back from search does not
        // return here.
        if (id == com.veltera.im.R.id.menu) {
            this.openActivity(SearchResultActivity.class);
            this.finish();
        } else if (id == com.veltera.im.R.id.back) {
            onBackPressed();
        }
    }

    /**
     * Holds the friend request rows: the list is replaced on refresh and appended to on load more,
     * and upData changes one row's status in place.
     */
    public class MessageCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<MessageEntity> datas = new ArrayList<>();

        public void refreshData(List<MessageEntity> datas) {
            // A null list leaves the current rows in place and skips the redraw.
            if (datas != null) {
                // Keeps the given list object itself, so later loadMoreData calls add to that same
                // object.
                this.datas = datas;
                notifyDataSetChanged();
            }
        }

        public void loadMoreData(List<MessageEntity> datas) {
            if (datas != null) {
                // Appends to the current list, which after a refresh is the list object handed to
                // refreshData.
                this.datas.addAll(datas);
                notifyDataSetChanged();
            }
        }


        /**
         * Stores the status as text, so 2 becomes "2", and the full redraw makes onBindViewHolder
         * pick the matching label for that row.
         */
        public void upData(int position, int status) {
            MessageEntity message = datas.get(position);
            message.status = status + "";
            notifyDataSetChanged();
        }

        public MessageEntity getItem(int position) {
            return datas.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(com.veltera.im.R.layout.row_new_friends_item, null);
            RecyclerView.ViewHolder viewHolder = new ItemHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            MessageEntity message = datas.get(position);
            String uname = message.title;
            String info = message.info;
            String status = message.status;
            itemHolder.uname.setText(uname);
            itemHolder.info.setText(info);
            Log.d(TAG, "onBindViewHolder: status " + status);

            // Status "1" shows the confirm button that opens the accept/reject dialog, and "2" and
            // "3" are the values upData writes after a successful accept or reject. Any other
            // value leaves the visibilities as the recycled holder last had them.
            if (status.equals("1")) {
                itemHolder.confirm.setVisibility(View.VISIBLE);
                itemHolder.agree.setVisibility(View.GONE);
                itemHolder.disagree.setVisibility(View.GONE);
            } else if (status.equals("2")) {
                itemHolder.confirm.setVisibility(View.GONE);
                itemHolder.agree.setVisibility(View.VISIBLE);
                itemHolder.disagree.setVisibility(View.GONE);
            } else if (status.equals("3")) {
                itemHolder.confirm.setVisibility(View.GONE);
                itemHolder.agree.setVisibility(View.GONE);
                itemHolder.disagree.setVisibility(View.VISIBLE);
            }

            // extStr is the avatar source given to GlideLoader; an accept also uses it as the
            // notice message's avatar.
            GlideLoader.LoderAvatar(getApplication(), message.extStr, itemHolder.avatar);

            // The listener captures the position from this bind. The dialog's positive button
            // accepts and its negative button rejects, and each sends the id of the row at that
            // position.
            itemHolder.confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogManager.showDialog(ApplyFriendActivity.this, "\n加为好友？", "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Saved before the request because onPostExecute knows
                                            // only the task code, not which row started it.
                                            currPosition = position;
                                            new MsgCenterTask(TASK_AGREE_NOTICE).execute(
                                                    getUserInfo().getToken(),
                                                    datas.get(position).id
                                            );
                                        }
                                    }, "拒绝",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    currPosition = position;
                                    new MsgCenterTask(TASK_DISAGREE_NOTICE).execute(
                                            getUserInfo().getToken(),
                                            datas.get(position).id
                                    );
                                }
                            },
                            null);
                }
            });
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        /**
         * Looks up the row views once per holder. Its own click handler is empty, so a tap acts
         * only through the confirm button.
         */
        private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView uname;
            ImageView avatar;
            TextView info;
            TextView score, applyType, confirm, agree, disagree;

            public ItemHolder(View itemView) {
                super(itemView);
                uname = (TextView) itemView.findViewById(com.veltera.im.R.id.nickname);
                avatar = (ImageView) itemView.findViewById(com.veltera.im.R.id.avatar);
                info = (TextView) itemView.findViewById(com.veltera.im.R.id.info);
                confirm = (TextView) itemView.findViewById(com.veltera.im.R.id.confirm);
                agree = (TextView) itemView.findViewById(com.veltera.im.R.id.agree);
                disagree = (TextView) itemView.findViewById(com.veltera.im.R.id.disagree);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
            }
        }
    }


    /**
     * Each instance performs one server call in doInBackground and handles its result in
     * onPostExecute; the task code given to the constructor decides both the request and how the
     * reply is used.
     */
    private class MsgCenterTask extends MyLoadingAsyncTask<Object, Void, ResultData> {

        private int task = -1;

        public MsgCenterTask(int task) {
            super(ApplyFriendActivity.this);
            this.task = task;
            this.setShowLoadingDialog(false);
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;
            // The params order depends on the task: the list call expects token, size and cursor,
            // while accept and reject expect token and request id. All are cast to String.
            switch (this.task) {
                case TASK_FRIENDS_NOTICE_LIST:
                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("token", (String) params[0]);
                    values.put("size", (String) params[1]);
                    values.put("cursor", (String) params[2]);
                    String url = APIUrls.URL_POST_NOTICE_FRIENDS_NOTICEPAGER;
                    data = APIHttp.post(url, values);
                    break;
                case TASK_AGREE_NOTICE:
                    HashMap<String, String> values1 = new HashMap<String, String>();
                    values1.put("token", (String) params[0]);
                    values1.put("nid", (String) params[1]);
                    data = APIHttp.post(APIUrls.URL_POST_NOTICE_AGREE_NOTICE, values1);
                    break;
                case TASK_DISAGREE_NOTICE:
                    HashMap<String, String> values2 = new HashMap<String, String>();
                    values2.put("token", (String) params[0]);
                    values2.put("nid", (String) params[1]);
                    data = APIHttp.post(APIUrls.URL_POST_NOTICE_DISAGREE_NOTICE, values2);
                    break;
                default:
                    break;
            }

            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // A reply that fails the ResultManager check stops the list indicators and shows a
            // generic error toast, whatever the task.
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (this.task) {
                    case TASK_FRIENDS_NOTICE_LIST:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            // Kept in the field so that onLoadMore can read hasnext and nextCursor
                            // for the next page.
                            msgCenter = MsgCenterEntity.getInstanceFromJson(json);
                            // An empty page leaves the shown rows unchanged, but completeView
                            // still runs, so the spinner stops and loadMore resets.
                            if (msgCenter.messages.size() > 0) {
                                if (loadMore) {
                                    adapter.loadMoreData(msgCenter.messages);
                                } else {
                                    adapter.refreshData(msgCenter.messages);
                                }
                            }
                            completeView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            completeView();
                        }
                        break;
                    case TASK_AGREE_NOTICE:
                        if (ResultManager.isOk(resultData)) {
                            try {
                                JSONObject json = new JSONObject(resultData.getData().toString());
                                // The reply's data is itself a JSON object whose success flag
                                // decides between updating the row and showing its msg text.
                                // getBoolean throws JSONException when the key is missing, which
                                // ends in the catch and its error toast.
                                boolean success = json.getBoolean("success");
                                if (success) {
                                    // The row is marked as agreed first; then that row's otherId,
                                    // applayName and extStr become the recipient id, name and
                                    // avatar of the local notice message.
                                    adapter.upData(currPosition, 2);
                                    sendNoticeMessage(
                                            adapter.getItem(currPosition).otherId,
                                            adapter.getItem(currPosition).applayName,
                                            adapter.getItem(currPosition).extStr
                                    );
                                    ToastUtils.showShort(getApplication(), "已加为好友");
                                } else {
                                    String msg = json.getString("msg");
                                    ToastUtils.showShort(getApplication(), msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showShort(getApplication(), "访问出错");
                            }
                        }
                        break;
                    case TASK_DISAGREE_NOTICE:
                        if (ResultManager.isOk(resultData)) {
                            try {
                                JSONObject json = new JSONObject(resultData.getData().toString());
                                boolean success = json.getBoolean("success");
                                if (success) {
                                    // A rejection only sets the row status to 3 and shows a toast;
                                    // no chat message is created.
                                    adapter.upData(currPosition, 3);
                                    ToastUtils.showShort(getApplication(), "已拒绝申请");
                                } else {
                                    String msg = json.getString("msg");
                                    ToastUtils.showShort(getApplication(), msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                completeView();
                ToastUtils.showShort(getApplication(), "访问出错");
            }

        }
    }


    /*************************************************************************************
     * 消息模块
     * 1:发送消息并保存
     *************************************************************************************/
    private void sendNoticeMessage(String uid, String uname, String uicon) {
        Log.d(TAG, "sendNoticeMessage: uid " + uid);
        Log.d(TAG, "sendNoticeMessage: uname " + uname);
        Log.d(TAG, "sendNoticeMessage: uicon " + uicon);
        // Builds a friend notice from the current user to the accepted requester, then saves it
        // locally and broadcasts it through IMChatManager, in that order.
        ChatMessage cm = new ChatMessage();
        cm.setMaster(getUserInfo().getId());
        cm.setFromuser(getUserInfo().getId());
        cm.setFromusernick(getUserInfo().getName());
        cm.setTouser(uid);
        cm.setTousernick(uname);
        cm.setAvatar(uicon);
        // The client id is derived from the formatted time text by CommonUtil.getStringToDate, so
        // the time and the id come from the same moment.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cm.setTime(df.format(new Date()));
        String clientId = CommonUtil.getStringToDate(cm.getTime());
        cm.setClientId(clientId);
        cm.setType("friend");
        cm.setContentType("notice");
        cm.setUsername(getUserInfo().getId());
        cm.setNickname(getUserInfo().getName());
        cm.setUserIcon(getUserInfo().getIcon());
        cm.setMsgState("read");
        cm.setProgress("true");
        cm.setPrompt("false");
        // The text joins the current user's name, a fixed phrase, the requester's name and a
        // closing phrase, roughly "X has added Y, you can chat now".
        String msg = getUserInfo().getName() + "已添加了" + uname + "，现在可以聊天了。";
        cm.setContent(msg);
        IMChatManager.getInstance(getApplication()).SaveChatMessage(cm);
        IMChatManager.getInstance(getApplication()).sendNoticeBroadcast(cm);
    }


    /**
     * Shared end of every list reply and of a load-more with no next page: it clears loadMore and
     * stops both recycler indicators, whichever one was running.
     */
    private void completeView() {
        loadMore = false;
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }
}
