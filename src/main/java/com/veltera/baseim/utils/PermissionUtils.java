/*
 * Runtime permission helpers keyed by a group name. getPermissions turns the name into its
 * permission array, the check methods test each entry with ContextCompat, and requestPermissions
 * asks for the whole array at once. When the user refuses, openAppDetails shows a dialog pointing
 * to the app's settings page and reports the choice through a listener kept in a static field, so
 * the listener must be set before a button is tapped.
 */
package com.veltera.baseim.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限: groups named by a String key, each requested as its whole array (so grantResults
 * follow the array's order).
 */
public class PermissionUtils {

    public static final String INIT = "init";
    public static final String STORAGE = "storage";
    public static final String CAMERA = "camera";
    public static final String LOCATION = "location";

    public static final String[] storage = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] camera = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] location = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /** 启动时申请: 储存 */
    public static final String[] init = storage;

    /** openAppDetails 是静态的, 所以回调也保存在静态字段里 */
    private static OnClickListener onClickListener;

    public interface OnClickListener {
        void onConfirmClicked();

        void onCancelClicked();
    }

    /**
     * This instance method writes the static field, so the last listener set on any instance is
     * the one every later dialog calls.
     */
    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    /**
     * Any name that matches none of init, camera and location, null included, falls back to
     * storage; e.g. "storage" or "foo" both give READ and WRITE_EXTERNAL_STORAGE.
     */
    private static String[] getPermissions(String type) {
        if (INIT.equals(type)) {
            return init;
        } else if (CAMERA.equals(type)) {
            return camera;
        } else if (LOCATION.equals(type)) {
            return location;
        }
        return storage;
    }

    /**
     * Stops at the first permission not granted; an empty array would count as all granted.
     */
    private static boolean isAllGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the same result as checkPermissionAllGranted and checkPermissionStorage: true only
     * when every permission of the group is granted.
     */
    public static boolean checkPermissionGranted(Activity activity, String type) {
        return isAllGranted(activity, getPermissions(type));
    }

    /**
     * 该组权限是否全部授予
     */
    public static boolean checkPermissionAllGranted(Activity activity, String type) {
        return isAllGranted(activity, getPermissions(type));
    }

    /**
     * 储存权限是否授予
     */
    public static boolean checkPermissionStorage(Activity activity, String type) {
        // Checks whichever group type names, not storage alone; an unknown type still resolves to
        // storage.
        return isAllGranted(activity, getPermissions(type));
    }

    public static void requestPermissions(Activity activity, String type, int requestCode) {
        // The result arrives in the activity's onRequestPermissionsResult under requestCode, with
        // grantResults in the group array's order.
        ActivityCompat.requestPermissions(activity, getPermissions(type), requestCode);
    }

    /**
     * 权限被拒: 提示到应用设置里手动授予. 确定打开应用详情页并回调 onConfirmClicked, 取消回调 onCancelClicked.
     */
    public static void openAppDetails(final Activity activity, String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("应用需要访问" + name + "权限，请到 “应用信息 -> 权限” 中授予！");
        // Back and outside taps can't dismiss it, so the user has to pick one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: URI selects this app's details page in system settings.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                if (onClickListener != null) {
                    onClickListener.onConfirmClicked();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onClickListener != null) {
                    onClickListener.onCancelClicked();
                }
            }
        });
        builder.show();
    }
}
