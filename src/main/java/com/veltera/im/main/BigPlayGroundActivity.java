/*
 * Shows the signed-in user's recent conversations in a list, under a header that holds a
 * chat-square entry, a friends entry with an unread-request dot, and a city label. GetRecentList
 * reads the chat_recent table on a worker thread and posts the rows to the main thread, where
 * recentList is replaced and RecentListAdapter redraws. That reload runs from onCreate, about a
 * second after each resume, and whenever NewMsgReceiver gets a recent-message, friend-request or
 * delete broadcast. A city picked in CityPickerActivity comes back as a SELECT_CITY_SUCCESS
 * broadcast and is stored. The chat-square entry uses that city to chain two ChatSquareTask
 * requests, a lookup and then a join, before opening the group chat.
 */
package com.veltera.im.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.baseim.manager.DBManager;
import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.utils.ChatDBHelper;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.ImApplication;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.OnItemClickListener;
import com.veltera.im.R;
import com.veltera.im.activity.ApplyFriendActivity;
import com.veltera.im.activity.BaseActivity;
import com.veltera.im.activity.FriendListActivity;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.activity.ImNoticeActivity;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.citypicker.CityPickerActivity;
import com.veltera.im.citypicker.model.City;
import com.veltera.im.citypicker.model.CityZoon;
import com.veltera.im.helper.TitleViewDropHelper;
import com.veltera.im.manager.DialogManager;
import com.veltera.im.utils.GlideLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both city-picker launches call getParent().startActivityForResult, so this activity expects to
 * be hosted inside a parent activity; getParent() is null otherwise. The picker's result is
 * delivered to that parent's onActivityResult, not to this class.
 */
public class BigPlayGroundActivity extends BaseActivity {
    private static final String TAG = "BigPlayGroundActivity";
    private TitleViewDropHelper mDropHelper;
    private ListView chatlist;
    /**
     * Backing list for RecentListAdapter. It is only changed on the main thread: by the posted
     * reload in GetRecentList, by the delete dialog, and by the logout branch of the receiver,
     * because LocalBroadcastManager delivers broadcasts on the main looper.
     */
    private List<ChatMessage> recentList = new ArrayList<ChatMessage>();
    private TextView noticeTip;
    /**
     * Built during field initialisation, before onCreate runs, so the adapter's constructor reads
     * the whole emotion table at activity construction time.
     */
    private RecentListAdapter adapter = new RecentListAdapter();
    private NewMsgReceiver newMsgReceiver = null;

    private LocalBroadcastManager localBroadcastManager = null;

    private TextView title;
    /**
     * Static, so it points at the label of the most recently created instance; the
     * SELECT_CITY_SUCCESS branch writes the chosen district name through it.
     */
    private static TextView city_zoon;
    /**
     * Set to true in onResume and false in onPause, so it is true only while this screen is in the
     * foreground.
     */
    public static boolean isShowing = false;
    public static boolean isFirstOpen = true;

    /**
     * Request code for the picker; it shares the value 100 with TASK_CHAT_SQUARE_GET, but the two
     * are used in unrelated places and never compared to each other.
     */
    private static final int RESULT_SELECT_CITY = 100;

    private static final int TASK_CHAT_SQUARE_GET = 100;
    private static final int TASK_CHAT_SQUARE_JOIN = 200;
    /**
     * Filled from the lookup response in onPostExecute, then sent as the join request's first
     * parameter and reused as the group id when the join succeeds.
     */
    private String cgId;

    /**
     * Both stay null until a SELECT_CITY_SUCCESS broadcast arrives; while mCurrentCityZoon is
     * null, tapping the chat square opens the picker instead of sending a request.
     */
    private CityZoon mCurrentCityZoon;
    private City mCurrentCity;

