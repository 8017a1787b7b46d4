package com.veltera.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Skeleton: the chat screen belongs to another issue, whose full version replaces this one. Here
 * only startChat, which opens it.
 */
public class IMChatActivity extends Activity {

    public static void startChat(Context context, String master, String avator, String chatType,
                                 String chatFriend, String chatFriendNick, String chatFriendIcon) {
        context.startActivity(new Intent(context, IMChatActivity.class));
    }
}
