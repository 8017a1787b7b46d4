package com.veltera.im.activity.share;

import com.veltera.im.activity.BaseActivity;

/**
 * Minimal version so the screens of issue 4 compile (issue 10 owns it and replaces this): an Intent target.
 */
public class ShareChatListAvtivity extends BaseActivity {
}
