/*
 * Runs a camera screen. The camera is opened in onResume and released in onPause, and the preview
 * starts once both the camera and the surface exist, whichever arrives second. A tap on the button
 * either takes a picture, whose callback writes the JPEG and returns, or starts a MediaRecorder on
 * the unlocked camera, which the next tap stops before returning the file.
 */
package com.veltera.im.madia;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照 / 录像: the camera preview with a shutter button. Extras: "videoFile", the directory the
 * file is written to, and "type" (0x101 = photo, 0x102 = video). A photo is saved as a JPEG there
 * and the screen returns RESULT_OK with "path" (the file) and "type" = "capture". In video mode the
 * button starts recording an MP4 there and a second tap stops it: "path" and "type" = "video".
 */
public class WXCameraActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = "WXCameraActivity";

    /**
     * camera, holder and recorder are shared by the lifecycle, surface and click callbacks; null
     * means not open, no surface, or not recording.
     */
    private Camera camera;
    private SurfaceHolder holder;
    private String saveDir;
    private MediaRecorder recorder;
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_camera);
        saveDir = getIntent().getStringExtra("videoFile");
        LogUtil.d(TAG, "onCreate: type " + getIntent().getIntExtra("type", 0x101));
        // Any type other than 0x102, including a missing extra, means photo mode.
        final boolean video = getIntent().getIntExtra("type", 0x101) == 0x102;
        ((SurfaceView) findViewById(R.id.surface_view)).getHolder().addCallback(this);
        if (video) {
            ((TextView) findViewById(R.id.capture)).setText("录像");
        }
        findViewById(R.id.capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: a live recorder means a recording to stop, and only without one
                // does a tap start recording or take a photo.
                if (video && recorder != null) {
                    stopRecord();
                } else if (video && camera != null) {
                    startRecord((TextView) v);
                } else if (camera != null) {
                    // The button is disabled so a second tap cannot call takePicture before the
                    // first picture arrives.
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
            // If the surface is not ready yet, surfaceCreated starts the preview instead.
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
        // The recorder is released before the camera it uses; a recording in progress is dropped
        // and no result is set.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            // Rotates the preview 90 degrees for a portrait screen.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startRecord(TextView button) {
        videoFile = new File(saveDir, "VID_" + System.currentTimeMillis() + ".mp4");
        videoFile.getParentFile().mkdirs();
        // The camera must be unlocked before MediaRecorder can use it. The setters then follow
        // MediaRecorder's required order: sources, output format, encoders, output file.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Marks the file with the same 90 degree rotation as the preview.
        recorder.setOrientationHint(90);
        recorder.setOutputFile(videoFile.getAbsolutePath());
        recorder.setPreviewDisplay(holder.getSurface());
        try {
            recorder.prepare();
            recorder.start();
            button.setText("停止");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showShort(getApplication(), "无法录像");
            finish();
        }
    }

    private void stopRecord() {
        // Stops and releases the recorder before returning, so recording has ended when the caller
        // gets the path.
        recorder.stop();
        recorder.release();
        recorder = null;
        finishWith(videoFile, "video");
    }

    private void finishWith(File file, String type) {
        Intent intent = new Intent();
        intent.putExtra("path", file.getAbsolutePath());
        intent.putExtra("type", type);
        setResult(RESULT_OK, intent);
        finish();
    }

    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
            // Called with the JPEG bytes after takePicture; the file name uses the current time in
            // milliseconds.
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
            finishWith(file, "capture");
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
        // With holder null, a later onResume waits for surfaceCreated to start the preview.
        holder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
