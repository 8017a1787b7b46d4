/*
 * Lets the user crop an image at a fixed aspect ratio and returns the result to the caller. The
 * path in the "filePath" extra is checked and decoded on a worker thread and then shown in the
 * crop view. Confirm saves the cropped bitmap and returns the new file's path as "clipPicture",
 * along with the "side" extra it was given. Cancel, or launching with no extras, finishes without
 * setting a result.
 */
package com.veltera.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.R;
import com.veltera.im.image.Utils;
import com.veltera.im.utils.FileUtils;
import com.veltera.im.utils.GlideLoader;

public class ClipPictureActivity extends BaseActivity {

    private static final String TAG = "ClipPictureActivity";

    private TextView confirm;
    private TextView cancel;
    private CropImageView cropImageView;
    private String filePath;
    private View bottomView;
    private String sideType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_picture);
        cropImageView = findViewById(R.id.cropImageView);
        confirm = findViewById(R.id.confirm);
        cancel = findViewById(R.id.cancel);
        bottomView = findViewById(R.id.bottomView);
        cropImageView.setFixedAspectRatio(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) { // 有参数的情况下
            filePath = bundle.getString("filePath");
            // Opaque tag supplied by the caller and returned unchanged, so the caller can tell
            // which image slot the crop belongs to.
            sideType = bundle.getString("side");
            Log.d(TAG, "onCreate: filePath " + filePath);
            // Decoding can be slow, so it runs off the main thread; the view updates inside
            // loadPic are posted back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadPic(filePath);
                }
            }).start();
        } else { // 无参数
            finish();
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the current crop selection and overwrites filePath with the path of the
                // newly saved file, so the result carries the cropped copy, not the source.
                Bitmap  croppedImage = cropImageView.getCroppedImage();
                filePath = FileUtils.saveBitmap(croppedImage, 300, 300, 100);
                final Intent intent = new Intent();
                intent.putExtra("clipPicture", filePath);
                intent.putExtra("side", sideType);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs on the worker thread. An image that fails Utils.getEffective shows a toast and loads
     * nothing, and a blank path is skipped silently. Otherwise the blocking Glide load happens
     * here, and the bitmap and the bottom bar are shown through cropImageView.post.
     */
    private void loadPic(String picPath) {
        Log.d(TAG, "loadPic: picPath " + picPath);
        if (!Utils.getEffective(picPath)) {
            ToastUtils.showShort(getApplication(), "图片已损坏");
            return;
        }
        if (!CommonUtil.isBlank(picPath)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                }
            });
            final Bitmap loadBitmap = GlideLoader.load(getApplication(), picPath);
            // If decoding returns null, the bottom bar stays hidden and the crop view stays empty.
            if (loadBitmap != null) {
                cropImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        cropImageView.setImageBitmap(loadBitmap);
                        bottomView.setVisibility(View.VISIBLE);
                    }
                });
            }
            hideLoadingDialog();
        }
    }
}
