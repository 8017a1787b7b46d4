package com.veltera.im.model;

import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.ImApplication;

/**
 * 缓存的数据 (only the group sections that ChatGroupNewActivity caches).
 */
public class AppData {

    public static GroupClassify getCreateGroup(String uid) {
        return (GroupClassify) MsgCache.get(ImApplication.getInstance()).getAsObject("create_group" + uid);
    }

    public static GroupClassify getJoinGroup(String uid) {
        return (GroupClassify) MsgCache.get(ImApplication.getInstance()).getAsObject("join_group" + uid);
    }
}
