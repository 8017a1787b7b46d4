package com.veltera.im.model;

import com.veltera.baseim.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群信息 (minimal version for the friends screens; the groups issue owns this class)
 */
public class GroupInfoEntity implements Serializable {
    public String cgid;
    public String name;
    public String icon;
    public String uid;
    public List<UserInfo> userInfos = new ArrayList<>();

    public static GroupInfoEntity getInstanceFromJson(JSONObject json) {
        GroupInfoEntity group = new GroupInfoEntity();
        group.cgid = json.optString("cgid");
        group.name = json.optString("name");
        group.icon = json.optString("icon");
        group.uid = json.optString("uid");
        return group;
    }

    /**
     * chat/loadChatGroupInfo 的 data, 含成员 userInfos
     */
    public static GroupInfoEntity getInstanceFromJsonInfn(JSONObject json) {
        GroupInfoEntity group = getInstanceFromJson(json);
        JSONArray array = json.optJSONArray("userInfos");
        for (int i = 0; array != null && i < array.length(); i++) {
            group.userInfos.add(UserInfo.getInstanceFromJson(array.optJSONObject(i)));
        }
        return group;
    }
}
