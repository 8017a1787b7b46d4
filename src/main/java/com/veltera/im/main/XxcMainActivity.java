package com.veltera.im.main;

import android.app.TabActivity;
import android.content.Intent;

/**
 * The main screen: the tab host of the app's four tab activities.
 *
 * Skeleton (HTML5 tabs' issue): only what the two HTML5 tabs call - the tab bar switch and the
 * listener that gets the media results they start through this host. The main screen's issue
 * writes the full class.
 */
public class XxcMainActivity extends TabActivity {

    private static OnCropAndUpLoadListener onCropAndUpLoadListener;

    public static void setTabBarHidden(boolean hidden) {
    }

    public static void setOnCropAndUpLoadListener(OnCropAndUpLoadListener listener) {
        onCropAndUpLoadListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || onCropAndUpLoadListener == null) {
            return;
        }
        if (requestCode == 200) {
            onCropAndUpLoadListener.onGallery(data);
        } else if (requestCode == 300) {
            onCropAndUpLoadListener.onCamear(data);
        } else if (requestCode == 400) {
            onCropAndUpLoadListener.onCrop(data);
        }
    }

    public interface OnCropAndUpLoadListener {
        void onGallery(Intent data);

        void onCamear(Intent data);

        void onCrop(Intent data);
    }
}
