/*
 * Lists the notice messages of one conversation, read from the local chat_history table, as text
 * or picture cards. startChat packs the user, type and peer into extras. initData reads them back,
 * loads the latest 20 rows, marks the conversation's unread rows as read and hands the list to
 * NoticeAdapter; it runs on create and again on every resume. Scrolling to the last card starts
 * LoadMoreChat, which reads the next page off the UI thread and puts it in front of the current
 * cards through the adapter. Tapping a card opens its http redirect in WebViewActivity, and a long
 * press opens a dialog to copy, forward or delete the message.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.utils.ChatDBHelper;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.im.WebViewActivity;
import com.veltera.im.activity.share.ShareChatListAvtivity;
import com.veltera.im.utils.GlideLoader;
import com.veltera.xingxingcao.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity owns the paging state (chatMsgs, isLoadingMore, loading) that the scroll listener,
 * LoadMoreChat and NoticeAdapter read or write. All of them run on the main thread except
 * LoadMoreChat.doInBackground, which reads chatMsgs.size() and the conversation fields.
 */
public class ImNoticeActivity extends BaseActivity {

    private final static String TAG = "ImNoticeActivity";

    @BindView(R.id.emptyView)
    View emptyView;
    @BindView(R.id.back)
    View back;
    @BindView(R.id.ivmenu)
    ImageView ivmenu;
    @BindView(com.veltera.baseim.R.id.title)
    TextView title;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Created in onCreate before initData is called, because initData passes its rows to
     * refreshData.
     */
    private NoticeAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Conversation identity read from the start extras. The queries bind master as username and as
     * one side of the pair, friend as the other side, and chatType as msg_type.
     */
    private String master = "";
    private String avator = "";
    private String nickname = "";
    private String friend = "";
    private String friendNick = "";
    private String friendicon = "";
    private String chatType = "";

    /**
     * Holds the rows on screen. After refreshData the adapter keeps this same list object, so
     * loadMoreData grows it too, and its size is the row offset LoadMoreChat starts from.
     */
    private List<ChatMessage> chatMsgs = new ArrayList<>();

    /**
     * Starts true so the first onScrolled callback can load a page at once if the last card is
     * already visible. The first callback that finds it is not visible clears it, and every
     * finished LoadMoreChat clears it too. After that, only a scroll that comes to rest on the
     * last card loads more.
     */
    private boolean isLoadingMore = true;
    // True while a LoadMoreChat runs, so a second one does not read the same offset.
    private boolean loading = false;


