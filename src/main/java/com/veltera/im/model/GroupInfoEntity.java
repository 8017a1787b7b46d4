package com.veltera.im.model;

import com.veltera.baseim.model.UserInfo;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Minimal version so the screens of issue 4 compile (issue 7 owns it and replaces this): a group.
 */
public class GroupInfoEntity implements Serializable {
    public String cgid = "";
    public String uid = "";
    public String name = "";
    public String icon = "";
    public List<UserInfo> userInfos = new ArrayList<>();

    public static GroupInfoEntity getInstanceFromJson(JSONObject json) {
        GroupInfoEntity entity = new GroupInfoEntity();
        entity.cgid = json.optString("cgid");
        entity.uid = json.optString("uid");
        entity.name = json.optString("name");
        entity.icon = json.optString("icon");
        return entity;
    }

    public static GroupInfoEntity getInstanceFromJsonInfn(JSONObject json) {
        return getInstanceFromJson(json);
    }
}
