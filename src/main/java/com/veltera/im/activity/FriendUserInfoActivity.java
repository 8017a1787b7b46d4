/*
 * Shows another user's profile, loaded from the server by the "friendId" extra, and lets the
 * viewer open a chat, send a friend request, view the avatar and album, or block, delete or rename
 * the friend from a bottom menu. Every server call goes through FriendInfoTask: a task code picks
 * the request, and onPostExecute reads the JSON "success" flag, then updates the views, the local
 * database or the screen stack. The fields userInfo, friendId and token are shared by the click
 * handlers, the menu and the task. mAlbumlist is the same list object the adapter holds. onCreate
 * must read the cached login and the extras before the load starts, and initView runs only after
 * the load response parses.
 */
package com.veltera.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltera.baseim.manager.DBManager;
import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.screen.User;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.manager.DialogManager;
import com.veltera.im.utils.FileUtils;
import com.veltera.im.utils.GlideLoader;
import com.veltera.im.view.GlideRoundTransform;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself for ButterKnife clicks and also serves as the generic
 * View.OnClickListener, so every bound id is routed through the single onClick below.
 */
public class FriendUserInfoActivity extends BaseActivity implements View.OnClickListener {

    @BindView(com.veltera.xingxingcao.R.id.accountNum)
    View accountNum;
    @BindView(com.veltera.xingxingcao.R.id.age_constellation)
    TextView age_constellation;
    @BindView(com.veltera.xingxingcao.R.id.avatar)
    ImageView avatar;
    @BindView(com.veltera.xingxingcao.R.id.llavatar)
    View llavatar;
    @BindView(com.veltera.xingxingcao.R.id.icon_nickName)
    TextView icon_nickName;
    @BindView(com.veltera.xingxingcao.R.id.llnickName)
    View llnickName;
    @BindView(com.veltera.xingxingcao.R.id.nickName)
    TextView nickName;
    @BindView(com.veltera.xingxingcao.R.id.ivmenu)
    ImageView ivmenu;
    @BindView(com.veltera.xingxingcao.R.id.llsex)
    View llsex;
    @BindView(com.veltera.xingxingcao.R.id.sex)
    TextView sex;
    @BindView(com.veltera.xingxingcao.R.id.llaccountNum)
    View llaccountNum;
    @BindView(com.veltera.xingxingcao.R.id.llinfo)
    View llinfo;
    @BindView(com.veltera.xingxingcao.R.id.icon_info)
    TextView icon_info;
    @BindView(com.veltera.xingxingcao.R.id.interest)
    TextView interest;
    @BindView(com.veltera.xingxingcao.R.id.addFriend)
    TextView addFriend;
    @BindView(com.veltera.xingxingcao.R.id.sendMsg)
    TextView sendMsg;
    @BindView(com.veltera.xingxingcao.R.id.customRv)
    RecyclerView customRv;
    @BindView(com.veltera.xingxingcao.R.id.album_number)
    TextView album_number;
    @BindView(com.veltera.xingxingcao.R.id.album)
    LinearLayout album;
    @BindView(com.veltera.xingxingcao.R.id.back)
    View back;
    @BindView(com.veltera.xingxingcao.R.id.rlPopup)
    View rlPopup;
    /**
     * Built over mAlbumlist itself, so clearing and refilling that list in initView changes what
     * the adapter sees before notifyDataSetChanged is called.
     */
    private RecyclerViewAdapter mAdapter;

