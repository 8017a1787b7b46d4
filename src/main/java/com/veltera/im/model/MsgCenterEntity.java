/*
 * Parses one page of message-center notices. Each element of the "messages" array becomes a
 * MessageEntity, appended in array order. The paging fields say whether there is a next page and
 * where it starts.
 */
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
        // getJSONArray throws JSONException when "messages" is absent or not an array, so the
        // whole parse fails instead of returning an empty page. getJSONObject does the same for a
        // non-object element.
        JSONArray array = json.getJSONArray("messages");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            MessageEntity message = new MessageEntity();
            message.id = item.optString("id");
            message.title = item.optString("title");
            message.info = item.optString("info");
            message.ctime = item.optString("ctime");
            message.status = item.optString("status");
            message.extStr = item.optString("extStr");
            message.otherId = item.optString("otherId");
            message.applayName = item.optString("applayName");
            msgCenter.messages.add(message);
        }
        // Missing paging keys do not throw: hasnext becomes false, so the page reads as the last
        // one.
        msgCenter.hasnext = json.optBoolean("hasnext");
        msgCenter.nextCursor = json.optString("nextCursor");
        return msgCenter;
    }
}
