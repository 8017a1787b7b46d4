/*
 * Lets the user add front and back ID photos from the gallery or camera, crop them, preview them,
 * then upload them and submit them for identity checking. A tile click opens a source dialog;
 * intentMedia starts the picker or camera with a request code for each side; onActivityResult
 * sends the file path to ClipPictureActivity and stores the cropped path in frontStr or backStr.
 * Upload runs UploadIdentifyTask in two stages, uploading the files and then posting their URLs,
 * and on success it returns RESULT_OK and finishes. Once getAttestIdCard is non-zero, taps do
 * nothing and onResume shows the stored photos.
 */
package com.veltera.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.PermissionUtils;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.madia.WXCameraActivity;
import com.veltera.im.manager.DialogManager;
import com.veltera.im.utils.FileUtils;
import com.veltera.im.view.GlideRoundTransform;
import com.veltera.xingxingcao.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class IdentificationActivity extends BaseActivity {
    private static final String TAG = "IdentificationActivity";
    /**
     * Task codes that choose the branch UploadIdentifyTask runs in doInBackground and
     * onPostExecute.
     */
    private static final int TASK_PUT_PICTURE_LIST = 400;
    private static final int TASK_UPLOAD_IDENTIFY = 500;
    @BindView(R.id.take_photo_face)
    ImageView take_photo_face;
    @BindView(R.id.take_photo_emblem)
    ImageView take_photo_emblem;
    @BindView(R.id.back)
    View back;
    @BindView(R.id.upload_identify)
    View upload_identify;
    /**
     * Request codes for each source and side. The same codes are also passed to
     * checkPermissionsAll as its request code.
     */
    private static final int RESULT_GALLERY_BACK = 600;
    private static final int RESULT_GALLERY_FRONT = 100;
    private static final int RESULT_CAMERA_BACK = 700;
    private static final int RESULT_CAMERA_FRONT = 200;
    private static final int RESULT_CROP = 300;
    /**
     * Local paths of the cropped front and back images. They stay empty until a crop result
     * arrives, and the upload refuses to start while either is blank.
     */
    private String frontStr = "";
    private String backStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identification);
        ButterKnife.bind(this);
        addActivity(this);
    }

    @OnClick({R.id.take_photo_face, R.id.take_photo_emblem, R.id.back, R.id.upload_identify})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.take_photo_face:
                // The photo dialog only opens while getAttestIdCard() is 0; otherwise the tap is
                // ignored.
                if (getUserInfo().getAttestIdCard() == 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("");
                    //设置一个下拉的列表选择项
                    dialog.setItems(R.array.media_list_dialog, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // `which` is the chosen row of media_list_dialog: 0 picks from the
                            // gallery, 1 uses the camera, 2 cancels. The source is started only
                            // when checkPermissionsAll returns true.
                            switch (which) {
                                case 0:
                                    if (checkPermissionsAll(PermissionUtils.STORAGE,
                                            RESULT_GALLERY_FRONT)) {
                                        intentMedia(RESULT_GALLERY_FRONT, "front");
                                    }
                                    break;
                                case 1:
                                    if (checkPermissionsAll(PermissionUtils.CAMERA,
                                            RESULT_CAMERA_FRONT)) {
                                        intentMedia(RESULT_CAMERA_FRONT, "front");
                                    }
                                    break;
                                case 2:
                                    dialog.cancel();
                                    break;
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.take_photo_emblem:
                // Same dialog as for the front tile, but the request codes and side are for the
                // back.
                if (getUserInfo().getAttestIdCard() == 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("");
                    //设置一个下拉的列表选择项
                    dialog.setItems(R.array.media_list_dialog, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    if (checkPermissionsAll(PermissionUtils.STORAGE,
                                            RESULT_GALLERY_BACK)) {
                                        intentMedia(RESULT_GALLERY_BACK, "back");
                                    }
                                    break;
                                case 1:
                                    if (checkPermissionsAll(PermissionUtils.CAMERA,
                                            RESULT_GALLERY_BACK)) {
                                        intentMedia(RESULT_CAMERA_BACK, "back");
                                    }
                                    break;
                                case 2:
                                    dialog.cancel();
                                    break;
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.upload_identify:
                // The front photo is checked first, so when both are missing only the front
                // message is shown.
                if (getUserInfo().getAttestIdCard() == 0) {
                    if (CommonUtil.isBlank(frontStr)) {
                        DialogManager.showConfirmDialog(IdentificationActivity.this, "请上传正面照片",
                                "确定", "", new DialogManager.ConfirmOnClickListener() {
                                    @Override
                                    public void onConfirm() {

                                    }
                                });
                    } else if (CommonUtil.isBlank(backStr)) {
                        DialogManager.showConfirmDialog(IdentificationActivity.this, "请上传反面照片",
                                "确定", "", new DialogManager.ConfirmOnClickListener() {
                                    @Override
                                    public void onConfirm() {

                                    }
                                });
                    } else {
                        //先上传图片,然后在对图片地址进行提交
                        JSONArray jsonArray = new JSONArray();
                        // The order is front then back, and onPostExecute reads the uploaded URLs
                        // at index 0 and 1 in that same order.
                        jsonArray.put(frontStr);
                        jsonArray.put(backStr);
                        // First stage: upload both files. Its onPostExecute starts the second
                        // stage, which submits the URLs.
                        new UploadIdentifyTask(TASK_PUT_PICTURE_LIST).execute(jsonArray);
                    }
                }
                break;
        }
    }

    /**
     * `type` chooses gallery or camera, and `sideType` chooses which side's request code is used.
     * For example, (RESULT_GALLERY_FRONT, "front") starts ACTION_PICK for images with code 100.
     * Any other type starts nothing.
     */
    public void intentMedia(int type, String sideType) {
        if (type == RESULT_GALLERY_FRONT || type == RESULT_GALLERY_BACK) {
            //调用手机图片资源
            if (sideType.equals("front")) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, RESULT_GALLERY_FRONT);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, RESULT_GALLERY_BACK);
            }
        } else if (type == RESULT_CAMERA_FRONT || type == RESULT_CAMERA_BACK) {
            //打开相机
            if (sideType.equals("front")) {
                Intent intent = new Intent(IdentificationActivity.this,
                        WXCameraActivity.class);
                // The camera screen gets the temp path under "videoFile" and the fixed type flag
                // 0x101.
                intent.putExtra("videoFile", FileUtils.getTempPath());
                intent.putExtra("type", 0x101);
                startActivityForResult(intent, RESULT_CAMERA_FRONT);
            } else {
                Intent intent = new Intent(IdentificationActivity.this,
                        WXCameraActivity.class);
                intent.putExtra("videoFile", FileUtils.getTempPath());
                intent.putExtra("type", 0x101);
                startActivityForResult(intent, RESULT_CAMERA_BACK);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_GALLERY_FRONT:
                    if (data != null && data.getData() != null) {
                        // The picked URI is resolved through CommonUtil, then queried for its
                        // MediaStore DATA column to get a file path.
                        Uri mImageCaptureUri = CommonUtil.getPictureUri(data, this);
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(mImageCaptureUri,
                                filePathColumn, null, null, null);
                        // A pick with no row or no DATA column gives no path: nothing to crop.
                        if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(filePathColumn[0]) < 0) {
                            if (cursor != null) cursor.close();
                            break;
                        }
                        // The path is read from the first row, and the cursor is closed before the
                        // crop screen starts.
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String filePath = cursor.getString(columnIndex);
                        cursor.close();
                        // The crop screen gets the path and the side. It returns the side with its
                        // result, which is how the RESULT_CROP branch knows which tile to fill.
                        Intent intent = new Intent(this, ClipPictureActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("filePath", filePath);
                        bundle.putString("side", "front");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, RESULT_CROP);
                    }
                    break;
                case RESULT_CAMERA_FRONT:
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        String type = data.getStringExtra("type");
                        // Only a result of type "capture" is sent on to crop; other camera results
                        // are ignored.
                        if (type.equals("capture")) {
                            Intent intent = new Intent(this, ClipPictureActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("filePath", path);
                            bundle.putString("side", "front");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, RESULT_CROP);
                        }
                    }
                    break;
                case RESULT_GALLERY_BACK:
                    if (data != null && data.getData() != null) {
                        Uri mImageCaptureUri = CommonUtil.getPictureUri(data, this);
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(mImageCaptureUri,
                                filePathColumn, null, null, null);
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
                        bundle.putString("side", "back");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, RESULT_CROP);
                    }
                    break;
                case RESULT_CAMERA_BACK:
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        String type = data.getStringExtra("type");
                        if (type.equals("capture")) {
                            Intent intent = new Intent(this, ClipPictureActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("filePath", path);
                            bundle.putString("side", "back");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, RESULT_CROP);
                        }
                    }
                    break;
                // One request code serves both sides, and the returned "side" extra chooses the
                // field and tile. The "clipPicture" path is stored and shown with corners rounded
                // by 6, with the default head image on error.
                case RESULT_CROP:
                    if (data != null) {
                        String side = data.getStringExtra("side");
                        Log.e(TAG, "onActivityResult: side RESULT_CROP" + side);
                        if (side.equals("front")) {
                            frontStr = data.getStringExtra("clipPicture");
                            Glide.with(this).load(frontStr).transform(new GlideRoundTransform
                                    (this, 6)).error(R.mipmap.ic_head_default).diskCacheStrategy
                                    (DiskCacheStrategy.ALL).into(take_photo_face);
                        } else if (side.equals("back")) {
                            backStr = data.getStringExtra("clipPicture");
                            Glide.with(this).load(backStr).transform(new GlideRoundTransform
                                    (this, 6)).error(R.mipmap.ic_head_default).diskCacheStrategy
                                    (DiskCacheStrategy.ALL).into(take_photo_emblem);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getUserInfo().getAttestIdCard() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(getUserInfo().getIdCard());
                String s_front = jsonObject.optString("front");
                String s_back = jsonObject.optString("back");
                Glide.with(this).load(s_front).transform(new GlideRoundTransform
                        (this, 6)).error(R.mipmap.ic_head_default).diskCacheStrategy
                        (DiskCacheStrategy.ALL).into(take_photo_face);
                Glide.with(this).load(s_back).transform(new GlideRoundTransform
                        (this, 6)).error(R.mipmap.ic_head_default).diskCacheStrategy
                        (DiskCacheStrategy.ALL).into(take_photo_emblem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One class covers both stages, chosen by `task`. The first stage fills urlsArray, and its
     * onPostExecute uses that list to start the second stage. Each instance shows the loading
     * dialog.
     */
    private class UploadIdentifyTask extends MyLoadingAsyncTask<Object, String, ResultData> {
        private int task = -1;
        private ArrayList<String> urlsArray;

        public UploadIdentifyTask(int task) {
            super(IdentificationActivity.this);
            this.task = task;
            setShowLoadingDialog(true);
        }


        @Override
        protected ResultData doInBackground(Object[] objects) {
            ResultData resultData = null;
            switch (task) {
                case TASK_PUT_PICTURE_LIST:
                    JSONArray jsonArray = (JSONArray) objects[0];
                    urlsArray = new ArrayList<>();
                    publishProgress(String.format("正在上传...%s/%s", 0, jsonArray.length()));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String path = null;
                        try {
                            path = (String) jsonArray.get(i);
                            resultData = FileUtils.uploadFile(APIUrls.URL_UPLOAD_FILES, new File(path));
                            // A failed upload leaves its own result in resultData, which is then
                            // returned as it is.
                            if (ResultManager.isOk(resultData)) {
                                JSONObject jsonObject = new JSONObject((String) resultData.getData());
                                String fileUrl = jsonObject.getString("ok");
                                urlsArray.add(fileUrl);
                                if (jsonArray.length() - 1 == i) {
                                    for (int j = 0; j < urlsArray.size(); j++) {
                                        Log.d(TAG, "onPostExecute: doInBackground" + urlsArray.get
                                                (j));
                                        // A size of 2 means both uploads succeeded, because each
                                        // success adds exactly one URL.
                                        if (urlsArray.size() == 2) {
                                            resultData = ResultManager.createSuccessData(new JSONObject("{\"success\":true,\"code\":0}"));
                                        }
                                    }
                                }
                            } else {
                                // A failed upload stops here, so a later success cannot stand for
                                // both sides.
                                break;
                            }
                            publishProgress(String.format("正在上传...%s/%s", i, jsonArray.length()));
                        } catch (FileNotFoundException e) {
                            // On any exception the result is cleared and the loop stops, so no
                            // partial upload result is returned.
                            e.printStackTrace();
                            resultData = null;
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            resultData = null;
                            break;
                        }
                    }
                    break;
                case TASK_UPLOAD_IDENTIFY:
                    // The second stage takes the front URL first and the back URL second, as
                    // passed by onPostExecute.
                    String s_front = (String) objects[0];
                    String s_back = (String) objects[1];
                    JSONObject idCard = new JSONObject();
                    try {
                        //存入键值对
                        idCard.put("front", s_front);
                        idCard.put("back", s_back);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The form sends the user's token and id, and the ID card JSON as a string.
                    HashMap<String, String> values = new HashMap<>();
                    values.put("token", getUserInfo().getToken());
                    values.put("id", getUserInfo().getId());
                    values.put("idCard", idCard.toString());
                    resultData = APIHttp.post(APIUrls.URL_POST_USER_UPLODA_IDENTIFY, values);
                    break;
            }
            return resultData;

        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            if (ResultManager.isOk(resultData)) {
                switch (task) {
                    case TASK_PUT_PICTURE_LIST:
                        // A new task instance is needed because an AsyncTask can be executed only
                        // once.
                        new UploadIdentifyTask(TASK_UPLOAD_IDENTIFY).execute(urlsArray.get(0),
                                urlsArray.get(1));
                        break;
                    case TASK_UPLOAD_IDENTIFY:
                        Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                        try {
                            // The response data is taken as a JSON string. A missing or
                            // non-boolean "success" throws and is only logged, so the screen stays
                            // open.
                            JSONObject jsonObject = new JSONObject((String) resultData.getData());
                            boolean suc = jsonObject.getBoolean("success");
                            if (suc) {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } else {
                ToastUtils.showShort(IdentificationActivity.this.getApplication(), "访问出错");
            }
        }
    }
}
