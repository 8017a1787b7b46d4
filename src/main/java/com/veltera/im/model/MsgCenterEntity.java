package com.veltera.im.model;

import com.veltera.baseim.model.MessageEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心的一页通知 (notice/friendsNoticePager): messages 新的在前, hasnext / nextCursor 翻页
 */
public class MsgCenterEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<MessageEntity> messages = new ArrayList<>();
    public boolean hasnext;
    public String nextCursor;

    public static MsgCenterEntity getInstanceFromJson(JSONObject json) throws JSONException {
        MsgCenterEntity msgCenter = new MsgCenterEntity();
        JSONArray array = json.getJSONArray("messages");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            MessageEntity message = new MessageEntity();
            message.id = obj.optString("id");
            message.title = obj.optString("title");
            message.info = obj.optString("info");
            message.ctime = obj.optString("ctime");
            message.status = obj.optString("status");
            message.extStr = obj.optString("extStr");
            message.otherId = obj.optString("otherId");
            message.applayName = obj.optString("applayName");
            msgCenter.messages.add(message);
        }
        msgCenter.hasnext = json.optBoolean("hasnext");
        msgCenter.nextCursor = json.optString("nextCursor");
        return msgCenter;
    }
}
