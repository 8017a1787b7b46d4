/*
 * Runs one chat screen in one of two modes, chosen in onCreate: a normal chat, or, when the intent
 * carries red_type, a bare host for the red-envelope sending fragment that listens on EventBus. In
 * chat mode, initData fills chatMsgs from the local chat_history table, the new-message receiver
 * appends matching messages, and ChatAdapter renders that same list, all on the main thread. Every
 * outgoing message, whatever its kind, passes through sendMessage, which stores it locally and
 * then hands it off. Results from the picker, camera, location and group screens come back through
 * onActivityResult, keyed by the REQUEST_ codes. onDestroy checks whether newMessageReceiver was
 * set to tell the two modes apart.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.ChatDBHelper;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.ImApplication;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.fragment.SendRedGroupFragment;
import com.veltera.im.madia.WXCameraActivity;
import com.veltera.im.model.GroupInfoEntity;
import com.veltera.im.model.MessageBus;
import com.veltera.im.model.RedEnvelopeEntity;
import com.veltera.im.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 聊天界面: 与好友 (chat_type "friend", chat_friend 为好友id) 或群 (chat_type "group", chat_friend 为群id) 的会话.
 * 显示 chat_history 中最近的20条消息, 文字消息保存后交给 ImSocketService 发送,
 * 新消息 (发出的和收到的) 由 IMChatManager 的本地广播 CHAT_NEW_MESSAGE 送到列表.
 * 好友会话可打开聊天设置 (FriendInfoActivity), 群会话可发红包 (SendRedGroupFragment), 群会话的菜单打开群公告, 群管理, 添加和删除成员.
 * 也可发图片 (AlbumMediaActivity 选图后上传), 位置 (LocationActivity), 视频 (WXCameraActivity 录制, DownLoadManager 压缩上传);
 * 打开期间聊天设置里的阅后即焚 / 截屏通知开关变化时告诉对方. 没有会话时 (通知栏打开) 直接关闭.
 */
public class IMChatActivity extends BaseIMChatActivity implements View.OnClickListener {
    private static final String TAG = "IMChatActivity";

    private static final int REQUEST_FRIEND_INFO = 100;
    /**
     * Codes 101 to 103 must stay consecutive, because showGroupMenu derives them as
     * REQUEST_GROUP_ANNOUN plus the chosen menu index capped at 2.
     */
    private static final int REQUEST_GROUP_ANNOUN = 101;
    private static final int REQUEST_GROUP_MANAGER = 102;
    private static final int REQUEST_GROUP_MEMBERS = 103;
    private static final int REQUEST_IMAGE = 104;
    private static final int REQUEST_LOCATION = 105;
    private static final int REQUEST_VIDEO = 106;

    /**
     * These identify the conversation and come from the launch extras: master is the sending
     * user's id in chat_history, chatType is "friend" or "group", and chatFriend is the friend's
     * or the group's id.
     */
    private String master;
    private String avator;
    private String chatType;
    private String chatFriend;
    private String chatFriendNick;
    private String chatFriendIcon;

    /**
     * Backing list of the ListView: initData replaces its contents, the receiver appends to it,
     * and ChatAdapter reads it by position, so each change happens on the main thread and is
     * followed by notifyDataSetChanged.
     */
    private final List<ChatMessage> chatMsgs = new ArrayList<>();
    private ChatAdapter adapter;
    private EditText chatInput;
    private BroadcastReceiver newMessageReceiver;
    private BroadcastReceiver switchReceiver;
    /**
     * Cached group details for the menu; null means the details are not loaded yet or are stale
     * after a member change, and showGroupMenu then reloads them.
     */
    private GroupInfoEntity groupInfo;

