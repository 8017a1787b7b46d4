package com.veltera.im.madia;

import android.app.Activity;

/**
 * Skeleton: the camera screen belongs to another issue, whose full version replaces this one.
 * Here it is only the screen that the HTML5 tabs open for a photo (extras "videoFile", "type").
 */
public class WXCameraActivity extends Activity {
}
