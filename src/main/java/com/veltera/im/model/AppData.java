package com.veltera.im.model;

import com.veltera.baseim.utils.MsgCache;

/**
 * 缓存的首页和群分类数据 (MsgCache)
 */
public class AppData {

    /**
     * @return the home data HomeFragment cached as "AppData_group", or null
     */
    public static HomeEntity getAppData() {
        return (HomeEntity) MsgCache.get().getAsObject("AppData_group");
    }

    public static GroupClassify getCreateGroup(String uid) {
        return (GroupClassify) MsgCache.get().getAsObject("create_group" + uid);
    }

    public static GroupClassify getJoinGroup(String uid) {
        return (GroupClassify) MsgCache.get().getAsObject("join_group" + uid);
    }
}
