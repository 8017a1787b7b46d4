package com.veltera.im.activity.share;

import android.content.Intent;
import android.os.Bundle;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.activity.BaseActivity;
import com.veltera.im.activity.CreateGroupActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 转发 (extras type "type_zhuanfa", Serializable ChatMessage): the friends are chosen in
 * CreateGroupActivity, then the message is sent to each of them as my own.
 */
public class ShareChatListAvtivity extends BaseActivity {

    private static final int RESULT_CHOOSE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActivity(this);
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, CreateGroupActivity.class);
            intent.putExtras(getIntent());
            startActivityForResult(intent, RESULT_CHOOSE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_CHOOSE && resultCode == RESULT_OK) {
            ArrayList list = data.getExtras().getParcelableArrayList("userList");
            ChatMessage msg = (ChatMessage) data.getExtras().getSerializable("ChatMessage");
            for (UserInfo user : (List<UserInfo>) list.get(0)) {
                forward(msg, user);
            }
            ToastUtils.showShort(getApplication(), "转发成功");
        }
        finish();
    }

    private void forward(ChatMessage msg, UserInfo user) {
        ChatMessage cm = new ChatMessage();
        cm.setMaster(getUserInfo().getId());
        cm.setFromuser(getUserInfo().getId());
        cm.setFromusernick(getUserInfo().getName());
        cm.setTouser(user.getId());
        cm.setTousernick(user.getName());
        cm.setAvatar(user.getIcon());
        cm.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        cm.setClientId(CommonUtil.getStringToDate(cm.getTime()));
        cm.setType("friend");
        cm.setContentType(msg.getContentType());
        cm.setContent(msg.getContent());
        cm.setUrl(msg.getUrl());
        cm.setThumbnailUrl(msg.getThumbnailUrl());
        cm.setExtra(msg.getExtra());
        cm.setUsername(getUserInfo().getId());
        cm.setNickname(getUserInfo().getName());
        cm.setUserIcon(getUserInfo().getIcon());
        cm.setMsgState("read");
        cm.setProgress("true");
        IMChatManager.getInstance(getApplication()).SaveChatMessage(cm);
        IMChatManager.getInstance(getApplication()).sendNoticeBroadcast(cm);
    }
}
