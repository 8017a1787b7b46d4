/*
 * Lazily builds one shared holder of two local friend-setting stores over thread.db. The blacklist
 * store is handed out as is, and the shield store is used only to answer whether the signed-in
 * user has muted a conversation.
 */
package com.veltera.baseim.manager;

import com.veltera.baseim.BaseApplication;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.screen.ShieldDaoImpl;
import com.veltera.baseim.screen.ThreadDaoImpl;
import com.veltera.baseim.screen.UserDao;

/**
 * 本地好友设置库: 黑名单, 消息免打扰
 */
public class DBManager {
    private static DBManager instance;

    private UserDao blacklist;
    private UserDao shield;

    private DBManager() {
        blacklist = new ThreadDaoImpl(BaseApplication.getInstance(), "blacklist");
        shield = new ShieldDaoImpl(BaseApplication.getInstance());
    }

    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    public UserDao getBlacklist() {
        return blacklist;
    }

    /**
     * 当前用户是否屏蔽了该会话 (cm.fromuser 为会话对方)
     */
    public boolean shielQueryThreadAll(ChatMessage cm) {
        // Any matching (my_id, friend_id) row counts, so duplicate rows from repeated inserts
        // still give true; an empty id from a missing user simply matches nothing.
        return shield.queryThread(BaseApplication.getUserInfo().getId(), cm.getFromuser()).size() > 0;
    }
}
