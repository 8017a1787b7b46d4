package com.veltera.im.activity.share;

import com.veltera.im.activity.BaseActivity;

/**
 * 我的群聊 (minimal version for the friends screens; the groups issue owns this class). Intent
 * target with Bundle "type".
 */
public class GroupListActivity extends BaseActivity {
}
