/*
 * Query, add and remove (my_id, friend_id) rows of one friend-setting table.
 */
package com.veltera.baseim.screen;

import java.util.List;

public interface UserDao {

    List<User> queryThread(String myId, String friendId);

    void insertThread(User user);

    void deleteThread(String myId, String friendId);
}
