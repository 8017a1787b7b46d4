package com.veltera.im.activity.share;

import com.veltera.im.activity.BaseActivity;

/**
 * 转发: pick a chat to forward a message to (minimal version for the friends screens; the class
 * belongs to another issue). Intent target with "type" and Serializable "ChatMessage".
 */
public class ShareChatListAvtivity extends BaseActivity {
}
