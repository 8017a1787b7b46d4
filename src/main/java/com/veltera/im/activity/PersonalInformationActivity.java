/*
 * Shows and edits the signed-in user's profile: name, sex, age and constellation, interest, an
 * album strip and the avatar. Each onResume runs a UserInfoTask that posts the token and id,
 * caches the returned user under "user_info" and then fills the views through initView. Changing
 * the avatar is a chain: pick from the gallery or camera, crop in ClipPictureActivity, upload the
 * cropped file, then post the returned URL as the new icon. When that post succeeds, the avatar
 * view and the in-memory user are updated and a local "UPDATA_USER_INFO" broadcast is sent. The
 * RESULT_* constants serve both as permission request codes and as activity request codes.
 */
package com.veltera.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.BitmapUtils;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.PermissionUtils;
import com.veltera.baseim.utils.PhotoBitmapUtils;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.Account;
import com.veltera.im.ImApplication;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.madia.WXCameraActivity;
import com.veltera.im.utils.FileUtils;
import com.veltera.im.utils.GlideLoader;
import com.veltera.im.view.GlideRoundTransform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PersonalInformationActi";
    /**
     * Task ids pick the branch in UserInfoTask's doInBackground and onPostExecute. They are kept
     * apart from each other, but not from the RESULT_* codes, which are used only for permissions
     * and activity results.
     */
    private static final int TASK_USER_LOAD_USERINFO = 400;
    private static final int TASK_USER_UPDATE_INFO = 500;
    private static final int TASK_UPLOAD_FILES = 600;
    private static final int RESULT_GALLERY = 100;
    private static final int RESULT_CAMERA = 200;
    private static final int RESULT_CROP = 300;
    @BindView(com.veltera.xingxingcao.R.id.nickName)
    TextView nickName;
    @BindView(com.veltera.xingxingcao.R.id.sex)
    TextView sex;
    @BindView(com.veltera.xingxingcao.R.id.age_constellation)
    TextView age_constellation;
    @BindView(com.veltera.xingxingcao.R.id.interest)
    TextView interest;
    @BindView(com.veltera.xingxingcao.R.id.back)
    View back;
    @BindView(com.veltera.xingxingcao.R.id.avatar)
    ImageView avatar;
    @BindView(com.veltera.xingxingcao.R.id.llsex)
    View llsex;
    @BindView(com.veltera.xingxingcao.R.id.llnickName)
    View llnickName;
    @BindView(com.veltera.xingxingcao.R.id.accountNum)
    View accountNum;
    @BindView(com.veltera.xingxingcao.R.id.llavatar)
    View llavatar;
    @BindView(com.veltera.xingxingcao.R.id.llaccountNum)
    View llaccountNum;
    @BindView(com.veltera.xingxingcao.R.id.llinfo)
    View llinfo;
    @BindView(com.veltera.xingxingcao.R.id.icon_nickName)
    TextView icon_nickName;
    @BindView(com.veltera.xingxingcao.R.id.icon_info)
    TextView icon_info;
    @BindView(com.veltera.xingxingcao.R.id.msg_pic)
    ImageView edit_info;
    @BindView(com.veltera.xingxingcao.R.id.album)
    LinearLayout album;
    @BindView(com.veltera.xingxingcao.R.id.album_number)
    TextView album_number;
    @BindView(com.veltera.xingxingcao.R.id.customRv)
    RecyclerView customRv;
    /**
     * Sends "UPDATA_USER_INFO" from the background thread after an icon update succeeds.
     */
    private LocalBroadcastManager localBroadcastManager = null;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerViewAdapter mAdapter;
    /**
     * Holds every cover URL from the last load. The adapter holds this same list instance, so
     * clearing and refilling it in initView changes what the adapter sees.
     */
    private ArrayList<String> mAlbumlist = new ArrayList<>();
    /**
     * Set by setSexDialog and dismissed by setRadioChecked, so setSexDialog must run before any
     * radio change arrives.
     */
    AlertDialog dialog;
    RadioButton boy;
    RadioButton gril;
    private String curPhotoPath = "";
    private Uri imageUri;
    /**
     * Set by cropAvatar: the file the system crop screen writes into, and the Uri handed to it as
     * its output.
     */
    File tempFile;
    Uri uritempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard from opening when the screen first shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_personal_info);
        addActivity(this);
        ButterKnife.bind(this);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The adapter is built on the still-empty list. initView fills the list once the profile
        // has loaded.
        mAdapter = new RecyclerViewAdapter(mAlbumlist);
        linearLayoutManager = new LinearLayoutManager(getApplication());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        customRv.setLayoutManager(linearLayoutManager);
        customRv.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile is fetched again on every resume, so edits made in PersonalEditActivity
        // appear as soon as the user comes back.
        new UserInfoTask(TASK_USER_LOAD_USERINFO).execute();
    }


    /**
     * Reads every field from getUserInfo(), so it must run after the load task has cached the
     * fresh user. A sex value of 1 shows 男 and any other value shows 女. The account row is visible
     * only when vip is 2. Covers are a comma-separated string: "a.jpg,b.jpg" gives two entries and
     * the label "2张". A blank cover leaves the list empty and shows "0张".
     */
    private void initView() {
        icon_nickName.setText(getUserInfo().getName());
        icon_info.setText(getUserInfo().getInfo());
        nickName.setText(getUserInfo().getName());
        interest.setText(getUserInfo().getInterest());
        if(getUserInfo().getSex() == 1){
            sex.setText("男");
        }else {
            sex.setText("女");
        }
        if (getUserInfo().getVip() == 2) {
            accountNum.setVisibility(View.VISIBLE);
        } else {
            accountNum.setVisibility(View.GONE);
        }
        age_constellation.setText(getUserInfo().getAge() + "岁" + "  " + getUserInfo().getConstellation());
        GlideLoader.LoderAvatar(getApplication(), getUserInfo().getIcon(), avatar);
        mAlbumlist.clear();
        String cover = getUserInfo().getCover();
        if (!CommonUtil.isBlank(cover)) {
            String[] coverArr = cover.split(",");
            for (int i = 0; i < coverArr.length; i++) {
                mAlbumlist.add(coverArr[i]);
            }
        }
        mAdapter.refreshData(mAlbumlist);
        // The count shows every cover, even though the adapter draws at most three. Five covers
        // show "5张" but only three thumbnails.
        album_number.setText(mAlbumlist.size()+"张");
    }

    @Override
    @OnClick({com.veltera.xingxingcao.R.id.avatar, com.veltera.xingxingcao.R.id.back, com.veltera.xingxingcao.R.id.edit_info, com.veltera.xingxingcao.R.id.album,
            com.veltera.xingxingcao.R.id.llsex, com.veltera.xingxingcao.R.id.llnickName, com.veltera.xingxingcao.R.id.llinfo, com.veltera.xingxingcao.R.id.llavatar, com.veltera.xingxingcao.R.id.llaccountNum})
    public void onClick(View view) {
        // The avatar, back, edit_info and album ids lead to an action. Clicks on the other bound
        // ids pass through this chain without effect.
        int viewId = view.getId();
        if (viewId == R.id.avatar) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(
                    "");
            // The list entries are matched by position: 0 opens the gallery, 1 opens the camera
            // and 2 cancels. Each media branch starts right away only if its permissions are
            // already held. Otherwise onRequestPermissionsResult picks the branch up under the
            // same code.
            dialog.setItems(R.array.media_list_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            if (checkPermissionsAll(PermissionUtils.STORAGE, RESULT_GALLERY)) {
                                intentMedia(RESULT_GALLERY);
                            }
                            break;
                        case 1:
                            if (checkPermissionsAll(PermissionUtils.CAMERA, RESULT_CAMERA)) {
                                intentMedia(RESULT_CAMERA);
                            }
                            break;
                        case 2:
                            dialog.cancel();
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.show();
        } else if (viewId == R.id.back) {
            // Returns RESULT_OK with an empty intent to whichever activity started this one, then
            // closes.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            onBackPressed();
        }else if(viewId == R.id.edit_info){
            openActivity(PersonalEditActivity.class);
        }else if(viewId == R.id.album){
            Bundle b = new Bundle();
            // Passes the full cover list, not the first three shown in the strip.
            b.putStringArrayList("mAlbumlist",mAlbumlist);
            openActivity(ShowAlbumActivity.class,b);
        }
    }


    /**
     * Builds a custom two-choice dialog over a transparent window background. Both radio buttons
     * get the same selector drawable at 20dp square on their right side. setBounds is needed
     * because setCompoundDrawables draws nothing for a drawable with no bounds.
     */
    private void setSexDialog(){
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.transparent));
        window.setContentView(R.layout.view_sex_dialog_alert);
        RadioGroup rGroup = (RadioGroup) window.findViewById(R.id.rGroup);
        boy = (RadioButton) window.findViewById(R.id.boy);
        gril = (RadioButton) window.findViewById(R.id.gril);
        Drawable drawable1 = getResources().getDrawable(R.drawable.select_radio_button_sex);
        drawable1.setBounds(0, 0, CommonUtil.dip2px(this, 20), CommonUtil.dip2px(this, 20));
        boy.setCompoundDrawables(null, null, drawable1, null);
        gril.setCompoundDrawables(null, null, drawable1, null);
        rGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.boy) {
                setRadioChecked(boy, 1);
            } else if (checkedId == R.id.gril) {
                setRadioChecked(gril, 2);
            }
        }
    };

    /**
     * Marks the chosen button and closes the dialog stored by setSexDialog.
     */
    private void setRadioChecked(RadioButton view,int sex) {
        view.setChecked(true);
        dialog.cancel();
    }

    /**
     * The gallery request uses the system picker over external images. The camera request opens
     * WXCameraActivity with a temp path and type 257. Each result returns to onActivityResult
     * under the code passed in here.
     */
    public void intentMedia(int type) {
        if (type == RESULT_GALLERY) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, RESULT_GALLERY);
        } else if (type == RESULT_CAMERA) {
            Intent intent = new Intent(this, WXCameraActivity.class);
            intent.putExtra("videoFile", FileUtils.getTempPath());
            intent.putExtra("type", 257);
            startActivityForResult(intent, RESULT_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: " + requestCode);
        switch (requestCode) {
            case RESULT_GALLERY:
                // An empty grant array counts as refused, so both an empty array and any single
                // refusal send the user to the app's settings page.
                boolean galleryflag = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        galleryflag = false;
                        break;
                    }

                }
                if (galleryflag) {
                    intentMedia(RESULT_GALLERY);
                } else {
                    PermissionUtils.openAppDetails(this, "储存");
                }

                break;
            case RESULT_CAMERA:
                boolean cameraflag = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        cameraflag = false;
                        break;
                    }

                }
                if (cameraflag) {
                    intentMedia(RESULT_CAMERA);
                } else {
                    PermissionUtils.openAppDetails(this, "储存和相机");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_GALLERY:
                    Log.e(TAG, "onActivityResult: RESULT_GALLERY");
                    if (data != null && data.getData() != null) {
                        // The picked image is resolved to a file path through the DATA column,
                        // because ClipPictureActivity takes a plain path, not a Uri.
                        Uri uri = CommonUtil.getPictureUri(data, this);
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        // A pick with no row or no DATA column gives no path: nothing to crop.
                        if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(filePathColumn[0]) < 0) {
                            if (cursor != null) cursor.close();
                            break;
                        }
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String filePath = cursor.getString(columnIndex);
                        cursor.close();
                        Intent intent = new Intent(this, ClipPictureActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("filePath", filePath);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, RESULT_CROP);
                    }
                    break;
                case RESULT_CAMERA:
                    if (data != null) {
                        String mediaPath = data.getStringExtra("path");
                        // Only a result whose "type" is "capture" is sent on to cropping. Other
                        // results from the camera screen are dropped.
                        if (data.getStringExtra("type").equals("capture")) {
                            Intent intent = new Intent(this, ClipPictureActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("filePath", mediaPath);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, RESULT_CROP);
                        }
                    }
                    Log.e(TAG, "onActivityResult: RESULT_CAMERA" + imageUri);
                    break;
                case RESULT_CROP:
                    if (data != null) {
                        // The cropped file's path comes back under "clipPicture" and starts the
                        // upload, which chains into the icon update.
                        String clipPicture = data.getStringExtra("clipPicture");
                        new UserInfoTask(TASK_UPLOAD_FILES).execute(clipPicture);
                    }
                    break;
            }
        }
    }

    /**
     * Decodes in two passes. The first reads only the bounds, so inSampleSize can be chosen to fit
     * about 480x800 before the full decode. The image is then rotated by its stored orientation,
     * written as a JPEG at quality 70 to a temp file, and uploaded. A blank path does nothing, and
     * any failure while writing is only printed.
     */
    private void doSendAvator(String data) {
        if (!CommonUtil.isBlank(data)) {
            int angle = PhotoBitmapUtils.readPictureDegree(data);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(data, options);
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, 480, 800);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(data, options);
            bitmap = PhotoBitmapUtils.rotaingImageView(angle, bitmap);
            try {
                File file = FileUtils.getTempFileName(data);
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.flush();
                fos.close();
                bitmap.recycle();
                new UserInfoTask(TASK_UPLOAD_FILES).execute(file.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Asks the system crop screen for a 1:1, 320x320 JPEG written to a new temp file named by the
     * current time in milliseconds. From API 24 on, the output is given as a FileProvider content
     * Uri under the package name plus ".provider", and read permission is granted on the input,
     * because plain file Uris cannot be shared there. The result arrives under RESULT_CROP.
     */
    private void cropAvatar(Uri uri) {
        Log.d(TAG, "cropAvatar: uri " + uri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        tempFile = FileUtils.createTempFile(System.currentTimeMillis() + ".jpg");
        Log.e(TAG, "cropAvatar: tempFile" + tempFile);
        Log.e(TAG, "cropAvatar: Uri.parse" + Uri.parse("file:///" + tempFile.getPath()));
        if (Build.VERSION.SDK_INT >= 24) {
            uritempFile = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", tempFile);
        } else {
            uritempFile = Uri.fromFile(tempFile);
        }
        Log.e(TAG, "cropAvatar: uritempFile" + uritempFile);
        Log.e(TAG, "cropAvatar: Bitmap.CompressFormat" + Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, RESULT_CROP);
    }

    /**
     * Feeds the horizontal album strip. It is capped at three items and draws each URL with a
     * 6-pixel rounded-corner transform.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<String> datas;

        public RecyclerViewAdapter(List<String> datas) {
            this.datas = datas;
            Log.e(TAG, "RecyclerViewAdapter: datas.size" + datas.size());
        }

        /**
         * A null list is ignored and the previous data stays. The change is announced through the
         * outer mAdapter field, which is this same instance.
         */
        public void refreshData(List<String> data) {
            if (data != null) {
                this.datas = data;
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.item_show_album_gv, null);
            RecyclerView.ViewHolder viewHolder = new ItemHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            Glide.with(getApplication()).load(datas.get(position))
                    .transform(new GlideRoundTransform(getApplication(), 6))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(itemHolder.icon);
        }

        @Override
        public int getItemCount() {
            // Shows at most three items. For example, two covers give two items and seven give
            // three.
            return datas.size()<3?datas.size():3;
        }

        private class ItemHolder extends RecyclerView.ViewHolder {
            ImageView icon;

            public ItemHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.img);
            }
        }
    }

    /**
     * Runs one network step, chosen by task, off the main thread. Results are handled in
     * onPostExecute on the main thread, and some steps chain into the next task.
     */
    private class UserInfoTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        private int task = -1;

        public UserInfoTask(int task) {
            super(PersonalInformationActivity.this);
            this.task = task;
            // The icon update follows an upload that already showed a loading dialog, so it runs
            // without one.
            if (task == TASK_USER_UPDATE_INFO) { //更新头像时不显示loading
                setShowLoadingDialog(false);
            } else {
                setShowLoadingDialog(true);
            }
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            // Stays null for an unknown task, or when the file to upload cannot be opened. That
            // null is still handed to onPostExecute.
            ResultData data = null;
            switch (task) {
                case TASK_USER_LOAD_USERINFO:
                    HashMap<String, String> values = new HashMap<>();
                    values.put("token", getUserInfo().getToken());
                    values.put("uid", getUserInfo().getId());
                    data = APIHttp.post(APIUrls.URL_POST_USER_LOAD_OTHER_USERINFO, values);
                    break;
                case TASK_USER_UPDATE_INFO:
                    HashMap<String, String> uploader = new HashMap<>();
                    uploader.put("icon", (String) params[0]);
                    uploader.put("token", getUserInfo().getToken());
                    uploader.put("id", getUserInfo().getId());
                    Log.e(TAG, "doInBackground: icon" + uploader.get("icon"));
                    data = APIHttp.post(APIUrls.URL_POST_USER_UPDATE_USER_ICON, uploader);
                    // After a good response, Account.refreshUserInfo runs first. The avatar view
                    // is then changed only if the body also says success is true.
                    if (ResultManager.isOk(data)) {
                        Account.refreshUserInfo();
                        try {
                            JSONObject jsonDatas = new JSONObject(data.getData().toString());
                            boolean success = jsonDatas.getBoolean("success");
                            if (success) {
                                // This method runs on a worker thread, so the view update is
                                // posted to the UI thread. The in-memory icon and the broadcast
                                // are handled directly.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GlideLoader.LoderAvatar(getApplication(), (String) params[0], avatar);
                                    }
                                });
                                getUserInfo().setIcon((String) params[0]);
                                Intent intent = new Intent("UPDATA_USER_INFO");
                                intent.putExtra("avatar", (String) params[0]);
                                localBroadcastManager.sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case TASK_UPLOAD_FILES:
                    try {
                        File f = new File((String) params[0]);
                        data = FileUtils.uploadFile(f);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // Any result that fails ResultManager.isOk, for any task, shows the same "访问出错" toast.
            if (ResultManager.isOk(resultData)) {
                switch (task) {
                    case TASK_USER_UPDATE_INFO:
                        Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                        break;
                    case TASK_USER_LOAD_USERINFO:
                        try {
                            Log.d(TAG, "refreshUserInfo: " + resultData.getData().toString());
                            JSONObject jsondata = new JSONObject(resultData.getData().toString());
                            boolean result = jsondata.getBoolean("success");
                            // initView runs whether or not success is true. When it is false, the
                            // views are filled from the user that was already held. A JSON error
                            // skips initView entirely.
                            if (result) {
                                JSONObject jsonObject = jsondata.getJSONObject("user");
                                MsgCache.get(ImApplication.getInstance()).put("user_info", UserInfo.getInstanceFromJson(jsonObject));
                            }
                            initView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_UPLOAD_FILES:
                        try {
                            JSONObject json = new JSONObject((String) resultData.getData());
                            Log.e(TAG, "onPostExecute: avatorUrl" + json.toString());
                            // The upload response names the stored file's URL under "ok". That URL
                            // is then posted as the new icon. A response without "ok" ends the
                            // chain, and the error is only printed.
                            String avatorUrl = json.getString("ok");
                            new UserInfoTask(TASK_USER_UPDATE_INFO).execute(avatorUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }
            } else {
                ToastUtils.showShort(PersonalInformationActivity.this.getApplication(), "访问出错");
            }
        }

    }
}
