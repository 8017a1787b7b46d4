package com.veltera.im.madia;

import com.veltera.im.activity.BaseActivity;

/**
 * Minimal version so the screens of issue 4 compile (issue 8 owns it and replaces this): the camera screen, an Intent target.
 */
public class WXCameraActivity extends BaseActivity {
}
