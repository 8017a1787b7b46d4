package com.veltera.im.model;

import com.veltera.baseim.model.MessageEntity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Minimal version so the screens of issue 4 compile (issue 6 owns it and replaces this): a page of friend notices.
 */
public class MsgCenterEntity {
    public List<MessageEntity> messages = new ArrayList<>();
    public boolean hasnext;
    public String nextCursor = "";

    public static MsgCenterEntity getInstanceFromJson(JSONObject json) {
        return new MsgCenterEntity();
    }
}
