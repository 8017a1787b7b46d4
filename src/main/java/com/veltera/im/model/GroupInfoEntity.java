package com.veltera.im.model;

import com.veltera.baseim.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群信息: the server's group object (cgid, name, icon, owner uid, announcement, join approval and the members in userInfos).
 */
public class GroupInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public String cgid = "";
    public String name = "";
    public String icon = "";
    /** 群主id */
    public String uid = "";
    /** 群公告 */
    public String notify = "";
    /** 入群验证: "0" 关闭, 其他为开启 */
    public String check = "0";
    /** 群成员, never null */
    public List<UserInfo> userInfos = new ArrayList<>();

    /**
     * One element of the "data" array of chat/myJoinChatGroup and chat/getChatGroupList.
     */
    public static GroupInfoEntity getInstanceFromJson(JSONObject json) {
        GroupInfoEntity group = new GroupInfoEntity();
        group.cgid = json.optString("cgid");
        group.name = json.optString("name");
        group.icon = json.optString("icon");
        group.uid = json.optString("uid");
        group.notify = json.optString("notify");
        group.check = json.optString("check", "0");
        JSONArray users = json.optJSONArray("userInfos");
        if (users != null) {
            for (int i = 0; i < users.length(); i++) {
                group.userInfos.add(UserInfo.getInstanceFromJson(users.optJSONObject(i)));
            }
        }
        return group;
    }

    /**
     * The "data" object of chat/loadChatGroupInfo; it carries the same keys as a list element.
     */
    public static GroupInfoEntity getInstanceFromJsonInfn(JSONObject data) {
        return getInstanceFromJson(data);
    }
}
