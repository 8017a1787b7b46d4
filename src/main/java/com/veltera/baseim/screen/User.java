/*
 * Immutable pair of owner id and friend id, one row of a thread.db friend-setting table.
 */
package com.veltera.baseim.screen;

/**
 * 好友设置表的一行: 自己id + 好友id
 */
public class User {
    private String myId;
    private String friendId;

    public User(String myId, String friendId) {
        this.myId = myId;
        this.friendId = friendId;
    }

    public String getMyId() {
        return myId;
    }

    public String getFriendId() {
        return friendId;
    }
}