    /**
     * Tag used for every Log call in this activity and its inner task.
     */
    private static final String TAG = "PersonalInformationActi";
    /**
     * Request codes passed to startActivityForResult and matched by the switch in
     * onActivityResult.
     */
    private static final int RESULT_GALLERY = 100;
    private static final int RESULT_CAMERA = 200;
    private static final int RESULT_CROP = 300;
    AlertDialog dialog;
    RadioButton boy;
    RadioButton gril;
    Uri uritempFile;
    File tempFile;
    private Uri imageUri;
    private LinearLayoutManager linearLayoutManager;
    private UserInfo userInfo;
    private LocalBroadcastManager localBroadcastManager = null;
    private ArrayList<String> mAlbumlist = new ArrayList<>();
    /**
     * These start as empty strings rather than null, so the isBlank check in onCreate and the
     * request parameters still get a String when the cache or extras lack a value.
     */
    private String curPhotoPath = "";
    private String master = "";
    private String friendId = "";
    private String token = "";
    /**
     * Task codes that select which request FriendInfoTask sends and how its result is handled;
     * UPDATE_REMARK is used as an activity request code instead.
     */
    private static final int TASK_UPLOAD_FILES = 600;
    private static final int TASK_USER_LOAD_USERINFO = 400;
    private static final int TASK_USER_UPDATE_INFO = 500;
    private static final int TASK_GET_FRIEND_INFO = 700;
    private static final int TASK_ADD_FRIENDS = 1000;
    private static final int TASK_BLOCK_FRIEND = 800;
    private static final int TASK_DELETE_FRIEND = 900;
    private static final int UPDATE_REMARK = 1100;
    private String avator = "";
    private String strResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_friend_user_info_preview);
        addActivity(this);
        // Must run before any @BindView field is used; customRv is touched just below.
        ButterKnife.bind(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        //设置适配器数据
        mAdapter = new RecyclerViewAdapter(mAlbumlist);
        // Horizontal layout makes the album a single row of thumbnails.
        linearLayoutManager = new LinearLayoutManager(this.getApplication());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        customRv.setLayoutManager(linearLayoutManager);
        customRv.setAdapter(mAdapter);

        // The logged-in user is read from the cache key "user_info"; if it is absent, master and
        // token stay empty and the profile request is sent with an empty token.
        UserInfo userinfo = (UserInfo) MsgCache.get(this.getApplication()).getAsObject("user_info");
        if(!CommonUtil.isBlank(userinfo)) {
            master = userinfo.getId();
            token = userinfo.getToken();
        }
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, friendId keeps its empty default and the blank check below closes
        // the screen.
        if(bundle!=null) {
            friendId = bundle.getString("friendId");
        }
        // A blank friendId finishes the activity without any request, so nothing else on the
        // screen ever gets data.
        if(CommonUtil.isBlank(friendId)) {
            finish();
        } else {
            // userInfo stays null until this request succeeds. The sendMsg and remark handlers
            // read it, so they depend on this load having finished; the avatar waits for it.
            new FriendInfoTask(TASK_GET_FRIEND_INFO).execute(token, friendId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Fills every profile view from a parsed UserInfo; called only from the successful
     * TASK_GET_FRIEND_INFO branch.
     */
    private void initView(UserInfo user) {
        icon_nickName.setText(user.getName());
        icon_info.setText(user.getInfo());
        nickName.setText(user.getName());
        interest.setText(user.getInterest());
        // Only the value 1 shows 男; 2, 0 or any other value shows 女.
        if (user.getSex() == 1) {
            sex.setText("男");
        } else {
            sex.setText("女");
        }
        // The account number row is shown only for vip level 2 and hidden for every other level.
        if (user.getVip() == 2) {
            accountNum.setVisibility(View.VISIBLE);
        } else {
            accountNum.setVisibility(View.GONE);
        }
        // Builds text such as "25岁  Leo" from the age and constellation.
        age_constellation.setText(user.getAge() + "岁" + "  " + user.getConstellation());
        GlideLoader.LoderAvatar(this.getApplication(),user.getIcon(), avatar);
        // Cleared first so a repeated load replaces the album instead of appending to it.
        mAlbumlist.clear();
        String cover = user.getCover();
        // cover is a comma-separated list of image URLs, e.g. "a.jpg,b.jpg,c.jpg,d.jpg" gives four
        // entries, shows "4张", and the strip draws only the first three; a blank cover gives an
        // empty album and "0张".
        if(!CommonUtil.isBlank(cover)) {
            String[] coverArr = cover.split(",");
            for (int i = 0; i < coverArr.length; i++) {
                mAlbumlist.add(coverArr[i]);
            }
        }
        mAdapter.refreshData(mAlbumlist);
        album_number.setText(mAlbumlist.size() +"张");
        // Button visibility changes only when the profile is not the logged-in user's own; for
        // one's own profile, or for an isFriends value other than 0 or 1, the layout's defaults
        // stay.
        if(!user.getId().equals(getUserInfo().getId())) {
            // A non-friend sees only the add button; a friend sees the message button and the menu
            // icon instead.
            if (user.getIsFriends() == 0) {
                sendMsg.setVisibility(View.GONE);
                ivmenu.setVisibility(View.GONE);
                addFriend.setVisibility(View.VISIBLE);
            } else if (user.getIsFriends() == 1) {
                sendMsg.setVisibility(View.VISIBLE);
                ivmenu.setVisibility(View.VISIBLE);
                addFriend.setVisibility(View.GONE);
            }
        }
    }

    @OnClick({com.veltera.xingxingcao.R.id.avatar, com.veltera.xingxingcao.R.id.back, com.veltera.xingxingcao.R.id.ivmenu,
            com.veltera.xingxingcao.R.id.album, com.veltera.xingxingcao.R.id.sendMsg, com.veltera.xingxingcao.R.id.llavatar,
            com.veltera.xingxingcao.R.id.addFriend, com.veltera.xingxingcao.R.id.rlPopup, com.veltera.xingxingcao.R.id.llnickName,
            com.veltera.xingxingcao.R.id.llaccountNum, com.veltera.xingxingcao.R.id.llinfo})
    @Override
    public void onClick(View view) {
        // Bound ids with no branch below (llavatar, rlPopup, llnickName, llaccountNum, llinfo)
        // fall through and do nothing.
        Intent intent;
        Bundle bundle;
        int id = view.getId();
        // The null check makes avatar taps do nothing until the profile has loaded.
        if (id == R.id.avatar && userInfo != null) {
            // IMGalleryActivity receives a list holding one inner list with a single ChatMessage
            // that carries only the icon URL, under the key "data".
            ArrayList mlist = new ArrayList<>();
            List<ChatMessage> imagList = new ArrayList<>();
            ChatMessage msg = new ChatMessage();
            msg.setUrl(userInfo.icon);
            imagList.add(msg);
            mlist.add(imagList);
            Bundle bundle1 = new Bundle();
            bundle1.putParcelableArrayList("data", mlist);
            intent = new Intent(this, IMGalleryActivity.class);
            intent.putExtras(bundle1);
            // Shared-element transition from the tapped avatar, matched by the transitional_image
            // name.
            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this,view,getString(R.string.transitional_image));
            ActivityCompat.startActivity(this, intent, compat.toBundle());
        } else if (id == R.id.back) {
            // Reports RESULT_OK with an empty intent to the caller before leaving.
            Intent intent1 = new Intent();
            setResult(RESULT_OK, intent1);
            onBackPressed();
        } else if (id == R.id.ivmenu) {
            createMenuPopup();
        } else if (id == R.id.album) {
            intent = new Intent();
            bundle = new Bundle();
            // The full album list is passed here, not the three items the strip shows.
            bundle.putStringArrayList("mAlbumlist", mAlbumlist);
            openActivity(ShowAlbumActivity.class, bundle);
        } else if (id == R.id.sendMsg) {
            // The remark takes priority as the chat title: remark "Sam" with name "Samuel" opens
            // the chat as "Sam", and a blank remark falls back to the name.
            String userName = "";
            if(!CommonUtil.isBlank(userInfo.getRemark())) {
                userName = userInfo.getRemark();
            } else {
                userName = userInfo.getName();
            }
            // The first three arguments describe the logged-in user and the last three describe
            // the friend; the chat type is "friend".
            IMChatActivity.startChat(this, getUserInfo().getId(), getUserInfo().getIcon(),
                    "friend", userInfo.getId(), userName, userInfo.getIcon());
            // This profile screen closes once the chat has been started.
            onBackPressed();
        } else if (id == R.id.addFriend) {
            // Only friendId is passed here; the add branch of the task reads the token itself from
            // getUserInfo().
            new FriendInfoTask(TASK_ADD_FRIENDS).execute(friendId);
        }
    }

    /**
     * Builds a custom sex picker on an AlertDialog window. show() comes first because the content
     * and views are set on the window afterwards, and the decor background is made transparent so
     * only the custom layout shows.
     */
    private void setSexDialog() {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.transparent));
        window.setContentView(R.layout.view_sex_dialog_alert);
        RadioGroup rGroup = (RadioGroup) window.findViewById(R.id.rGroup);
        boy = (RadioButton) window.findViewById(R.id.boy);
        gril = (RadioButton) window.findViewById(R.id.gril);
        Drawable drawable1 = getResources().getDrawable(R.drawable.select_radio_button_sex);
        // setCompoundDrawables uses the drawable's own bounds, so a 20dp square must be set first
        // or the radio icon would have no size.
        drawable1.setBounds(0, 0, CommonUtil.dip2px(this, 20), CommonUtil.dip2px(this, 20)); //此为必须设置
        boy.setCompoundDrawables(null, null, drawable1, null);
        gril.setCompoundDrawables(null, null, drawable1, null);
        rGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    /**
     * Marks the chosen button and closes the dialog; the sex argument is not read in this method.
     */
    private void setRadioChecked(RadioButton view, int sex) {
        view.setChecked(true);
        dialog.cancel();
    }

    /**
     * RadioButton选择监听
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The boy button maps to 1 and gril to 2, matching the value that initView shows as 男.
            if (checkedId == R.id.boy) {
                setRadioChecked(boy, 1);
            } else if (checkedId == R.id.gril) {
                setRadioChecked(gril, 2);
            }
        }
    };

    /**
     * Results whose resultCode is not RESULT_OK are ignored for every request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_GALLERY:
                    Log.e(TAG, "onActivityResult: RESULT_GALLERY");
                    if (data != null && data.getData() != null) {
                        // The picked image URI is resolved to a file path through the MediaStore
                        // DATA column and then handed to ClipPictureActivity for cropping.
                        Uri uri = CommonUtil.getPictureUri(data, this);
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        // Assumes the query returned a row; the path is read from the first one.
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String filePath = cursor.getString(columnIndex);
                        cursor.close();
                        Intent intent = new Intent(FriendUserInfoActivity.this, ClipPictureActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("filePath", filePath);
                        intent.putExtras(bundle);
                        startActivityForResult(intent,RESULT_CROP);
                    }
                    break;
                case RESULT_CAMERA:
                    if(data != null) {
                        // The picker returns the file path in "path" and a "type" extra; only type
                        // "capture" is sent on to cropping.
                        String mediaPath = data.getStringExtra("path");
                        String type = data.getStringExtra("type");
                        if(type.equals("capture")) {
                            Intent intent = new Intent(FriendUserInfoActivity.this, ClipPictureActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("filePath", mediaPath);
                            intent.putExtras(bundle);
                            startActivityForResult(intent,RESULT_CROP);
                        }
                    }
                    Log.e(TAG, "onActivityResult: RESULT_CAMERA" + imageUri);
                    break;
                // Stores the new remark in userInfo so a later tap on the message button uses it
                // as the chat title; nothing is sent to the server from this branch.
                case UPDATE_REMARK:
                    if (data != null) {
                        strResult = data.getStringExtra("remark");
                        userInfo.setRemark(strResult);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts the system crop action on the image: square 1:1 frame, 320 by 320 output, JPEG,
     * written to a new temp file named by the current time in milliseconds.
     */
    private void cropAvatar(Uri uri) {
        Log.d(TAG, "cropAvatar: uri " + uri);
        // 图片裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // From Android N on, the crop app needs temporary read permission on the content URI it is
        // given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 给目标应用一个临时权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);

        // 裁剪后生成一张临时的图片
        tempFile = FileUtils.createTempFile(System.currentTimeMillis() + ".jpg");
        Log.e(TAG, "cropAvatar: tempFile" + tempFile );
        Log.e(TAG, "cropAvatar: Uri.parse" + Uri.parse("file:///" + tempFile.getPath()) );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 使用 FileProvider 避免 FileUriExposedException
            uritempFile = FileProvider.getUriForFile(this, getPackageName() + ".provider", tempFile);
        } else {
            uritempFile = Uri.fromFile(tempFile);
        }
        Log.e(TAG, "cropAvatar: uritempFile" + uritempFile );
        Log.e(TAG, "cropAvatar: Bitmap.CompressFormat" + Bitmap.CompressFormat.JPEG.toString() );
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        // 图片格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, RESULT_CROP);
    }

    /**
     * Shows the friend menu as a full-width popup anchored to the bottom of the window. rlPopup is
     * shown as a backdrop while it is open and hidden again by the dismiss listener.
     */
    private void createMenuPopup() {
        rlPopup.setVisibility(View.VISIBLE);
        final PopupWindow popupWindow = new PopupWindow(this);
        LayoutInflater mInflater = getLayoutInflater();
        View rootView = mInflater.inflate(R.layout.view_user_info_menu_list, null);
        TextView block = (TextView) rootView.findViewById(R.id.block);
        TextView delete = (TextView) rootView.findViewById(R.id.delete);
        TextView remark = (TextView) rootView.findViewById(R.id.remark);
        TextView cancel = (TextView) rootView.findViewById(R.id.cancel);
        // Block and delete both ask for confirmation through DialogManager; the task runs only
        // from the confirm callback, while the popup closes as soon as the dialog appears.
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.showDialog(FriendUserInfoActivity.this, "\n加入黑名单",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                new FriendInfoTask(TASK_BLOCK_FRIEND).execute(token, friendId);
                            }},null,null);
                popupWindow.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.showDialog(FriendUserInfoActivity.this, "\n删除联系人",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                new FriendInfoTask(TASK_DELETE_FRIEND).execute(token, friendId);
                            }},null,null);
                popupWindow.dismiss();
            }
        });
        // Opens UpdateInfoActivity in "remark" mode with the friend's id and current remark; the
        // new value comes back through the UPDATE_REMARK case of onActivityResult.
        remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(FriendUserInfoActivity.this, UpdateInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "remark");
                bundle.putString("friendId", userInfo.getId());
                bundle.putString("remark", userInfo.getRemark());
                i.putExtras(bundle);
                startActivityForResult(i, UPDATE_REMARK);
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(rootView);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside the popup or the back key dismiss
        // it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(this.getResources().getDrawable(android.R.color.white));
        // 设置好参数之后再show
        popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Registered after showing, but it still runs for every later dismissal, including the
        // ones from the menu buttons.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rlPopup.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs one server request in the background, chosen by task, and handles its result on the UI
     * thread. GET, BLOCK and DELETE expect params (token, friendId); ADD expects only (friendId).
     * An unknown task code sends nothing and returns null.
     */
    private class FriendInfoTask extends MyLoadingAsyncTask<Object, Void, ResultData> {

        private int task = -1;
        public FriendInfoTask(int task) {
            super(FriendUserInfoActivity.this);
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;

            if (task == TASK_GET_FRIEND_INFO) {
                HashMap<String, String> values = new HashMap<>();
                values.put("token", (String) params[0]);
                values.put("uid", (String) params[1]);
                data = APIHttp.post(APIUrls.URL_POST_USER_LOAD_OTHER_USERINFO, values);
            } else if (task == TASK_BLOCK_FRIEND) {
                HashMap<String, String> values = new HashMap<>();
                values.put("token", (String) params[0]);
                values.put("friendId", (String) params[1]);
                data = APIHttp.post(APIUrls.URL_POST_FRIENDS_BLOCK_FRIENDS, values);
            } else if (task == TASK_DELETE_FRIEND) {
                HashMap<String, String> values = new HashMap<>();
                values.put("token", (String) params[0]);
                values.put("friendId", (String) params[1]);
                data = APIHttp.post(APIUrls.URL_POST_FRIENDS_DEL_FRIENDS, values);
            } else if (task == TASK_ADD_FRIENDS) {
                HashMap<String, String> values = new HashMap<>();
                // The token comes from the current user at run time rather than from the params.
                values.put("token", getUserInfo().getToken());
                values.put("friendId", (String) params[0]);
                Log.d(TAG, "doInBackground: " + params[0]);
                Log.d(TAG, "doInBackground: " + APIUrls.URL_POST_FRIENDS_ADD_FRIENDS);
                data = APIHttp.post(APIUrls.URL_POST_FRIENDS_ADD_FRIENDS, values);
            }

            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // A failed or missing result shows the network toast. Otherwise the response body is
            // parsed as JSON: success false shows the server's "msg", and a JSONException is only
            // printed.
            if(ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (task) {
                    case TASK_GET_FRIEND_INFO:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                JSONObject userJson = json.getJSONObject("user");
                                // userInfo is assigned here before initView, which makes the click
                                // handlers that need it usable from this point on.
                                userInfo = UserInfo.getInstanceFromJson(userJson);
                                initView(userInfo);
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(FriendUserInfoActivity.this.getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_BLOCK_FRIEND:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // After the server confirms, the pair (current user id, friendId)
                                // is also stored in the local blacklist table, and the screen
                                // closes.
                                DBManager.getInstance().getBlacklist().insertThread(new User(getUserInfo().id, friendId));
                                onBackPressed();
                                ToastUtils.showShort(FriendUserInfoActivity.this.getApplication(), "拉黑成功");
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(FriendUserInfoActivity.this.getApplication(), "" + msg);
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
                                // The message identifies the conversation from friendId to the
                                // current user so the local chat with this friend can be removed.
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.setType("friend");
                                chatMessage.setFromuser(friendId);
                                chatMessage.setTouser(getUserInfo().getId());
                                IMChatManager.getInstance(FriendUserInfoActivity.this.getApplication()).deleteChatFriend(getUserInfo().getId(), chatMessage);
                                // The broadcast lets other screens listening for
                                // CHAT_DELETE_MESSAGE refresh, and any open IMChatActivity is
                                // finished so no chat with the removed friend stays on screen.
                                LocalBroadcastManager.getInstance(FriendUserInfoActivity.this).sendBroadcast(new Intent("CHAT_DELETE_MESSAGE"));
                                BaseActivity.finishActivity(IMChatActivity.class);
                                onBackPressed();
                                ToastUtils.showShort(FriendUserInfoActivity.this.getApplication(), "删除成功");
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(FriendUserInfoActivity.this.getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_ADD_FRIENDS:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // A successful friend request only confirms it was sent and leaves
                                // the screen; the friendship state is not changed locally.
                                onBackPressed();
                                ToastUtils.showShort(FriendUserInfoActivity.this.getApplication(), "已发送");
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(FriendUserInfoActivity.this.getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } else {
                ToastUtils.showShort(FriendUserInfoActivity.this.getApplication(), R.string.str_network_not_good);
            }
        }
    }

    /**
     * Shows album thumbnails from a list of image URLs, showing at most three.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> datas;

        public RecyclerViewAdapter(List<String> datas) {
            this.datas = datas;
        }

        /**
         * A null list is ignored; otherwise the list is swapped in and the outer mAdapter, which
         * is this same instance, is told to redraw.
         */
        public void refreshData(List<String> datas) {
            if (datas != null) {
                this.datas = datas;
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //将item填充进来
            View v = getLayoutInflater().inflate(R.layout.item_show_album_gv, null);
            //访问填充了item的ViewHoder
            RecyclerView.ViewHolder viewHolder = new ItemHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Each URL loads with corners rounded by a value of 6, falls back to the default head
            // image on error, and is disk-cached.
            Glide.with(FriendUserInfoActivity.this.getApplication()).load(datas.get(position)).transform(new GlideRoundTransform(FriendUserInfoActivity.this.getApplication(), 6))
                    .error(R.mipmap.ic_head_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(itemHolder.icon);
        }

        @Override
        public int getItemCount() {
            // Caps the count at three: five URLs give 3, two give 2, an empty list gives 0.
            return datas.size() < 3? datas.size() : 3;
        }

        private class ItemHolder extends RecyclerView.ViewHolder {
            ImageView icon;

            public ItemHolder(View itemView) {
                super(itemView);
                // The item layout must contain an ImageView with id img, or icon is null when
                // binding.
                icon = (ImageView) itemView.findViewById(R.id.img);
            }
        }
    }

}
