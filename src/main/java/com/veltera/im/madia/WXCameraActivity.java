package com.veltera.im.madia;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照: the camera preview with a shutter button. Extras: "videoFile", the directory the photo is
 * written to, and "type" (0x101 = photo only, the one mode the app uses). The photo is saved as a
 * JPEG there and the screen returns RESULT_OK with "path" (the file) and "type" = "capture".
 */
public class WXCameraActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = "WXCameraActivity";

    private Camera camera;
    private SurfaceHolder holder;
    private String saveDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_camera);
        saveDir = getIntent().getStringExtra("videoFile");
        LogUtil.d(TAG, "onCreate: type " + getIntent().getIntExtra("type", 0x101));
        ((SurfaceView) findViewById(R.id.surface_view)).getHolder().addCallback(this);
        findViewById(R.id.capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) {
                    v.setEnabled(false);
                    camera.takePicture(null, null, pictureCallback);
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            if (holder != null) {
                startPreview();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ToastUtils.showShort(getApplication(), "无法打开相机");
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
            File file = new File(saveDir, "IMG_" + System.currentTimeMillis() + ".jpg");
            try {
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                out.write(data);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.showShort(getApplication(), "保存照片失败");
                finish();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("path", file.getAbsolutePath());
            intent.putExtra("type", "capture");
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