    private int keyBackClickCount;

    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_big_play_ground);
        showStatusBarView();
        addActivity(this);
        Log.d(TAG, "onCreate: ");
        city_zoon = (TextView) findViewById(R.id.city_zoon);
        title = (TextView) findViewById(R.id.title);

        city_zoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current selection goes out as the serializable extras "cityZoon" and "city";
                // both are null before the first choice.
                Intent intent = new Intent(BigPlayGroundActivity.this, CityPickerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("cityZoon", mCurrentCityZoon);
                bundle.putSerializable("city", mCurrentCity);
                intent.putExtras(bundle);
                getParent().startActivityForResult(intent, RESULT_SELECT_CITY);

            }
        });
        chatlist = (ListView) findViewById(R.id.chat_list);

        // Inflated with no parent view, then added as a non-selectable list header further down.
        View headView = LayoutInflater.from(this).inflate(R.layout.view_big_playground_header, null);
        noticeTip = (TextView) headView.findViewById(R.id.notice_tip);
        View chatSquare = headView.findViewById(R.id.chatSquare);
        View friend = headView.findViewById(R.id.friend);
        chatSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentCityZoon != null) {
                    // The argument order matches doInBackground's indexes: params[0] is the zone's
                    // parent id, sent as cityId; params[1] is the zone id, sent as districtId;
                    // params[2] is the token.
                    new ChatSquareTask(TASK_CHAT_SQUARE_GET).execute(mCurrentCityZoon.getParentId(), mCurrentCityZoon.getId(), getUserInfo().getToken());
                } else {
                    Intent intent = new Intent(BigPlayGroundActivity.this, CityPickerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cityZoon", mCurrentCityZoon);
                    bundle.putSerializable("city", mCurrentCity);
                    intent.putExtras(bundle);
                    getParent().startActivityForResult(intent, RESULT_SELECT_CITY);

                }
            }
        });
        friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dot is hidden at once, before the database is updated. This update runs on
                // the main thread, unlike the row-click updates, which use a worker thread.
                noticeTip.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putString("userType","type_chat_user");
                openActivity(FriendListActivity.class, bundle);

                // This message carries only the user id as master and the friends_notice type,
                // which is all updateRecentNoticeUnread receives from here.
                ChatMessage cm = new ChatMessage();
                cm.setMaster(getUserInfo().getId());
                cm.setType("friends_notice");
                IMChatManager.getInstance(BigPlayGroundActivity.this).updateRecentNoticeUnread(cm);
            }
        });


        // The header takes list position 0 and is not selectable. Rows are therefore read back
        // with getItemAtPosition, which accounts for the header: position 1 maps to
        // recentList.get(0), position 2 to recentList.get(1), and so on.
        chatlist.addHeaderView(headView, null, false);
        chatlist.setAdapter(adapter);
        chatlist.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void ItemClickListener(AdapterView<?> adapterView, View view, int i, long l) {
                final ChatMessage cm = (ChatMessage) adapterView.getItemAtPosition(i);
                // Rows of type friend or group open IMChatActivity, notice rows open
                // ImNoticeActivity, and friends_notice rows open ApplyFriendActivity. Rows of any
                // other type open nothing, but their unread state is still cleared below.
                if (cm.getType().equals("friend") || cm.getType().equals("group")) {
                    IMChatActivity.startChat(BigPlayGroundActivity.this, getUserInfo().getId(), getUserInfo().getIcon(), cm.getType(), cm.getFromuser(), cm.getFromusernick(), cm.getAvatar());
                } else if (cm.getType().equals("notice")) {
                    ImNoticeActivity.startChat(BigPlayGroundActivity.this, getUserInfo().getId(), getUserInfo().getIcon(), cm.getType(), cm.getFromuser(), cm.getFromusernick(), cm.getAvatar());
                } else if (cm.getType().equals("friends_notice")) {
                    Intent intent = new Intent(BigPlayGroundActivity.this, ApplyFriendActivity.class);
                    intent.putExtra("msgType", cm.getType());
                    startActivity(intent);
                }
                // The badge is zeroed in memory so it disappears as soon as the user taps; the
                // stored count is updated on the worker thread that follows.
                if (cm.getUnreadCount() > 0) {
                    cm.setUnreadCount(0);
                    adapter.notifyDataSetChanged();
                }

                // Both database updates run off the main thread and in this order: the recent-chat
                // unread count first, then the hint state for the same user and row.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IMChatManager.getInstance(BigPlayGroundActivity.this).updateRecentChatUnread(getUserInfo().getId(), cm);
                        IMChatManager.getInstance(BigPlayGroundActivity.this).updateHintUserToRead(getUserInfo().getId(), cm);
                    }
                }).start();
            }
        });

        chatlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final ChatMessage cm = (ChatMessage) adapterView.getItemAtPosition(i);
                DialogManager.showDialog(BigPlayGroundActivity.this, "\n删除该聊天", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removed from the in-memory list first. The broadcast, sent once the row is
                        // deleted, also reaches this activity's own receiver, which reloads the list
                        // from the database.
                        recentList.remove(cm);
                        adapter.notifyDataSetChanged();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                IMChatManager.getInstance(BigPlayGroundActivity.this).deleteRecentChat(getUserInfo().getId(), cm);
                                // Sent only after deleteRecentChat returns, so the reload
                                // triggered by this broadcast reads the table without the deleted
                                // row.
                                localBroadcastManager.sendBroadcast(new Intent("CHAT_DELETE_MESSAGE"));
                            }
                        }).start();
                    }
                }, null, null);

                //需要return true, 防止执行点击事件
                return true;
            }
        });

        //注册消息监听
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver is registered for the life of the activity, so it keeps reloading while the
        // screen is paused or stopped, until onDestroy unregisters it.
        newMsgReceiver = new NewMsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CHAT_NEW_MESSAGE");
        intentFilter.addAction("CHAT_RECENT_MESSAGE");
        intentFilter.addAction("CHAT_USER_LOGOUT");
        intentFilter.addAction("SELECT_CITY_SUCCESS");
        intentFilter.addAction("CHAT_DELETE_MESSAGE");
        intentFilter.addAction("apply_friends");
        localBroadcastManager.registerReceiver(newMsgReceiver, intentFilter);

        // The first load reads SQLite, so it runs off the main thread; onResume schedules another
        // load shortly after.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetRecentList();
            }
        }).start();
    }

    /**
     * Runs on a worker thread, since every caller starts a new Thread. It reads this user's
     * chat_recent rows, newest first. Only friend, group and notice rows go into the list;
     * friends_notice rows only drive the header dot, and rows of any other type are dropped.
     */
    private void GetRecentList() {
        Log.d(TAG, "GetRecentList: uid " + getUserInfo().getId());
        ChatDBHelper helper = new ChatDBHelper(ImApplication.getInstance());
        SQLiteDatabase db = helper.getReadableDatabase();
        // Rows are filtered by the current user id passed as a bound argument. If msg_time is
        // stored in the yyyy-MM-dd HH:mm:ss form that getView parses, sorting the text descending
        // puts the newest rows first.
        Cursor cur = db.rawQuery("SELECT * FROM chat_recent WHERE username=? ORDER BY msg_time DESC", new String[]{String.valueOf(getUserInfo().getId())});
        // Both lists are local to this call; the posted Runnable captures cms, so the list it
        // installs is never changed after the query loop ends.
        List<ChatMessage> cms = new ArrayList<ChatMessage>();
        List<ChatMessage> notices = new ArrayList<ChatMessage>();
        while (cur.moveToNext()) {
            ChatMessage cm = new ChatMessage();
            cm.setFromuser(cur.getString(cur.getColumnIndex("msg_from")));
            cm.setFromusernick(cur.getString(cur.getColumnIndex("msg_fromnick")));
            cm.setFromuserremark(cur.getString(cur.getColumnIndex("msg_fromremark")));
            cm.setTouser(cur.getString(cur.getColumnIndex("msg_to")));
            cm.setTousernick(cur.getString(cur.getColumnIndex("msg_tonick")));
            cm.setTouserremark(cur.getString(cur.getColumnIndex("msg_toremark")));
            cm.setContent(cur.getString(cur.getColumnIndex("msg_content")));
            cm.setTime(cur.getString(cur.getColumnIndex("msg_time")));
            cm.setServeId(cur.getString(cur.getColumnIndex("msg_serveId")));
            cm.setClientId(cur.getString(cur.getColumnIndex("msg_clientId")));
            cm.setAvatar(cur.getString(cur.getColumnIndex("msg_avatar")));
            cm.setNickname(cur.getString(cur.getColumnIndex("msg_nickname")));
            cm.setUserremark(cur.getString(cur.getColumnIndex("msg_userremark")));
            cm.setUsername(cur.getString(cur.getColumnIndex("msg_username")));
            cm.setUserIcon(cur.getString(cur.getColumnIndex("msg_usericon")));
            cm.setType(cur.getString(cur.getColumnIndex("msg_type")));
            cm.setUnreadCount(cur.getInt(cur.getColumnIndex("msg_unread_count")));
            cm.setUrl(cur.getString(cur.getColumnIndex("msg_media_url")));
            cm.setContentType(cur.getString(cur.getColumnIndex("msg_content_type")));
            cm.setExtra(cur.getString(cur.getColumnIndex("msg_media_extra")));
            cm.setPrompt(cur.getString(cur.getColumnIndex("msg_prompt")));
            cm.setHintState(cur.getString(cur.getColumnIndex("msg_hint_state")));
            Log.d(TAG, "GetRecentList: " + cm.getType());
            if (cm.getType().equals("friend") || cm.getType().equals("group") || cm.getType().equals("notice")) {
                cms.add(cm);
            } else if (cm.getType().equals("friends_notice")) {
                notices.add(cm);
            }
        }
        // The cursor and database are closed before anything is posted, so the ChatMessage objects
        // handed to the main thread hold only copied values.
        cur.close();
        db.close();

        /**
         * 刷新列表
         */
        // The list is replaced and the adapter refreshed on the main thread, through the
        // application handler.
        ImApplication.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The existing list is cleared and refilled instead of being replaced, because the
                // adapter reads the recentList field. Doing it inside the posted Runnable means
                // the adapter never sees a half-filled list during layout.
                recentList.clear();
                recentList.addAll(cms);
                adapter.notifyDataSetChanged();
            }
        });

        // With no friends_notice rows at all, the dot is left in whatever state it already has; it
        // is only forced on or off when such rows exist.
        if (notices.size() > 0) {
            int unreadNotice = 0;
            for (ChatMessage cm : notices) {
                if (cm.getType().equals("friends_notice")) {
                    // Unread counts are summed across all friends_notice rows: counts of 0 and 3
                    // add up to 3, so the dot is shown, while counts of 0 and 0 hide it.
                    unreadNotice += cm.getUnreadCount();
                }
            }
            final boolean hasUnreadNotice = unreadNotice > 0;
            // views may only be touched on the main thread
            ImApplication.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (hasUnreadNotice) {
                        noticeTip.setVisibility(View.VISIBLE);
                    } else {
                        noticeTip.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        isShowing = true;

        // The Handler is created on the main thread here, waits 1000 ms, and then starts a worker
        // thread for the reload. Because of this, the first resume after onCreate leads to a
        // second load of the same data.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GetRecentList();
                    }
                }).start();
            }
        }, 1000);


    }

    @Override
    public void onPause() {
        super.onPause();
        isShowing = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // newMsgReceiver is set in onCreate, so this unregisters the same receiver that was
        // registered there.
        if (newMsgReceiver != null) {
            localBroadcastManager.unregisterReceiver(newMsgReceiver);
        }
    }


    /**
     * Runs on the main thread, because LocalBroadcastManager delivers there. The logout and city
     * branches therefore touch views and recentList directly, while the database reloads are moved
     * to worker threads. Actions not tested below, including the registered CHAT_NEW_MESSAGE,
     * cause no change.
     */
    private class NewMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent.getAction());
            if (intent != null) {
                // The reload is wrapped in try/catch so that an exception on the worker thread is
                // printed instead of propagating out of the thread.
                if (intent.getAction().equals("CHAT_RECENT_MESSAGE") || intent.getAction().equals("apply_friends")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                GetRecentList();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                } else if (intent.getAction().equals("CHAT_USER_LOGOUT")) {
                    // Logout empties the list straight away without reading the database; the
                    // friend-request dot is left untouched.
                    if (adapter != null) {
                        recentList.clear();
                        adapter.notifyDataSetChanged();
                    }

                } else if (intent.getAction().equals("SELECT_CITY_SUCCESS")) {
                    // The picker's choice arrives here, not in onActivityResult. The district name
                    // becomes the label, and both objects are kept for the next chat-square tap
                    // and picker launch.
                    City city = (City) intent.getSerializableExtra("city");
                    CityZoon cityZoon = (CityZoon) intent.getSerializableExtra("cityZoon");
                    city_zoon.setText(cityZoon.getName());
                    mCurrentCity = city;
                    mCurrentCityZoon = cityZoon;
                } else if (intent.getAction().equals("CHAT_DELETE_MESSAGE")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                GetRecentList();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * The task id picks both the loading-dialog setting and the request sent. GET shows a dialog
     * and looks up the square for a city and district; JOIN runs without a dialog and is only
     * started from GET's onPostExecute. A task id matching neither case sends no request, and
     * doInBackground returns null.
     */
    private class ChatSquareTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        private int task = -1;

        public ChatSquareTask(int task) {
            super(BigPlayGroundActivity.this);
            this.task = task;
            switch (task) {
                case TASK_CHAT_SQUARE_GET:
                    setShowLoadingDialog(true);
                    break;
                case TASK_CHAT_SQUARE_JOIN:
                    setShowLoadingDialog(false);
                    break;
            }
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            // params are positional and cast to String: for GET they are (cityId, districtId,
            // token), and for JOIN they are (cgId, token).
            ResultData data = null;
            switch (task) {
                case TASK_CHAT_SQUARE_GET:
                    HashMap<String, String> values = new HashMap<>();
                    values.put("cityId", (String) params[0]);
                    values.put("districtId", (String) params[1]);
                    values.put("token", (String) params[2]);
                    data = APIHttp.post(APIUrls.URL_GET_CHAT_SQUARE, values);
                    break;
                case TASK_CHAT_SQUARE_JOIN:
                    HashMap<String, String> joinValues = new HashMap<>();
                    joinValues.put("cgId", (String) params[0]);
                    joinValues.put("token", (String) params[1]);
                    data = APIHttp.post(APIUrls.URL_GET_CHAT_SQUARE_JOIN, joinValues);
                    break;
            }
            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // Any failed call, lookup or join, gets the same generic error toast in the else
            // branch; the JSON body is parsed only when ResultManager.isOk accepts the result.
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (task) {
                    case TASK_CHAT_SQUARE_GET:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            // getBoolean throws JSONException when "success" is missing; the catch
                            // only prints it, so the user sees nothing.
                            boolean success = json.getBoolean("success");
                            if (success) {
                                JSONObject data = json.getJSONObject("data");
                                // optString returns an empty string when "cgid" is absent, and the
                                // join is then sent with that empty id.
                                cgId = data.optString("cgid");
                                // Started from onPostExecute, which runs on the main thread, so
                                // the second task is executed from the UI thread.
                                new ChatSquareTask(TASK_CHAT_SQUARE_JOIN).execute(cgId, getUserInfo().getToken());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_CHAT_SQUARE_JOIN:
                        try {
                            JSONObject jsonObject = new JSONObject(resultData.getData().toString());
                            boolean success = jsonObject.getBoolean("success");

                            Log.e(TAG, "onPostExecute: jsonObject" + jsonObject.toString());
                            if (success) {
                                // Opens the square as a group chat with cgId as the target and an
                                // empty nickname and avatar.
                                IMChatActivity.startChat(BigPlayGroundActivity.this, getUserInfo().getId(), getUserInfo().getIcon(), "group", cgId, "", "");
                                Log.e(TAG, "onPostExecute: cgId" + cgId);
                            } else {
                                // A join response with success set to false shows a toast telling
                                // the user the current city is being located.
                                ToastUtils.showShort(getApplication(), "正在定位当前城市位置！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } else {
                ToastUtils.showShort(getApplication(), "访问出错");
            }
        }
    }

    /**
     * Cached in each row view's tag, so the findViewById lookups run once per inflated row rather
     * than on every bind.
     */
    static class ViewHolder {
        TextView nickname;
        TextView time;
        TextView content;
        TextView unreadTip;
        TextView chatHint;
        ImageView avator;
        ImageView msgError;
        ImageView noMsgTip;
    }

    public class RecentListAdapter extends BaseAdapter {
        /**
         * Maps the e_descr text of each emotion row to its e_name file; dealExpression uses the
         * matched bracket text as the key and loads the image from assets/emotion/ under that file
         * name.
         */
        private HashMap<String, String> emotionKV = new HashMap<String, String>();

        public RecentListAdapter() {
            // The whole table is read once per adapter. If two rows share a description, the row
            // read later overwrites the earlier one.
            SQLiteDatabase emotionDatabase = ChatDBHelper.getEmotionDatabase();
            Cursor cur = emotionDatabase.rawQuery("select * from emotion", null);
            while (cur.moveToNext()) {
                String emotionDescr = cur.getString(cur.getColumnIndex("e_descr"));
                String emotionFilename = cur.getString(cur.getColumnIndex("e_name"));
                emotionKV.put(emotionDescr, emotionFilename);
            }
            cur.close();
            emotionDatabase.close();
        }

        @Override
        public int getCount() {
            return recentList.size();
        }

        @Override
        public Object getItem(int i) {
            return recentList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. The click handlers work from positions and the items
            // themselves, not from ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are inflated only when the ListView has no recycled view to reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_im_list_common_item, null);
                holder = new ViewHolder();
                holder.avator = (ImageView) convertView.findViewById(R.id.avatar);
                holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                holder.content = (TextView) convertView.findViewById(R.id.chatContent);
                holder.unreadTip = (TextView) convertView.findViewById(R.id.unread_tip);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.chatHint = (TextView) convertView.findViewById(R.id.chatHint);
                holder.msgError = (ImageView) convertView.findViewById(R.id.msgError);
                holder.noMsgTip = (ImageView) convertView.findViewById(R.id.no_msg_tip);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ChatMessage cm = (ChatMessage) getItem(position);

            // The title falls back to the sender id when the sender's nickname is blank; notice
            // rows override it again further down.
            String titleNick = cm.getFromusernick();
            if (CommonUtil.isBlank(titleNick)) {
                titleNick = cm.getFromuser();
            }

            holder.nickname.setText(titleNick);

            // Friend rows: plain text gets emoticon images, and screen, user_screen and destroy
            // rows are prefixed with the nickname in quotes when the content is not blank. Every
            // other content type shows getContentDescr. The chat hint is always hidden for friend
            // rows.
            if (cm.getType().equals("friend")) {
                if (cm.getContentType().equals("txt")) {
                    SpannableString showSS = getExpressionString(cm.getContent());
                    holder.content.setText(showSS);
                } else if (cm.getContentType().equals("screen") || cm.getContentType().equals("user_screen")
                        || cm.getContentType().equals("destroy")) {
                    String userName = "";
                    if (!CommonUtil.isBlank(cm.getContent()))
                        userName = "“" + cm.getNickname() + "”";

                    SpannableString showSS = getExpressionString(userName + cm.getContent());
                    holder.content.setText(showSS);
                } else {
                    holder.content.setText(cm.getContentDescr());
                }
                holder.chatHint.setVisibility(View.GONE);
            } else if (cm.getType().equals("group")) {
                //昵称备注
                String nickname = "";
                if (!CommonUtil.isBlank(cm.getUserremark())) {  //如果备注不为空，使用备注
                    nickname = cm.getUserremark();                //如果备注为空，则使用昵称
                } else {
                    nickname = cm.getNickname();
                }

                // The group hint shows only when the hint state is "unread" and the unread count
                // is above zero; an "unread" state with a count of 0 hides it.
                if (cm.getHintState().equals("unread") && cm.getUnreadCount() > 0) {
                    holder.chatHint.setVisibility(View.VISIBLE);
                } else {
                    holder.chatHint.setVisibility(View.GONE);
                }
                //聊天内容
                if (cm.getContentType().equals("txt")) {
                    SpannableString showSS = getExpressionString(nickname + ": " + cm.getContent());
                    holder.content.setText(showSS);
                } else if (cm.getContentType().equals("delete")) {
                    holder.content.setText("");
                } else {
                    holder.content.setText(nickname + ": " + cm.getContentDescr());
                }
            } else if (cm.getType().equals("notice")) {
                // Notice rows always use the app-name string resource as their title, whatever
                // sender is stored.
                holder.nickname.setText(getResources().getString(R.string.app_name_num_aid));
                holder.content.setText(cm.getContent());
                holder.chatHint.setVisibility(View.GONE);
            } else if (cm.getType().equals("friends_notice")) {
                holder.content.setText(cm.getContent());
                holder.chatHint.setVisibility(View.GONE);
            }

            // Picks the time label. A message 24 hours or more old shows "MM月dd日". A newer one
            // shows that date too if its day of the month is below today's, and otherwise shows
            // "HH:mm". For example, with the clock at 10:00 on the 15th, a message from 20:00 on
            // the 14th is 14 hours old, but 14 < 15, so it shows the date; a message from 09:00 on
            // the 15th shows "09:00".
            SimpleDateFormat oldDay = new SimpleDateFormat("dd");
            SimpleDateFormat newDay = new SimpleDateFormat("dd");
            SimpleDateFormat dfHour = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dfDay = new SimpleDateFormat("MM月dd日");

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                Date cur = new Date();
                Date chatTime = df.parse(cm.getTime());
                // Integer division truncates, so 47 hours counts as 1 day and 23 hours counts as
                // 0.
                if ((cur.getTime() - chatTime.getTime()) / (3600 * 1000 * 24) >= 1) {
                    holder.time.setText(dfDay.format(chatTime));
                } else {
                    if (Integer.parseInt(oldDay.format(chatTime)) < Integer.parseInt(newDay.format(new Date()))) {
                        holder.time.setText(dfDay.format(chatTime));
                    } else {
                        holder.time.setText(dfHour.format(chatTime));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.time.setText(dfHour.format(new Date()));
            }

            // The error icon is shown only when the prompt value is exactly the string "true".
            if (cm.getPrompt().equals("true")) {
                holder.msgError.setVisibility(View.VISIBLE);
            } else {
                holder.msgError.setVisibility(View.GONE);
            }
            // When DBManager.shielQueryThreadAll(cm) returns true, noMsgTip is shown whatever the
            // count. In that case a non-zero count empties the badge text and uses title_size_7.
            // Otherwise the count is shown at title_size_12, and a zero count hides the badge.
            if (cm.getUnreadCount() == 0) {
                holder.unreadTip.setVisibility(View.GONE);

                if (DBManager.getInstance().shielQueryThreadAll(cm)) {
                    holder.noMsgTip.setVisibility(View.VISIBLE);
                } else {
                    holder.noMsgTip.setVisibility(View.GONE);
                }
            } else {
                if (DBManager.getInstance().shielQueryThreadAll(cm)) {
                    holder.unreadTip.setText("");
                    holder.unreadTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.title_size_7));
                    holder.noMsgTip.setVisibility(View.VISIBLE);
                } else {
                    holder.unreadTip.setText("" + cm.getUnreadCount());
                    holder.unreadTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.title_size_12));
                    holder.noMsgTip.setVisibility(View.GONE);
                }
                holder.unreadTip.setVisibility(View.VISIBLE);
            }

            // Every row shows its avatar. Notice rows load it through LoderAvatarDrawable, and all
            // other types use LoderAvatar.
            if (cm.getType().equals("friend")) {
                holder.avator.setVisibility(View.VISIBLE);
                GlideLoader.LoderAvatar(BigPlayGroundActivity.this, cm.getAvatar(), holder.avator);
            } else if (cm.getType().equals("group")) {
                holder.avator.setVisibility(View.VISIBLE);
                GlideLoader.LoderAvatar(BigPlayGroundActivity.this, cm.getAvatar(), holder.avator);
            } else if (cm.getType().equals("notice")) {
                holder.avator.setVisibility(View.VISIBLE);
                GlideLoader.LoderAvatarDrawable(BigPlayGroundActivity.this, cm.getAvatar(), holder.avator);
            } else {
                holder.avator.setVisibility(View.VISIBLE);
                GlideLoader.LoderAvatar(BigPlayGroundActivity.this, cm.getAvatar(), holder.avator);
            }
            return convertView;
        }

        private SpannableString getExpressionString(String str) {
            SpannableString spannableString = new SpannableString(str);
            Pattern sinaPatten = Pattern.compile("\\[[\\u4e00-\\u9fa5a-z]{1,3}\\]", Pattern.CASE_INSENSITIVE); // 通过传入的正则表达式来生成一个pattern
            try {
                dealExpression(spannableString, sinaPatten, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return spannableString;
        }

        /**
         * Each call adds at most one image. It skips matches that start before start and keys with
         * no mapped file, adds a 16sp image span over the first usable match, recurses from that
         * match's end, and then breaks. For "hi[ab][cd]" with both keys mapped, the first call
         * spans 2 to 6 and recurses with start 6; the second call skips [ab], spans 6 to 10, and
         * stops because 10 equals the length.
         */
        private void dealExpression(SpannableString spannableString, Pattern patten, int start) throws Exception {
            Matcher matcher = patten.matcher(spannableString);
            while (matcher.find()) {
                String key = matcher.group();
                if (matcher.start() < start) {
                    continue;
                }
                String value = emotionKV.get(key);
                if (CommonUtil.isBlank(value))
                    continue;

                Drawable d = Drawable.createFromStream(getAssets().open("emotion/" + value), null);
                // The 16sp size is converted to pixels so the images scale with the text-size
                // setting; the same size is used for width and height.
                int size = CommonUtil.sp2px(BigPlayGroundActivity.this, 16);
                d.setBounds(0, 0, size, size);
                ImageSpan imageSpan = new ImageSpan(d);
                int end = matcher.start() + key.length();
                spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 计算该图片名字的长度，也是要被替换的字符串的长度
                if (end < spannableString.length()) { // 如果整个字符串还未验证完，则继续。。
                    dealExpression(spannableString, patten, end);
                }
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only back-key down events are handled here; every other key and action goes to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d(TAG, "onKeyDown: ");
            long secondTime = System.currentTimeMillis();
            // The first press always shows the toast, because firstTime starts at 0. A second
            // press within 2000 ms exits: a press at 10000 ms shows the toast, and a press at
            // 11500 ms is 1500 ms later, so it exits; a press at 13000 ms instead would show the
            // toast again.
            if (secondTime - firstTime > 2000) {
                ToastUtils.showShort(getApplication(), "再按一次退出应用");
                firstTime = secondTime;
                return true;
            } else {
                // ACTION_REFRESH_LIST is broadcast before System.exit(0) ends the process.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_REFRESH_LIST"));
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the time of the last back press that showed the toast; it stays 0 until the first
     * press.
     */
    private long firstTime = 0;

}
