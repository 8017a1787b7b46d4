package com.veltera.im.activity;

/**
 * The call screen that AVChatService opens for an incoming call invitation (see VoiceChatViewActivity).
 */
public class VideoChatGroupActivity extends VoiceChatViewActivity {
    public static boolean isShowing = false;

    @Override
    protected void setShowing(boolean showing) {
        isShowing = showing;
    }

    @Override
    protected String callText() {
        return "邀请你加入群视频通话";
    }
}