    /**
     * Starts this screen for a result with request code 100. The extra keys written here are the
     * ones initData reads back, so a renamed key must change in both places.
     */
    public static void startChat(Activity context, String master, String avator, String chat_type, String chat_friend, String chat_friendNick, String chat_friendicon) {
        Bundle bundle = new Bundle();
        bundle.putString("master", master);
        bundle.putString("avator", avator);
        bundle.putString("chat_type", chat_type);
        bundle.putString("chat_friend", chat_friend);
        bundle.putString("chat_friendNick", chat_friendNick);
        bundle.putString("chat_friendicon", chat_friendicon);
        Intent intent = new Intent();
        intent.setClass(context, ImNoticeActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.veltera.im.R.layout.activity_im_notice);
        addActivity(this);

        ButterKnife.bind(this);

        title.setText(getResources().getString(com.veltera.im.R.string.app_name_num_aid));
        ivmenu.setImageResource(com.veltera.im.R.mipmap.ic_search);
        ivmenu.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NoticeAdapter();
        recyclerView.setAdapter(adapter);

        // Paging has two triggers: onScrolled while isLoadingMore is still true, and
        // onScrollStateChanged once the list comes to rest. Both compare the last visible position
        // with the item count; with 20 cards the last visible position must be 19.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d(TAG, "onScrollStateChanged: ");
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoadingMore) {
                    int lastVisibleItemPosition = findLastVisibleItemPosition(layoutManager);
                    if (lastVisibleItemPosition + 1 == adapter.getItemCount()) {
                        scrollLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d(TAG, "onScrolled: ");
                if (isLoadingMore && findLastVisibleItemPosition(layoutManager) + 1 == adapter.getItemCount()) {
                    scrollLoadMore();
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                }
            }
        });

        initData();
    }

    private void initData() {

        // Without extras the fields keep their empty-string defaults, and those empty strings are
        // what the queries bind.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            master = bundle.getString("master");
            avator = bundle.getString("avator");
            nickname = "你";
            chatType = bundle.getString("chat_type");
            friend = bundle.getString("chat_friend");
            friendNick = bundle.getString("chat_friendNick");
            friendicon = bundle.getString("chat_friendicon");
        }

        ChatDBHelper helper = new ChatDBHelper(getApplicationContext());
        SQLiteDatabase db = helper.getWritableDatabase();

        // Bound values, in order: username, msg_type, then both directions of the conversation
        String[] args = new String[]{String.valueOf(master), String.valueOf(chatType),
                String.valueOf(master), String.valueOf(friend), String.valueOf(friend), String.valueOf(master)};

        // The inner query takes the 20 highest-_id rows of the conversation, newest first. The
        // outer query reorders just those by msg_time, so the list reads oldest to newest. With
        // ids 1 to 50 it keeps 50 down to 31 and shows them in time order.
        Cursor cur = db.rawQuery(
                "SELECT * FROM (SELECT * FROM chat_history WHERE username=? AND msg_type=?"
                        + " AND ((msg_from=? AND msg_to=?) OR (msg_from=? AND msg_to=?)) "
                        + "ORDER BY _id DESC LIMIT 0,20) ORDER BY msg_time", args);

        // Clearing keeps the same list object instead of making a new one, so a reload on resume
        // also resets the offset LoadMoreChat pages from.
        chatMsgs.clear();
        while (cur.moveToNext()) {
            ChatMessage cm = IMChatManager.getInstance(getApplication()).cursorToChatMessage(cur);
            chatMsgs.add(cm);
        }

        Log.d(TAG, "initData: " + chatMsgs.size());
        // Reuses the same six bound values in the same order. It marks every unread row of the
        // conversation as read, not just the 20 shown.
        db.execSQL("UPDATE chat_history SET msg_state='read' "
                + "WHERE username=? AND msg_type=?"
                + " AND msg_state='unread' AND ((msg_from=? AND msg_to=?) OR (msg_from=? AND msg_to=?))", args);

        cur.close();
        db.close();

        adapter.refreshData(chatMsgs);

        if (chatMsgs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }

        Log.d(TAG, "initData: chatMsgs " + chatMsgs.size());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the table each time the screen comes back, so rows changed while it was
        // hidden show up. On first start this follows the call in onCreate, so the table is read
        // twice.
        initData();
    }

    @OnClick({R.id.ivmenu, R.id.back})
    public void onClick(View view) {
        // ivmenu is set GONE in onCreate, so the search branch runs only if the icon is made
        // visible again.
        int id = view.getId();
        if (id == com.veltera.im.R.id.ivmenu) {
            openActivity(SearchChatCollectActivity.class);
        } else if (id == com.veltera.im.R.id.back) {
            onBackPressed();
        }
    }

    /**
     * 获取最后一个可见Item的position
     */
    private int findLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        // Stays -1 for any other layout manager, and LinearLayoutManager also reports -1 when
        // nothing is visible. With an empty list the scroll checks then see 0 == 0 and still start
        // a load.
        int position = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            position = findMax(positions);
        }
        return position;
    }

    /**
     * Expects at least one element, since it seeds the maximum from arr[0].
     * findLastVisibleItemPositions returns one entry per span, so the result is the furthest
     * position across all spans.
     */
    private int findMax(int[] arr) {
        int max = arr[0];
        for (int i : arr) {
            max = max > i ? max : i;
        }
        return max;
    }

    private void scrollLoadMore() {
        Log.d(TAG, "scrollLoadMore: ");
        // The flag is set here on the main thread and cleared in onPostExecute. A scroll event
        // that arrives while a page is being read is dropped, not queued.
        if (loading) return;
        loading = true;
        new LoadMoreChat().execute();
    }

    private class LoadMoreChat extends AsyncTask<Void, Void, List<ChatMessage>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<ChatMessage> doInBackground(Void... params) {
            int curCount = chatMsgs.size();
            int limit = curCount + 20;
            ChatDBHelper helper = new ChatDBHelper(getApplicationContext());
            SQLiteDatabase db = helper.getReadableDatabase();
            String[] args = new String[]{String.valueOf(master), String.valueOf(chatType),
                    String.valueOf(master), String.valueOf(friend), String.valueOf(friend), String.valueOf(master)};
            // SQLite reads LIMIT a,b as offset a and count b. With 20 rows loaded, this skips 20
            // and takes up to 40. The offset only works because chatMsgs grows as pages are
            // added.
            Cursor cur = db.rawQuery(
                    "SELECT * FROM (SELECT * FROM chat_history WHERE username=? AND msg_type=?"
                            + " AND ((msg_from=? AND msg_to=?) OR (msg_from=? AND msg_to=?)) "
                            + "ORDER BY _id DESC LIMIT " + curCount + "," + limit + ") ORDER BY msg_time", args);

            List<ChatMessage> moreCms = new ArrayList<>();

            while (cur.moveToNext()) {
                ChatMessage cm = IMChatManager.getInstance(getApplication()).cursorToChatMessage(cur);
                moreCms.add(cm);
            }

            cur.close();
            db.close();
            return moreCms;
        }

        @Override
        protected void onPostExecute(List<ChatMessage> result) {
            // Both flags are reset even when the page comes back empty, so a later scroll to the
            // end queries again.
            isLoadingMore = false;
            loading = false;
            // isFinishing keeps the adapter from being changed once the activity has started to
            // close.
            if (!isFinishing() && result.size() > 0) {
                adapter.loadMoreData(result);
            }
        }
    }

    /**
     * Maps each ChatMessage to a text or picture card by whether its extra JSON carries a cover,
     * and sends taps and long presses back to the activity.
     */
    public class NoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_TXT = 1;
        private static final int VIEW_TYPE_PIC = 2;

        /**
         * refreshData replaces this with the caller's list without copying it. Changes made
         * through this adapter therefore show in chatMsgs, and the other way round.
         */
        private List<ChatMessage> datas = new ArrayList<>();

        /**
         * 刷新Data
         */
        public void refreshData(List<ChatMessage> datas) {
            if (datas != null) {
                this.datas = datas;
                notifyDataSetChanged();
            }
        }

        /**
         * 加载更多datas
         */
        public void loadMoreData(List<ChatMessage> datas) {
            if (datas != null) {
                // Loaded pages hold older messages, so they go before the current items. Each
                // page is ordered oldest-first within itself.
                this.datas.addAll(0, datas);
                notifyDataSetChanged();
            }
        }

        /**
         * Removes the first row whose time string equals the given message's; later rows with the
         * same time stay. Breaking right after remove ends the for-each before it steps over the
         * changed list, which would throw ConcurrentModificationException. If nothing matches, the
         * list is still redrawn.
         */
        public void changedData(ChatMessage cm) {
            for (ChatMessage item : datas) {
                if (item.getTime().equals(cm.getTime())) {
                    datas.remove(item);
                    break;
                }
            }
            notifyDataSetChanged();
        }


        @Override
        public int getItemViewType(int position) {
            // optString gives an empty string for a missing cover, and cover stays null if extra
            // is not valid JSON; either value goes to isBlank. For extra {"title":"A","cover":""}
            // the result is VIEW_TYPE_TXT.
            ChatMessage chatMessage = datas.get(position);
            String extra = chatMessage.getExtra();
            String cover = null;
            try {
                JSONObject jsonObject = new JSONObject(extra);
                cover = jsonObject.optString("cover");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return CommonUtil.isBlank(cover) ? VIEW_TYPE_TXT : VIEW_TYPE_PIC;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType returns only these two values, so one branch always sets the holder.
            RecyclerView.ViewHolder holder = null;
            View v;
            if (viewType == VIEW_TYPE_TXT) {
                v = getLayoutInflater().inflate(com.veltera.im.R.layout.row_chat_notice_txt_item, null);
                holder = new TxtHolder(v);
            } else if (viewType == VIEW_TYPE_PIC) {
                v = getLayoutInflater().inflate(com.veltera.im.R.layout.row_chat_notice_pic_item, null);
                holder = new PicHolder(v);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChatMessage chatMessage = datas.get(position);
            String extra = chatMessage.getExtra();

            String title = null;
            String desc = null;
            String cover = null;
            try {
                JSONObject messageNotice = new JSONObject(extra);
                title = messageNotice.optString("title");
                desc = messageNotice.optString("desc");
                cover = messageNotice.optString("cover");
                messageNotice.optString("redirect");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Stored times are parsed with the full date-and-time pattern and shown as month, day,
            // hours and minutes. Both formats are built fresh on every bind.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat dfDay = new SimpleDateFormat("MM月dd日 HH:mm");
            Date chatTime = null;
            try {
                chatTime = df.parse(chatMessage.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The two holders get the same title, description and time. Only PicHolder also loads
            // the cover image through GlideLoader.
            if (holder instanceof TxtHolder) {
                TxtHolder itemHolder = (TxtHolder) holder;
                itemHolder.noticeTitle.setText("" + title);
                itemHolder.noticeDesc.setText("" + desc);
                itemHolder.time.setText(dfDay.format(chatTime));

            } else if (holder instanceof PicHolder) {
                PicHolder itemHolder = (PicHolder) holder;
                itemHolder.noticeTitle.setText("" + title);
                itemHolder.noticeDesc.setText("" + desc);
                GlideLoader.LoderImage(getApplication(), cover, itemHolder.noticeCover, 5);
                itemHolder.time.setText(dfDay.format(chatTime));
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        /**
         * Card for messages without a cover. It looks up the same four view ids as PicHolder and
         * reacts to taps and long presses the same way.
         */
        private class TxtHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            TextView time;
            TextView noticeTitle;
            TextView noticeDesc;
            ImageView noticeCover;

            public TxtHolder(View itemView) {
                super(itemView);
                time = itemView.findViewById(com.veltera.im.R.id.time);
                noticeTitle = itemView.findViewById(com.veltera.im.R.id.notice_title);
                noticeDesc = itemView.findViewById(com.veltera.im.R.id.notice_desc);
                noticeCover = itemView.findViewById(com.veltera.im.R.id.notice_cover);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: ");
                ChatMessage cm = datas.get(getAdapterPosition());
                try {
                    JSONObject messageNotice = new JSONObject(cm.extra);
                    String redirect = messageNotice.optString("redirect");
                    // Only a non-blank redirect that starts with http, which also matches https,
                    // opens WebViewActivity under the key address. Any other value, or extra that
                    // fails to parse, makes the tap do nothing.
                    if (!CommonUtil.isBlank(redirect) && redirect.startsWith("http")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("address", redirect);
                        openActivity(WebViewActivity.class, bundle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "onLongClick: ");
                ChatMessage message = datas.get(getAdapterPosition());
                contentManager(message);
                // Returning true consumes the long press, so the tap listener does not also fire
                // on release.
                return true;
            }
        }

        /**
         * Card for messages whose cover is non-blank. It handles taps and long presses exactly
         * like TxtHolder.
         */
        private class PicHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            TextView time;
            TextView noticeTitle;
            TextView noticeDesc;
            ImageView noticeCover;

            public PicHolder(View itemView) {
                super(itemView);
                time = itemView.findViewById(com.veltera.im.R.id.time);
                noticeTitle = itemView.findViewById(com.veltera.im.R.id.notice_title);
                noticeDesc = itemView.findViewById(com.veltera.im.R.id.notice_desc);
                noticeCover = itemView.findViewById(com.veltera.im.R.id.notice_cover);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View view) {
                ChatMessage cm = datas.get(getAdapterPosition());
                try {
                    JSONObject jsonObject = new JSONObject(cm.extra);
                    String redirect = jsonObject.optString("redirect");
                    if (!CommonUtil.isBlank(redirect) && redirect.startsWith("http")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("address", redirect);
                        openActivity(WebViewActivity.class, bundle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "onLongClick: ");
                ChatMessage message = datas.get(getAdapterPosition());
                contentManager(message);
                return true;
            }
        }

    }

    /**
     * Builds the long-press menu. show() comes before setContentView because AlertDialog sets up
     * its window content when shown, and the custom layout set afterwards takes its place. Each of
     * the six rows cancels the dialog before doing its action.
     */
    private void contentManager(final ChatMessage cm) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(com.veltera.im.R.layout.view_content_dialog_alert);
        LinearLayout[] linearLayouts = new LinearLayout[]{
                window.findViewById(com.veltera.im.R.id.ll_content1),
                window.findViewById(com.veltera.im.R.id.ll_content2),
                window.findViewById(com.veltera.im.R.id.ll_content3),
                window.findViewById(com.veltera.im.R.id.ll_content4),
                window.findViewById(com.veltera.im.R.id.ll_content5),
                window.findViewById(com.veltera.im.R.id.ll_content6)
        };

        for (int i = 0; i < linearLayouts.length; i++) {
            final int finalI = i;
            linearLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // Row 0 copies the message and row 1 forwards it through
                    // ShareChatListAvtivity, passing the message as a Serializable with type
                    // type_zhuanfa. Row 2 deletes it, and rows 3 to 5 only close the dialog.
                    if (finalI == 0) {
                        CommonUtil.contentClipboard(getApplication(), cm);
                    } else if (finalI == 1) {
                        Intent intent = new Intent(ImNoticeActivity.this, ShareChatListAvtivity.class);
                        intent.putExtra("type", "type_zhuanfa");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ChatMessage", cm);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (finalI == 2) {
                        deleteMsg(cm);
                    } else if (finalI == 3) {

                    } else if (finalI == 4) {

                    } else if (finalI == 5) {

                    }
                }
            });
        }
    }

    /**
     * changedData runs after the delete whether or not any table row matched, so the card leaves
     * the list even when the table held no such row. The database is closed before the adapter
     * update, which only touches memory.
     */
    private void deleteMsg(final ChatMessage cm) {
        ChatDBHelper helper = new ChatDBHelper(getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // This deletes from chat_history, the table the screen lists, keyed on the current user id,
        // type, content, time and either direction of the sender/recipient pair. The adapter row is
        // then dropped by time through changedData.
        String sql = "DELETE FROM chat_history"
                + " WHERE username=? AND msg_type=? AND msg_content=? AND msg_time=?"
                + " AND ((msg_from=? AND msg_to=?) OR (msg_from=? AND msg_to=?))";
        Object[] args = new Object[]{String.valueOf(getUserInfo().id), String.valueOf(cm.getType()),
                cm.getContent(), String.valueOf(cm.getTime()),
                String.valueOf(cm.getFromuser()), String.valueOf(cm.getTouser()),
                String.valueOf(cm.getTouser()), String.valueOf(cm.getFromuser())};
        db.execSQL(sql, args);
        db.close();
        adapter.changedData(cm);
    }


}
