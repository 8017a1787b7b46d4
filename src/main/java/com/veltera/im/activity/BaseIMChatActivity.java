package com.veltera.im.activity;

import android.view.View;

/**
 * 聊天界面基类: imageGallery 由 BaseIMChatActivity_ViewBinding 从布局中绑定
 */
public abstract class BaseIMChatActivity extends BaseActivity {

    View imageGallery;
}
