package com.veltera.im.model;

import com.veltera.baseim.utils.MsgCache;

/**
 * 缓存的群分组 (minimal version for the friends screens; the groups issue owns this class)
 */
public class AppData {

    public static GroupClassify getCreateGroup(String uid) {
        return (GroupClassify) MsgCache.get().getAsObject("create_group" + uid);
    }

    public static GroupClassify getJoinGroup(String uid) {
        return (GroupClassify) MsgCache.get().getAsObject("join_group" + uid);
    }
}
