/*
 * Stores per-friend on/off settings as (my_id, friend_id) rows in one of four tables of thread.db,
 * the table chosen by the name given to the constructor. A setting counts as on when at least one
 * row exists for the pair. All instances share one static SQLiteOpenHelper, so every subclass and
 * table uses the same database.
 */
package com.veltera.baseim.screen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友设置表 (my_id, friend_id): screen 截屏通知, destroy 阅后即焚, shield 消息免打扰, blacklist 黑名单
 */
public class ThreadDaoImpl implements UserDao {
    /**
     * Created once, from the application context of the first constructor call, under the class
     * lock so that concurrent constructors cannot create two helpers.
     */
    private static DBHelper helper;

    /**
     * Must name one of DBHelper.TABLES, since no other table is ever created.
     */
    private String table;

    public ThreadDaoImpl(Context context, String table) {
        synchronized (ThreadDaoImpl.class) {
            if (helper == null) {
                helper = new DBHelper(context.getApplicationContext());
            }
        }
        this.table = table;
    }

    @Override
    public List<User> queryThread(String myId, String friendId) {
        // Returns every matching row, or an empty list when the setting is off.
        List<User> users = new ArrayList<>();
        Cursor cur = helper.getReadableDatabase().query(table, new String[]{"my_id", "friend_id"},
                "my_id=? AND friend_id=?", new String[]{myId, friendId}, null, null, null);
        while (cur.moveToNext()) {
            users.add(new User(cur.getString(0), cur.getString(1)));
        }
        cur.close();
        return users;
    }

    @Override
    public void insertThread(User user) {
        // There is no existence check, so inserting twice stores two rows; deleteThread removes
        // all of them at once.
        ContentValues values = new ContentValues();
        values.put("my_id", user.getMyId());
        values.put("friend_id", user.getFriendId());
        helper.getWritableDatabase().insert(table, null, values);
    }

    @Override
    public void deleteThread(String myId, String friendId) {
        helper.getWritableDatabase().delete(table, "my_id=? AND friend_id=?", new String[]{myId, friendId});
    }

    private static class DBHelper extends SQLiteOpenHelper {
        private static final String[] TABLES = {"screen", "destroy", "shield", "blacklist"};

        DBHelper(Context context) {
            super(context, "thread.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : TABLES) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, my_id TEXT, friend_id TEXT)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version bump drops all four tables with their rows before recreating them.
            for (String table : TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
    }
}
