/*
 * Runs the startup sequence: it checks runtime permissions, unpacks the bundled emotions archive
 * on the first launch, asks the server whether a newer app version exists, and then opens
 * UserLoginActivity. Every successful path ends in openActivity. Until the "once_opened"
 * preference is set, openActivity runs the first-launch install; after that, it waits one second
 * and moves on to login. Because SplashTask is started only from installZipFromAssets, the version
 * check runs only on the launch that sets that flag. Denied permissions lead to the app settings
 * prompt, and onResume checks storage access again when the user comes back.
 */
package com.veltera.im.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.PermissionUtils;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.ImApplication;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.image.AsyncTask;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements PermissionUtils.OnClickListener {

    private static final String TAG = "SplashActivity";
    private static final int REQUEST_INIT_CODE = 100;
    private PermissionUtils permissionUtils;
    /**
     * Set only when the user confirms the permission prompt. onResume then re-checks access
     * instead of doing nothing.
     */
    private boolean appDetails = false;
    /**
     * Counts back-key presses; a timer resets it to zero three seconds after the first press.
     */
    private int keyBackClickCount;
    /**
     * Activity-private preferences holding the "once_opened" flag, which separates the first
     * launch from later ones.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);


        permissionUtils = new PermissionUtils();

        permissionUtils.setOnClickListener(this);

        sp = this.getPreferences(MODE_PRIVATE);

        // On Android 6.0 and later, a missing permission triggers a request and returns false, and
        // onRequestPermissionsResult continues from there; otherwise startup proceeds at once.
        if (checkPermissionsAll(PermissionUtils.INIT, REQUEST_INIT_CODE)) {

            openActivity();

        }

    }


    /**
     * When skippable is false, the close control is hidden and the dialog is not cancelable, so
     * the user can only open the download link.
     */
    public void updateVersionDialog(final String url, String name, String info, final boolean skippable) {

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        // The dialog is shown before its window content is replaced, so the custom layout is not
        // overwritten when AlertDialog builds its own content on show.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.view_update_version_dialog);
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.transparent));
        TextView tv_name = (TextView) window.findViewById(R.id.name);
        TextView tv_info = (TextView) window.findViewById(R.id.info);
        TextView tv_update = (TextView) window.findViewById(R.id.update);
        View back = window.findViewById(R.id.back);
        tv_name.setText("新版本 " + name);
        tv_info.setText("" + info);

        if (!skippable) {
            back.setVisibility(View.GONE);
        }
        // The update button only opens url in another app with ACTION_VIEW; it leaves this dialog
        // open.
        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (skippable) {
                    openActivity();
                } else {
                    finish();
                }
            }
        });


    }


    private void installZipFromAssets() {
        try {

            // Archive contents go to the app's external files directory.
            File filePath = this.getExternalFilesDir(null);
            Log.d(TAG, "run: filePath " + filePath);
            unEmotionZip(getApplication(), "emotions.zip", filePath.getAbsolutePath());
            // The flag is written only after extraction returns without an exception. If
            // extraction throws, the flag stays unset, no update check is started, and the next
            // launch tries the install again.
            sp.edit().putBoolean("once_opened", true).apply();
            // The update check started here is how this path reaches openActivity again. Its
            // result either shows the update dialog or calls openActivity, which now sees the flag
            // and proceeds to login.
            new SplashTask(SplashTask.TASK_CHECK_UPDATE).execute();

        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "run: e " + e.getMessage());
        }
    }

    /**
     * @param pathName 解压后路径
     * @return 是否解压成功
     * @throws IOException
     */
    public boolean unEmotionZip(Context context, String zipFileString, String pathName) throws IOException {
        // 创建解压目标目录

        File file = new File(pathName);
        // 如果目标目录不存在，则创建
        if (!file.exists()) {

            file.mkdirs();

        }
        // 打开压缩文件

        InputStream inputStream = context.getAssets().open(zipFileString);
        // Entries are read in archive order and written beneath pathName under their stored names.
        // Directories are made with mkdir, one level at a time, so a nested file needs its parent
        // directory entry to appear earlier in the archive.
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);


        // 读取一个进入点

        ZipEntry zipEntry = zipInputStream.getNextEntry();

        // 使用1Mbuffer

        byte[] buffer = new byte[1024 * 1024];
        // 解压时字节计数
        int count = 0;
        // 如果进入点为空说明已经遍历完所有压缩包中文件和目录

        while (zipEntry != null) {

            if (!zipEntry.isDirectory()) {

                // 如果是文件
                file = new File(pathName + File.separator + zipEntry.getName());
                file.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // read returns only the bytes of the current entry and -1 at its end, so this
                // inner loop copies exactly one file through the 1 MiB buffer.
                while ((count = zipInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, count);
                }
                fileOutputStream.close();

            } else {// 如果是目录

                file = new File(pathName + File.separator + zipEntry.getName());
                // 创建一个目录

                file.mkdir();

            }
            // 定位到下一个文件入口
            zipEntry = zipInputStream.getNextEntry();

        }
        zipInputStream.close();
        // Returns true whenever it finishes; any I/O failure is thrown to the caller instead of
        // returning false.
        return true;
    }

    /**
     * @param pathName 解压后路径
     * @return 是否解压成功
     * @throws IOException
     */
    public boolean unWidgetZip(Context context, String zipFileString, String pathName) throws IOException {

        // 创建解压目标目录

        File file = new File(pathName);
        // 如果目标目录不存在，则创建

        if (!file.exists()) {

            file.mkdirs();

        }
        // 打开压缩文件

        InputStream inputStream = context.getAssets().open(zipFileString);
        // Follows the same steps as unEmotionZip: it creates the target folder, then writes each
        // entry of the asset archive beneath it.
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);


        // 读取一个进入点

        ZipEntry zipEntry = zipInputStream.getNextEntry();

        // 使用1Mbuffer

        byte[] buffer = new byte[1024 * 1024];
        // 解压时字节计数

        int count = 0;
        // 如果进入点为空说明已经遍历完所有压缩包中文件和目录

        while (zipEntry != null) {

            if (!zipEntry.isDirectory()) {

                // 如果是文件
                file = new File(pathName + File.separator + zipEntry.getName());
                file.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                while ((count = zipInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, count);
                }
                fileOutputStream.close();

            } else {// 如果是目录

                file = new File(pathName + File.separator + zipEntry.getName());
                // 创建一个目录

                file.mkdir();

            }
            // 定位到下一个文件入口
            zipEntry = zipInputStream.getNextEntry();

        }
        zipInputStream.close();

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: " + requestCode);
        if (requestCode == REQUEST_INIT_CODE) {

            // Starting from length > 0 makes an empty result, as when the request is interrupted,
            // count as not granted.
            boolean isAllGranted = grantResults.length > 0;
            // 判断是否所有的权限都已经授予了
            for (int index = 0; index < grantResults.length; index++) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {

                openActivity();

            } else {

                // Any denied permission leads to the settings prompt. This activity is the
                // registered PermissionUtils listener, and its confirm and cancel callbacks are
                // handled below.
                PermissionUtils.openAppDetails(this, "储存");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // After a return from the settings screen, only storage access is checked. If it is still
        // missing, the splash closes; if it is granted, startup continues.
        if (appDetails) {
            Log.d(TAG, "onResume: true");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 判断权限有没有被授予
                boolean isAllGranted = PermissionUtils.checkPermissionStorage(this, PermissionUtils.STORAGE);
                if (!isAllGranted) {
                    finish();
                } else {
                    openActivity();
                }
            }
        } else {
            Log.d(TAG, "onResume: false");
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onConfirmClicked() {
        Log.d(TAG, "onConfirmClicked: ");
        // Marks that the user went to the app settings, so the next onResume decides whether to
        // continue or finish.
        appDetails = true;

    }

    @Override
    public void onCancelClicked() {
        Log.d(TAG, "onCancelClicked: ");
        finish();
    }


    public void openActivity() {

        Log.d(TAG, "openActivity: ");
        // The first launch takes the install path and returns; navigation happens only after the
        // flag is set.
        if (!sp.getBoolean("once_opened", false)) {
            installZipFromAssets();
            return;
        }

        // The Handler is created on the main thread, so the delayed start of UserLoginActivity
        // runs there after 1000 ms and then closes the splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                SplashActivity.this.startActivity(new Intent(SplashActivity.this, UserLoginActivity.class));
                SplashActivity.this.finish();
            }
        }, 1000);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 捕获back键，拦截用户的返回键,并提示用户
            case KeyEvent.KEYCODE_BACK:
                // Post-increment: the first press sees 0 and shows the exit hint, and the second
                // sees 1 and finishes. Returning true means the default back handling never runs
                // for this key.
                switch (keyBackClickCount++) {

                    case 0:
                        ToastUtils.showShort(getApplication(), "再按一次退出");
                        Timer timer = new Timer();
                        // The reset runs on the Timer's own thread three seconds later, so a
                        // second press after that shows the hint again instead of exiting.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // 超时后重置返回键计数
                                SplashActivity.this.keyBackClickCount = 0;
                            }
                        }, 3000);
                        break;

                    case 1:
                        finish();
                        break;

                    default:
                        break;
                }
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Runs the version check off the main thread and hands the result back to the UI thread; task
     * selects the request, and TASK_CHECK_UPDATE is the only case.
     */
    private class SplashTask extends AsyncTask<Void, Void, ResultData> {


        public final static int TASK_CHECK_UPDATE = 100;
        private int task = -1;


        public SplashTask(int task) {
            this.task = task;
        }


        @Override
        protected ResultData doInBackground(Void... voids) {
            ResultData result = null;
            switch (task) {
                case TASK_CHECK_UPDATE:

                    HashMap<String, String> param = new HashMap<>();
                    // Sends the installed version, read from the application metadata, together
                    // with type 1.
                    param.put("versionNumber", ImApplication.getInstance().getMetaData("version"));
                    param.put("type", "1");
                    result = APIHttp.post(APIUrls.URL_POST_NEW_VERSION, param);
                    break;


            }
            return result;
        }


        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);

            // A failed request skips the dialog and continues startup in the else branch.
            if (ResultManager.isOk(resultData)) {
                switch (task) {
                    case TASK_CHECK_UPDATE:

                        try {
                            JSONObject output = new JSONObject((String) resultData.getData());

                            boolean success = output.optBoolean("success");

                            if (success) {

                                JSONObject versionInfo = output.optJSONObject("data");
                                // A "must" value of 1 marks a forced update. Any other value,
                                // including a missing field read as 0, makes the update optional.
                                int is_forced = versionInfo.optInt("must");
                                String url = versionInfo.optString("url");
                                String info = versionInfo.optString("info");
                                String new_v = versionInfo.optString("versionNumber");
                                String old_v = ImApplication.getInstance().getMetaData("version");
                                Log.d(TAG, "onPostExecute: obj " + versionInfo);
                                // 比较新版本号
                                boolean isHigher = CommonUtil.isHigherVersion(new_v, old_v);
                                // When the server version is not higher, or success is false,
                                // startup goes straight on.
                                if (isHigher) {

                                    if (is_forced == 1) {
                                        // 强制更新
                                        updateVersionDialog(url, new_v, info, false);

                                    } else {
                                        // 非强制更新
                                        updateVersionDialog(url, new_v, info, true);
                                    }

                                } else {

                                    openActivity();
                                }


                            } else {

                                openActivity();
                            }



                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }
            } else {

                switch (task) {
                    case TASK_CHECK_UPDATE:
                        openActivity();
                        break;
                }
            }
        }
    }

    /**
     * 判断是否具备所有权限
     */
    public boolean checkPermissionsAll(String type, int requestCode) {
        // Below Android 6.0, permissions are granted at install time, so the method returns true
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 判断权限有没有被授予
            boolean isAllGranted = PermissionUtils.checkPermissionAllGranted(this, type);
            if (!isAllGranted) {
                // 如果所需的权限都没有被授予的话，就申请权限
                PermissionUtils.requestPermissions(this, type, requestCode);
                return false;
            }
        }
        return true;
    }


}
