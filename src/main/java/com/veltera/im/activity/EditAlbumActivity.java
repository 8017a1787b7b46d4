/*
 * Lets the user build an album whose picker requests are capped at six entries in total: server
 * URLs arrive in the launching intent, new local images are added through AlbumMediaActivity, and
 * the button uploads only the local ones. Each entry is an AlbumBean whose type is "UploadAlbum"
 * for a server URL and empty for a picked file, and that type alone decides what gets uploaded.
 * UpdateTask uploads the local paths one at a time in the background, appends the earlier server
 * URLs, and returns the merged list to the caller as "imageList" with RESULT_OK. If no entry is
 * local, the click handler returns the current URLs at once without any network call.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.utils.PermissionUtils;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.adapter.EditAlbumAdapter;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.listener.OnDeleteAllPhotoListener;
import com.veltera.im.model.AlbumBean;
import com.veltera.im.utils.FileUtils;
import com.veltera.xingxingcao.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类说明：编辑相册
 */
public class EditAlbumActivity extends BaseActivity implements OnDeleteAllPhotoListener{
    private static final String TAG="EditAlbumActivity";
    /**
     * Task code passed to UpdateTask to pick its branch; it shares the value 100 with
     * RESULT_GALLERY, but the two are never compared, since one selects a task branch and the
     * other an activity request.
     */
    private static final int TASK_PUT_PICTURE_LIST=100;
    @BindView(R.id.back)
    View back;
    @BindView(R.id.grid_view)
    GridView grid_view;
    @BindView(R.id.upload_album)
    Button upLoadAlbum;
    /**
     * Request code matched in onActivityResult when the media picker returns.
     */
    private static final int RESULT_GALLERY = 100;
    private static final int RESULT_CAMERA = 200;
    /**
     * Media kind from the last picker result ("image" or "video"); it stays null until a picker
     * result arrives and is passed back unchanged in the result intent.
     */
    private String mediaType;


    private EditAlbumAdapter adapter;
    /**
     * Backing list for the grid; the same instance is handed to EditAlbumAdapter, and each entry's
     * type separates server URLs from local files.
     */
    private List<AlbumBean> mAlbumList;

    /**
     * Cleared at the start of every upload click so that repeated clicks do not pile up paths.
     */
    private ArrayList<String> mUnUploadAlbumList=new ArrayList<>();//没有上传的图片或者视频

