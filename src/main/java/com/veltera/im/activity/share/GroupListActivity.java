package com.veltera.im.activity.share;

import com.veltera.im.activity.BaseActivity;

/**
 * Minimal version so the screens of issue 4 compile (issue 7 owns it and replaces this): an Intent target (Bundle "type").
 */
public class GroupListActivity extends BaseActivity {
}
