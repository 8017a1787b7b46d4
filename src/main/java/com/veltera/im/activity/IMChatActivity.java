package com.veltera.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Minimal version (issue 10 owns the chat screen): only the start with its extras, which the
 * screens of issue 4 call.
 */
public class IMChatActivity extends BaseActivity {

    public static void startChat(Activity context, String master, String avator, String chat_type, String chat_friend, String chat_friendNick, String chat_friendicon) {
        Bundle bundle = new Bundle();
        bundle.putString("master", master);
        bundle.putString("avator", avator);
        bundle.putString("chat_type", chat_type);
        bundle.putString("chat_friend", chat_friend);
        bundle.putString("chat_friendNick", chat_friendNick);
        bundle.putString("chat_friendicon", chat_friendicon);
        Intent intent = new Intent(context, IMChatActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