    /**
     * Server URLs received from the caller; null when the bundle lacks the key, which initView
     * tolerates.
     */
    private ArrayList<String> mUploadAlbumList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_album);
        ButterKnife.bind(this);
        addActivity(this);
        // The caller must supply a bundle under "Albumlist"; without it bundle is null and the
        // next line throws.
        Bundle bundle=getIntent().getBundleExtra("Albumlist");
        mUploadAlbumList=bundle.getStringArrayList("UploadAlbumList");
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mAlbumList=new ArrayList<>();
        // Each incoming URL is wrapped with type "UploadAlbum" so the upload step skips it; two
        // URLs give two beans and the upload label.
        if (mUploadAlbumList!=null){
            for (int i = 0; i < mUploadAlbumList.size(); i++) {
                AlbumBean albumBean=new AlbumBean(mUploadAlbumList.get(i),"UploadAlbum");
                mAlbumList.add(albumBean);
            }
        }
        if (mAlbumList.size()==0){
            upLoadAlbum.setText("保存");
        }else{
            upLoadAlbum.setText("上传照片");
        }


        adapter = new EditAlbumAdapter(this,mAlbumList,"editAlbum");
        adapter.setOnDeleteAllPhotoListener(this);
        grid_view.setAdapter(adapter);

        grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                // Only a tap on the last child opens the picker, and not when that position is 6;
                // the picker may return at most 6 minus the current count, so with 4 entries it
                // allows 2.
                if (position == parent.getChildCount() - 1) {
                    if (position != 6) {
                        // The picker starts only when checkPermissionsAll reports the storage
                        // permissions as held, with 100 as that call's request code; otherwise
                        // this tap does nothing.
                        if(checkPermissionsAll(PermissionUtils.STORAGE, 100)) {
                            Intent intent = new Intent(EditAlbumActivity.this, AlbumMediaActivity.class);
                            intent.putExtra("maxstr", 6-mAlbumList.size());
                            startActivityForResult(intent, RESULT_GALLERY);
                        }
                    }
                } else {
                    // Any other cell opens IMGalleryActivity over the whole album: every URL
                    // becomes a ChatMessage, and the list is sent as the single element of an
                    // ArrayList under "data". The tapped position goes as "index", so tapping cell
                    // 2 opens the viewer at the third image.
                    List<ChatMessage> imagList = new ArrayList<ChatMessage>();
                    for (int i = 0; i < mAlbumList.size(); i++) {
                        ChatMessage message=new ChatMessage();
                        message.setUrl(mAlbumList.get(i).getImageUrl());
                        imagList.add(message);
                    }
                    Bundle bundle = new Bundle();
                    ArrayList mlist = new ArrayList<>();
                    mlist.add(imagList);
                    bundle.putParcelableArrayList("data", mlist);
                    Intent intent = new Intent(EditAlbumActivity.this, IMGalleryActivity.class);
                    intent.putParcelableArrayListExtra("data", mlist);
                    bundle.putInt("index", position);
                    intent.putExtras(bundle);
                    // The tapped view is the shared element of the transition, matched by the name
                    // in R.string.transitional_image.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(EditAlbumActivity.this,
                            view,
                            getResources().getString(R.string.transitional_image));
                    ActivityCompat.startActivity(EditAlbumActivity.this, intent, options.toBundle());
                }
            }
        });



    }

    @OnClick({R.id.back,R.id.upload_album})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.upload_album:
                //上传所有没有上传过的照片或者视频，返回上传后后的相册地址

                mUnUploadAlbumList.clear();
                // Any bean whose type is not "UploadAlbum" is a picked file path that still needs
                // uploading.
                for (int i = 0; i < mAlbumList.size(); i++) {
                    if (!mAlbumList.get(i).getType().equals("UploadAlbum")){
                        mUnUploadAlbumList.add(mAlbumList.get(i).getImageUrl());
                    }
                }

                JSONArray jsonArray=new JSONArray();
                for (int i = 0; i < mUnUploadAlbumList.size(); i++) {
                    jsonArray.put(mUnUploadAlbumList.get(i));
                }

                Log.e(TAG, "onClick: "+jsonArray.toString() );
                // With at least one local path, the task uploads and sets the result later;
                // otherwise the current URLs are returned in grid order right away.
                if (mUnUploadAlbumList.size()>0){
                    new UpdateTask(TASK_PUT_PICTURE_LIST).execute(jsonArray);
                }else{
                    //如果都是已经上传过的照片或者视频，返回以前传的值
                    ArrayList<String> urlsArray=new ArrayList<>();
                    for (int i = 0; i < mAlbumList.size(); i++) {
                        urlsArray.add(mAlbumList.get(i).getImageUrl());
                    }
                    Intent intent=new Intent();
                    intent.putExtra("mediaType",mediaType);
                    intent.putStringArrayListExtra("imageList", urlsArray);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }



                break;
        }
    }

    /**
     * 删除所有照片
     */
    @Override
    public void onDeleteAllPhotoFinish() {
        // Called by the adapter after a delete; it restores the save label only when the album is
        // empty and leaves the label alone otherwise.
        if (mAlbumList.size()==0){
            upLoadAlbum.setText("保存");
        }
    }

    /**
     * 获取从相册里面选择照片或者视频，返回数据url地址，将其显示视图中
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picker results are handled; a cancelled picker leaves the album
        // untouched.
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                case RESULT_GALLERY:
                    if (data != null) {
                        //获取图片或者视频地址
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // The picker sends its selection as the first element of a parcelable
                            // list, which is itself a List<ChatMessage>. Only mediaType "image"
                            // adds entries, with an empty type that marks them for upload; "video"
                            // adds none.
                            ArrayList list = bundle.getParcelableArrayList("imageList");
                            mediaType = bundle.getString("mediaType");
                            List<ChatMessage> imageList = (List<ChatMessage>) list.get(0);
                            for (int i = 0; i < imageList.size(); i++) {
                                if (mediaType.equals("image")) {
                                    AlbumBean albumBean=new AlbumBean(imageList.get(i).getUrl(),"");
                                    mAlbumList.add(albumBean);
                                    if (mAlbumList.size()==0){
                                        upLoadAlbum.setText("保存");
                                    }else{
                                        upLoadAlbum.setText("上传照片");
                                    }
                                } else {
                                    if (mediaType.equals("video")) {

                                    }
                                }
                            }
                            // The grid is refreshed once, after all new entries are appended.
                            adapter.upDataAlbum(mAlbumList);
                        }
                    }
                    break;
                case RESULT_CAMERA:
                    break;
            }
        }
    }

    /**
     * 上传图片或者视频
     */
    private class UpdateTask extends MyLoadingAsyncTask<Object, String, ResultData> {
        /**
         * Selects the branch in doInBackground; a code that matches no case leaves the result
         * null.
         */
        private int task = -1;
        public UpdateTask(int task) {
            super(EditAlbumActivity.this);
            this.task = task;
        }

        public UpdateTask(int task, boolean progress) {
            super(EditAlbumActivity.this, progress);
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;
            switch (task) {
                case TASK_PUT_PICTURE_LIST:
                    // params[0] is the JSONArray of local file paths built in onClick.
                    JSONArray files = (JSONArray) params[0];
                    ArrayList<String> urlsArray=new ArrayList<>();
                    // Progress reads 0/n before the first upload and then i/n after file i
                    // succeeds, so three files show 0/3, 0/3, 1/3, 2/3.
                    publishProgress(String.format("正在上传...%s/%s", 0, files.length()));
                    for (int i = 0; i < files.length(); i++) {
                        try {
                            // Each file is uploaded on its own; data keeps the latest response,
                            // and onPostExecute checks that one.
                            data = FileUtils.uploadFile(APIUrls.URL_UPLOAD_FILES, new File((String) files.get(i)));
                            if (ResultManager.isOk(data)) {
                                // The response's data is a JSON string whose "ok" field holds the
                                // stored URL.
                                String mediaUrl = new JSONObject((String) data.getData()).getString("ok");
                                urlsArray.add(mediaUrl);
                                // After the last file succeeds, the earlier server URLs are
                                // appended behind the new ones and the merged list is returned;
                                // with old URL A and new files b and c, the result is [url-b,
                                // url-c, A].
                                if (files.length() - 1 == i) {
                                    //将以前传过 的照片或者视频，再重新加进来，组成完整的上传照片视频列表
                                    for (int j = 0; j < mAlbumList.size(); j++) {
                                        if (mAlbumList.get(j).getType().equals("UploadAlbum")){
                                            urlsArray.add(mAlbumList.get(j).getImageUrl());

                                        }
                                    }
                                    Intent intent=new Intent();
                                    intent.putExtra("mediaType", mediaType);
                                    intent.putStringArrayListExtra("imageList", urlsArray);
                                    Log.e(TAG, "doInBackground: "+mediaUrl );
                                    // The caller receives the result set here; on success
                                    // onPostExecute adds nothing more.
                                    setResult(Activity.RESULT_OK,intent);
                                    finish();
                                }
                            } else {
                                //一张上传失败就停止，不返回缺少照片的相册
                                break;
                            }
                            publishProgress(String.format("正在上传...%s/%s", i, files.length()));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // Any exception clears data, so onPostExecute shows the failure toast
                            // and no result is set.
                            data = null;
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            data = null;
                            break;
                        }
                    }
                    break;
            }
            return data;
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // The failure toast shows when the last response was not ok or an exception cleared
            // it; success needs no action, because the result was already set in the background.
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: "+resultData.getData().toString());
                switch (task) {
                    case TASK_PUT_PICTURE_LIST:
                        break;
                }
            } else {
                ToastUtils.showShort(getApplication(), "上传失败");
            }
        }

    }



}
