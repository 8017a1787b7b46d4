package com.veltera.im.activity;

/**
 * The call screen that AVChatService opens for an incoming call invitation.
 */
public class VoiceChatGroupActivity extends BaseActivity {
    public static boolean isShowing = false;
}
