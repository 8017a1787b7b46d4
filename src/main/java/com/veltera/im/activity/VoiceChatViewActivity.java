package com.veltera.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.im.R;
import com.veltera.im.utils.GlideLoader;

/**
 * 来电界面 (AVChatService 收到邀请时打开): 显示谁在呼叫, 挂断即关闭;
 * 对方挂断时 AVChatService 发出本地广播 "action_close" (joinChannel 相同) 也关闭.
 * extras: friend (呼叫方账号), friendNick, friendicon, joinChannel, type; 群通话另有 userList (语音还有 cgid)
 */
public class VoiceChatViewActivity extends BaseActivity {
    public static boolean isShowing = false;

    private String joinChannel;
    private BroadcastReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_call);
        setShowing(true);
        Bundle bundle = getIntent().getExtras();
        String friendNick = bundle.getString("friendNick");
        joinChannel = bundle.getString("joinChannel");
        ((TextView) findViewById(R.id.call_name)).setText(CommonUtil.isBlank(friendNick) ? bundle.getString("friend") : friendNick);
        ((TextView) findViewById(R.id.call_type)).setText(callText());
        GlideLoader.LoderAvatar(this, bundle.getString("friendicon"), (ImageView) findViewById(R.id.call_icon));
        findViewById(R.id.call_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (String.valueOf(joinChannel).equals(intent.getStringExtra("joinChannel"))) {
                    finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("action_close"));
    }

    /**
     * 每个来电界面有自己的 isShowing
     */
    protected void setShowing(boolean showing) {
        isShowing = showing;
    }

    protected String callText() {
        return "邀请你语音通话";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setShowing(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }
}