    /**
     * 打开会话, 参数与 ImNoticeActivity.startChat 相同
     */
    public static void startChat(Context context, String master, String avator, String chatType, String chatFriend,
                                 String chatFriendNick, String chatFriendIcon) {
        // All six values travel as string extras under the keys read back in onCreate; a null
        // chatFriend makes the opened screen finish at once.
        Intent intent = new Intent(context, IMChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("master", master);
        bundle.putString("avator", avator);
        bundle.putString("chat_type", chatType);
        bundle.putString("chat_friend", chatFriend);
        bundle.putString("chat_friendNick", chatFriendNick);
        bundle.putString("chat_friendicon", chatFriendIcon);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            master = bundle.getString("master");
            avator = bundle.getString("avator");
            chatType = bundle.getString("chat_type");
            chatFriend = bundle.getString("chat_friend");
            chatFriendNick = bundle.getString("chat_friendNick");
            chatFriendIcon = bundle.getString("chat_friendicon");
        }
        // Without a conversation id there is nothing to show, so the screen closes before any
        // layout or receiver is set up.
        if (chatFriend == null) {
            finish();
            return;
        }
        if (getIntent().hasExtra("red_type")) {
            // 发红包: 这个界面只承载 SendRedGroupFragment, 收到它的 "SendRed" 后发出红包和红包消息, 由它关闭
            setContentView(R.layout.activity_im_chat_red);
            getSupportFragmentManager().beginTransaction().add(R.id.red_container,
                    SendRedGroupFragment.newInstance(chatFriend, getIntent().getIntExtra("red_type", 0))).commit();
            // Registering here and returning before the receivers are created leaves
            // newMessageReceiver null, which is how onDestroy knows to unregister from EventBus
            // instead.
            EventBus.getDefault().register(this);
            return;
        }
        setContentView(R.layout.activity_im_chat);
        addActivity(this);
        ButterKnife.bind(this);

        ((TextView) findViewById(R.id.title)).setText(chatFriendNick);
        // The red-envelope buttons only appear in group chats; in a friend chat they are gone but
        // still get the shared listener below.
        boolean group = "group".equals(chatType);
        findViewById(R.id.send_red).setVisibility(group ? View.VISIBLE : View.GONE);
        findViewById(R.id.send_lucky_red).setVisibility(group ? View.VISIBLE : View.GONE);
        // Every button uses this activity's onClick, which branches on the view id.
        for (int id : new int[]{R.id.back, R.id.menu, R.id.chat_send, R.id.send_red, R.id.send_lucky_red,
                R.id.imageGallery, R.id.send_location, R.id.send_video}) {
            findViewById(id).setOnClickListener(this);
        }
        chatInput = findViewById(R.id.chat_input);

        ListView listView = findViewById(R.id.chat_list);
        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
        // Taps go to openMessage, which acts only on image, location, red and check_join messages.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMessage(chatMsgs.get(position));
            }
        });

        // initData runs after the adapter is set, because it ends with notifyDataSetChanged on
        // that adapter.
        initData();

        // LocalBroadcastManager delivers on the main thread, the same thread that reads chatMsgs
        // in the adapter. Only messages that pass isThisChat are appended, and each arrival marks
        // the conversation read again, since the screen is open.
        newMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ChatMessage cm = (ChatMessage) intent.getSerializableExtra("ChatMessage");
                if (isThisChat(cm)) {
                    chatMsgs.add(cm);
                    adapter.notifyDataSetChanged();
                    markRead();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(newMessageReceiver,
                new IntentFilter(IMChatManager.ACTION_CHAT_NEW_MESSAGE));

        // 聊天设置 (FriendInfoActivity) 的开关, type "0" 开启 "1" 关闭
        switchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only "0" selects the turned-on wording; any other value, including a missing
                // extra, gives the turned-off wording.
                String state = "0".equals(intent.getStringExtra("type")) ? "开启了" : "关闭了";
                // The destroy action sends a "destroy" message, and the other registered action,
                // chat_extra_screen, sends a "screen" message; both go through sendMessage like
                // typed text.
                if ("chat_extra_destroy".equals(intent.getAction())) {
                    sendMessage(new ChatMessage(), "destroy", state + "阅后即焚", null);
                } else {
                    sendMessage(new ChatMessage(), "screen", state + "截屏通知", null);
                }
            }
        };
        IntentFilter switches = new IntentFilter("chat_extra_destroy");
        switches.addAction("chat_extra_screen");
        LocalBroadcastManager.getInstance(this).registerReceiver(switchReceiver, switches);
    }

    /**
     * 最近20条消息, 按时间排列; 好友会话为双方往来的消息, 群会话为发到这个群的消息
     */
    private void initData() {
        SQLiteDatabase db = new ChatDBHelper(getApplicationContext()).getReadableDatabase();
        Cursor cur;
        if ("group".equals(chatType)) {
            // The inner query takes the 20 rows with the highest _id, and the outer query re-sorts
            // them by msg_time; with matching _id values 1 to 50, rows 31 to 50 are kept and then
            // shown oldest first.
            cur = db.rawQuery("SELECT * FROM (SELECT * FROM chat_history WHERE username=? AND msg_type=? AND msg_to=?"
                    + " ORDER BY _id DESC LIMIT 0,20) ORDER BY msg_time",
                    new String[]{String.valueOf(master), chatType, chatFriend});
        } else {
            // The friend query keeps messages in either direction between master and chatFriend,
            // and binds the six values in the order of the placeholders; String.valueOf turns a
            // null field into the text "null", which simply matches no rows.
            cur = db.rawQuery("SELECT * FROM (SELECT * FROM chat_history WHERE username=? AND msg_type=?"
                            + " AND ((msg_from=? AND msg_to=?) OR (msg_from=? AND msg_to=?)) ORDER BY _id DESC LIMIT 0,20) ORDER BY msg_time",
                    new String[]{String.valueOf(master), String.valueOf(chatType), String.valueOf(master),
                            String.valueOf(chatFriend), String.valueOf(chatFriend), String.valueOf(master)});
        }
        // The list is cleared before filling, so a repeat call does not duplicate rows.
        chatMsgs.clear();
        while (cur.moveToNext()) {
            chatMsgs.add(IMChatManager.getInstance(getApplication()).cursorToChatMessage(cur));
        }
        cur.close();
        db.close();
        adapter.notifyDataSetChanged();
        // Opening the chat counts as reading it, so the loaded history is marked read right away.
        markRead();
        LogUtil.d(TAG, "initData: " + chatMsgs.size());
    }

    /**
     * 会话中的消息已读: 聊天记录的状态和最近会话的未读数
     */
    private void markRead() {
        SQLiteDatabase db = new ChatDBHelper(getApplicationContext()).getWritableDatabase();
        // Unlike the friend query in initData, this matches any unread row of this chat type in
        // which chatFriend is either the sender or the receiver; for a group chat, that means rows
        // addressed to the group id.
        db.execSQL("UPDATE chat_history SET msg_state='read' WHERE username=? AND msg_type=? AND msg_state='unread'"
                + " AND (msg_from=? OR msg_to=?)", new String[]{String.valueOf(master), String.valueOf(chatType),
                String.valueOf(chatFriend), String.valueOf(chatFriend)});
        db.close();
        // The message passed on carries only chatFriend as sender and the chat type, which
        // updateRecentChatUnread receives to pick the recent-chat entry.
        ChatMessage cm = new ChatMessage();
        cm.setFromuser(chatFriend);
        cm.setType(chatType);
        IMChatManager.getInstance(getApplication()).updateRecentChatUnread(master, cm);
    }

    private boolean isThisChat(ChatMessage cm) {
        // String.valueOf lets a null master or chatType compare as the text "null" instead of
        // throwing; a message for another account or of the other chat type is dropped.
        if (cm == null || !String.valueOf(master).equals(cm.getMaster()) || !String.valueOf(chatType).equals(cm.getType())) {
            return false;
        }
        // A group message belongs here when it is addressed to the group, and a friend message
        // when the friend is its sender or its receiver. Example: with master A and friend B, a
        // message from B to A passes, while one from C to A does not.
        if ("group".equals(chatType)) {
            return String.valueOf(chatFriend).equals(cm.getTouser());
        }
        return String.valueOf(chatFriend).equals(cm.getFromuser()) || String.valueOf(chatFriend).equals(cm.getTouser());
    }

    /**
     * 发送文字消息: 先存入本地 (已读), 再交给 ImSocketService
     */
    private void sendText() {
        String content = chatInput.getText().toString();
        // A blank input sends nothing and leaves the text in place; after a send, the input is
        // cleared.
        if (CommonUtil.isBlank(content)) {
            return;
        }
        sendMessage(new ChatMessage(), "txt", content, null);
        chatInput.setText("");
    }

    /**
     * 发送消息 (cm 可已带图片/视频的地址): 先存入本地 (已读), 再交给 ImSocketService; 视频交给 DownLoadManager 压缩上传后发送
     */
    private void sendMessage(ChatMessage cm, String contentType, String content, String extra) {
        // The caller's ChatMessage is filled in place, so an image message keeps the uploaded url
        // set by sendImage, and a video keeps its path and thumbnail.
        cm.setMaster(master);
        cm.setFromuser(master);
        cm.setFromusernick(getUserInfo().getName());
        cm.setTouser(chatFriend);
        cm.setTousernick(chatFriendNick);
        cm.setAvatar(chatFriendIcon);
        // The time is the local clock formatted as yyyy-MM-dd HH:mm:ss, and the random UUID
        // clientId gives each sent message its own id, which openMessage passes on as messageId
        // for invite messages.
        cm.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        cm.setClientId(UUID.randomUUID().toString());
        cm.setType(chatType);
        cm.setContentType(contentType);
        cm.setContent(content);
        cm.setExtra(extra);
        cm.setUsername(master);
        cm.setNickname(getUserInfo().getName());
        cm.setUserIcon(avator);
        // Own messages are saved as read, so the unread-only update in markRead does not change
        // them.
        cm.setMsgState("read");
        cm.setProgress("true");
        // The message is saved before the avatar swap below, so in a friend chat the local copy
        // keeps chatFriendIcon while the copy sent out carries the user's own avator.
        IMChatManager.getInstance(getApplication()).SaveChatMessage(cm);
        if ("friend".equals(chatType)) {
            // 对方的会话头像是我的头像
            cm.setAvatar(avator);
        }
        // Videos go into the download manager's queue instead of out at once; every other type is
        // broadcast for sending right away.
        if ("video".equals(contentType)) {
            ImApplication.getInstance().getDownLoadManager().addTask(cm);
        } else {
            IMChatManager.getInstance(getApplication()).sendNoticeBroadcast(cm);
        }
    }

    /**
     * 发送图片: 上传 (FileUtils.uploadFile) 后以返回的地址 ("ok") 发出图片消息
     */
    private void sendImage(final ChatMessage image) {
        // The upload runs off the main thread inside MyLoadingAsyncTask, and the follow-up send
        // runs in onPostExecute on the main thread.
        new MyLoadingAsyncTask<Object, Object, ResultData>(this) {
            @Override
            protected ResultData doInBackground(Object... params) {
                try {
                    // A missing file yields a null result, which makes onPostExecute fail on
                    // result.getData and show the send-failed toast.
                    return FileUtils.uploadFile(new File(image.getUrl()));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ResultData result) {
                super.onPostExecute(result);
                try {
                    // The response data is a JSON string whose "ok" value replaces the local path;
                    // a missing key or data that is not JSON also lands in the catch, and then
                    // nothing is sent.
                    image.setUrl(new JSONObject((String) result.getData()).getString("ok"));
                    sendMessage(image, "img", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort(getApplication(), "发送失败");
                }
            }
        }.execute();
    }

    /**
     * 发送录好的视频: 第一帧存为封面, 视频文件为消息的地址
     */
    private void sendVideo(String path) {
        // The message url is the local video path. getFrameAtTime(0) takes the frame at time zero,
        // and the result of FileUtils.saveBitmap for that frame, at its own width and height,
        // becomes thumbnailUrl.
        ChatMessage cm = new ChatMessage();
        cm.setUrl(path);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        Bitmap frame = retriever.getFrameAtTime(0);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        cm.setThumbnailUrl(FileUtils.saveBitmap(frame, frame.getWidth(), frame.getHeight(), 80));
        sendMessage(cm, "video", null, null);
    }

    /**
     * SendRedGroupFragment 验证支付密码后 (在它的线程上) 送来的红包: 发到 redEnvelope/sendEnvelope, 成功后发红包消息
     */
    @Subscribe
    public void onEvent(MessageBus messageBus) {
        // This branch does not return, but JoinCheck never equals SendRed, so the check below
        // returns next.
        if ("JoinCheck".equals(messageBus.getCodeType())) {
            // 群管理里改了入群验证
            groupInfo.check = (String) messageBus.getParam1();
        }
        if (!"SendRed".equals(messageBus.getCodeType())) {
            return;
        }
        try {
            // param1 is a JSON object, and each of its keys becomes a form field holding a string;
            // token and cgid are added afterwards, so they replace any same-named keys from the
            // payload.
            JSONObject red = new JSONObject((String) messageBus.getParam1());
            HashMap<String, String> param = new HashMap<>();
            for (Iterator<String> keys = red.keys(); keys.hasNext(); ) {
                String key = keys.next();
                param.put(key, red.getString(key));
            }
            param.put("token", getUserInfo().getToken());
            param.put("cgid", chatFriend);
            // APIHttp.post runs on the thread that posted the event, since the subscriber declares
            // no thread mode.
            ResultData result = APIHttp.post(APIUrls.URL_POST_SEND_ENVELOPE, param);
            // A failed request (isOk false) gives no message and no toast, while a server reply
            // with success false shows its msg.
            if (ResultManager.isOk(result)) {
                JSONObject json = new JSONObject(result.getData().toString());
                if (json.getBoolean("success")) {
                    // The red message's content is param2 from the event, and its extra is the
                    // server's data object, from which openRed later reads redId.
                    sendMessage(new ChatMessage(), "red", (String) messageBus.getParam2(), json.getJSONObject("data").toString());
                } else {
                    ToastUtils.showShort(getApplication(), json.getString("msg"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点开红包消息: 先领取 (redEnvelope/getRedEnvelope), 领不到时 (已领过, 已领完) 提示并读取红包 (loadRedEnvelope),
     * 再以服务器上红包的状态打开红包详情
     */
    private void openRed(final ChatMessage cm) {
        new MyLoadingAsyncTask<Object, Object, JSONObject>(this) {
            @Override
            protected JSONObject doInBackground(Object... params) {
                try {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("token", getUserInfo().getToken());
                    // redId comes from the extra JSON that onEvent stored when the envelope was
                    // sent.
                    param.put("redId", new JSONObject(cm.getExtra()).getString("redId"));
                    JSONObject json = new JSONObject(APIHttp.post(APIUrls.URL_POST_REDENVELOPE_GET, param).getData().toString());
                    // The same param map is reused for the load request, and in either case only
                    // the data object is returned.
                    if (!json.getBoolean("success")) {
                        ToastUtils.showShort(getApplication(), json.getString("msg"));
                        json = new JSONObject(APIHttp.post(APIUrls.URL_POST_LOAD_REDENVELOPE, param).getData().toString());
                    }
                    return json.getJSONObject("data");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, whether network or JSON, returns null, and onPostExecute then
                    // opens nothing.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject data) {
                super.onPostExecute(data);
                if (data != null) {
                    Intent intent = new Intent(IMChatActivity.this, OpenRedActivity.class);
                    // Gson maps the data object onto a RedEnvelopeEntity, which is passed to
                    // OpenRedActivity together with the clicked message.
                    intent.putExtra("redEnvelope", new Gson().fromJson(data.toString(), RedEnvelopeEntity.class));
                    intent.putExtra("chatMessage", cm);
                    startActivity(intent);
                }
            }
        }.execute();
    }

    /**
     * 点开消息: 图片看大图, 位置看地图, 红包看详情, 入群邀请看邀请详情
     */
    private void openMessage(ChatMessage cm) {
        Intent intent = new Intent();
        if ("img".equals(cm.getContentType())) {
            ArrayList<ChatMessage> images = new ArrayList<>();
            images.add(cm);
            // IMGalleryActivity gets a list holding one list that holds this single message, and
            // index 0 selects it.
            ArrayList data = new ArrayList<>();
            data.add(images);
            intent.setClassName(this, "com.veltera.im.activity.IMGalleryActivity");
            intent.putParcelableArrayListExtra("data", data);
            intent.putExtra("index", 0);
        } else if ("location".equals(cm.getContentType())) {
            // Location messages open CameraActivity by class name and pass the extra string
            // unchanged.
            intent.setClassName(this, "com.veltera.im.activity.CameraActivity");
            intent.putExtra("extra", cm.getExtra());
        } else if ("red".equals(cm.getContentType())) {
            openRed(cm);
            return;
        } else if ("check_join".equals(cm.getContentType())) {
            intent.setClassName(this, "com.veltera.im.activity.InviteInfoActivity");
            intent.putExtra("inviteInfo", cm.getExtra());
            // For an invite, the group id is the message's receiver, and clientId identifies the
            // message.
            intent.putExtra("cgid", cm.getTouser());
            intent.putExtra("messageId", cm.getClientId());
        } else {
            // Other content types, such as plain text, do nothing on tap.
            return;
        }
        startActivity(intent);
    }

    /**
     * 群会话的菜单: 先读取群信息 (chat/loadChatGroupInfo, 成员变化后重新读取), 再列出群公告, 群管理, 添加成员, 删除成员
     */
    private void showGroupMenu() {
        // On first use, the menu waits for the group info request and then calls itself again; the
        // second call finds groupInfo set and shows the dialog.
        if (groupInfo == null) {
            new MyLoadingAsyncTask<Object, Object, JSONObject>(this) {
                @Override
                protected JSONObject doInBackground(Object... params) {
                    try {
                        HashMap<String, String> param = new HashMap<>();
                        param.put("token", getUserInfo().getToken());
                        param.put("cgid", chatFriend);
                        return new JSONObject(APIHttp.post(APIUrls.URL_POST_CHAT_LOAD_CHATGROUP_INFO, param).getData().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(JSONObject json) {
                    super.onPostExecute(json);
                    // A null json (a request or parse failure) shows nothing; a reply with success
                    // false shows the server's msg and leaves groupInfo null, so the next tap
                    // retries.
                    if (json != null && json.optBoolean("success")) {
                        groupInfo = GroupInfoEntity.getInstanceFromJsonInfn(json.optJSONObject("data"));
                        showGroupMenu();
                    } else if (json != null) {
                        ToastUtils.showShort(getApplication(), json.optString("msg"));
                    }
                }
            }.execute();
            return;
        }
        new AlertDialog.Builder(this).setItems(new String[]{"群公告", "群管理", "添加成员", "删除成员"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The intent starts out aimed at CreateGroupActivity, which items 2 and 3 keep;
                // items 0 and 1 retarget it with setClass.
                Intent intent = new Intent(IMChatActivity.this, CreateGroupActivity.class);
                intent.putExtra("cgid", groupInfo.cgid);
                if (which == 0) {
                    intent.setClass(IMChatActivity.this, GroupaAnnounActivity.class);
                    intent.putExtra("announ", groupInfo.notify);
                    // The creator is the member whose id equals groupInfo.uid; if none matches,
                    // creatUser is not sent.
                    for (UserInfo user : groupInfo.userInfos) {
                        if (user.getId().equals(groupInfo.uid)) {
                            intent.putExtra("creatUser", user);
                        }
                    }
                } else if (which == 1) {
                    intent.setClass(IMChatActivity.this, GroupManagerActivity.class);
                    // 群管理开着时收它的 JoinCheck
                    EventBus.getDefault().register(IMChatActivity.this);
                } else {
                    // Item 2 adds members (type_join) and item 3 removes them (type_exit), and
                    // both get the whole groupInfo.
                    intent.putExtra("type", which == 2 ? "type_join" : "type_exit");
                    intent.putExtra("groupInfo", groupInfo);
                }
                if (which == 1 || which == 2) {
                    intent.putExtra("check", groupInfo.check);
                }
                // The request code comes from the item index: 0 gives 101, 1 gives 102, and 2 and
                // 3 both give 103, so onActivityResult treats adding and removing alike.
                startActivityForResult(intent, REQUEST_GROUP_ANNOUN + Math.min(which, 2));
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.chat_send) {
            sendText();
        } else if (id == R.id.menu && "group".equals(chatType)) {
            showGroupMenu();
        } else if (id == R.id.menu) {
            Intent intent = new Intent(this, FriendInfoActivity.class);
            intent.putExtra("friendId", chatFriend);
            startActivityForResult(intent, REQUEST_FRIEND_INFO);
        } else if (id == R.id.send_red || id == R.id.send_lucky_red) {
            // Sending a red envelope opens a second copy of this activity with the same extras
            // plus red_type (0 for send_red, 1 for send_lucky_red), which onCreate turns into
            // fragment-host mode.
            Intent intent = new Intent(this, IMChatActivity.class);
            intent.putExtras(getIntent());
            intent.putExtra("red_type", id == R.id.send_red ? 0 : 1);
            startActivity(intent);
        } else if (id == R.id.imageGallery) {
            startActivityForResult(new Intent(this, AlbumMediaActivity.class), REQUEST_IMAGE);
        } else if (id == R.id.send_location) {
            startActivityForResult(new Intent(this, LocationActivity.class), REQUEST_LOCATION);
        } else if (id == R.id.send_video) {
            Intent intent = new Intent(this, WXCameraActivity.class);
            intent.putExtra("videoFile", FileUtils.getTempPath());
            intent.putExtra("type", 0x102);
            startActivityForResult(intent, REQUEST_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The group manager result ends the EventBus registration made when that screen was
        // opened, whatever the result code.
        if (requestCode == REQUEST_GROUP_MANAGER) {
            EventBus.getDefault().unregister(this);
        } else if (requestCode == REQUEST_GROUP_ANNOUN && resultCode == Activity.RESULT_OK) {
            // The edited announcement is kept in the cached groupInfo, so the next open shows it
            // without reloading.
            groupInfo.notify = data.getStringExtra("announ");
        } else if (requestCode == REQUEST_GROUP_MEMBERS && resultCode == Activity.RESULT_OK) {
            // 添加或删除了成员, 下次重新读取群信息
            groupInfo = null;
        }
        // 聊天设置里删除了聊天记录
        if (requestCode == REQUEST_FRIEND_INFO && resultCode == Activity.RESULT_OK && data != null
                && "type_delete".equals(data.getStringExtra("type"))) {
            // This clears what is shown without reloading from the database.
            chatMsgs.clear();
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // The first element of imageList is itself a list of ChatMessage, and each picked
            // image is uploaded and sent separately, so three picks make three uploads and three
            // messages.
            for (Object image : (List<?>) data.getParcelableArrayListExtra("imageList").get(0)) {
                sendImage((ChatMessage) image);
            }
        } else if (requestCode == REQUEST_LOCATION && resultCode == Activity.RESULT_OK) {
            // The location travels only in extra, as LocationActivity returned it, and content
            // stays null.
            sendMessage(new ChatMessage(), "location", null, data.getStringExtra("extra"));
        } else if (requestCode == REQUEST_VIDEO && resultCode == Activity.RESULT_OK) {
            // The camera returns the recorded file's path under "path".
            sendVideo(data.getStringExtra("path"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A set newMessageReceiver means chat mode, where both receivers were registered together;
        // otherwise the screen took the other path through onCreate and only EventBus is
        // unregistered.
        if (newMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(newMessageReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(switchReceiver);
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * For each entry of chatMsgs, this shows the nickname, falling back to fromusernick when it is
     * blank, together with the content description, reusing recycled rows.
     */
    private class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return chatMsgs.size();
        }

        @Override
        public Object getItem(int position) {
            return chatMsgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are positions, so they shift whenever the list is cleared or reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and both of its text views are reset below, so no
            // stale text remains.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_im_chat, parent, false);
            }
            ChatMessage cm = chatMsgs.get(position);
            // When both names are null, String.valueOf makes the row show the text "null".
            String nick = CommonUtil.isBlank(cm.getNickname()) ? cm.getFromusernick() : cm.getNickname();
            ((TextView) convertView.findViewById(R.id.chat_nick)).setText(String.valueOf(nick));
            ((TextView) convertView.findViewById(R.id.chat_content)).setText(cm.getContentDescr());
            return convertView;
        }
    }
}
