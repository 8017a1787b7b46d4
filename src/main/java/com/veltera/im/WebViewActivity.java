package com.veltera.im;

import com.veltera.im.activity.BaseActivity;

/**
 * Minimal version (issue 5 owns it): an Intent target with the Bundle String "address".
 */
public class WebViewActivity extends BaseActivity {
}
