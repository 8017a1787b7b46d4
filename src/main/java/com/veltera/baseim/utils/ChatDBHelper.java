/*
 * Creates and upgrades the local SQLite chat database. onCreate builds four tables: chat_history
 * and chat_collect share one column list, and chat_recent carries extra remark and unread-count
 * columns. It then fills the emotion table from the files under assets/emotion. onUpgrade drops
 * every table and reruns onCreate, so raising DB_VERSION leaves history, favourites and recent
 * chats empty. getEmotionDatabase opens the database through a fresh helper built on the
 * application context.
 */
package com.veltera.baseim.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltera.baseim.BaseApplication;

import java.io.IOException;

/**
 * 本地聊天库: chat_history 聊天记录, chat_recent 最近会话, chat_collect 收藏, emotion 表情
 */
public class ChatDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "chat.db";
    /**
     * Raising this number makes onUpgrade run, which recreates all tables empty.
     */
    private static final int DB_VERSION = 1;

    /**
     * chat_history 与 chat_collect 的消息列
     */
    private static final String MESSAGE_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "username TEXT,"          // 所属用户id
            + "msg_from TEXT,"
            + "msg_fromnick TEXT,"
            + "msg_to TEXT,"
            + "msg_tonick TEXT,"
            + "msg_content TEXT,"
            + "msg_time TEXT,"          // yyyy-MM-dd HH:mm:ss
            + "msg_serveId TEXT,"
            + "msg_clientId TEXT,"
            + "msg_avatar TEXT,"
            + "msg_nickname TEXT,"
            + "msg_username TEXT,"
            + "msg_usericon TEXT,"
            + "msg_type TEXT,"
            + "msg_media_url TEXT,"
            + "msg_thumbnail_url TEXT,"
            + "msg_content_type TEXT,"
            + "msg_media_extra TEXT,"
            + "msg_prompt TEXT,"
            + "msg_progress TEXT,"
            + "msg_state TEXT";         // read / unread

    /**
     * Kept so that onCreate can read the emotion assets.
     */
    private Context context;

    public ChatDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * 表情库, 调用者负责关闭
     */
    public static SQLiteDatabase getEmotionDatabase() {
        return new ChatDBHelper(BaseApplication.getInstance()).getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables get identical columns, so the same ContentValues fit either one.
        db.execSQL("CREATE TABLE chat_history (" + MESSAGE_COLUMNS + ")");
        db.execSQL("CREATE TABLE chat_collect (" + MESSAGE_COLUMNS + ")");
        // Unlike the message tables, chat_recent has the remark columns and msg_unread_count,
        // which is 0 when an insert leaves it out.
        db.execSQL("CREATE TABLE chat_recent (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "username TEXT,"
                + "msg_from TEXT,"          // 会话对方id (群为群id)
                + "msg_fromnick TEXT,"
                + "msg_fromremark TEXT,"
                + "msg_to TEXT,"
                + "msg_tonick TEXT,"
                + "msg_toremark TEXT,"
                + "msg_content TEXT,"
                + "msg_time TEXT,"
                + "msg_serveId TEXT,"
                + "msg_clientId TEXT,"
                + "msg_avatar TEXT,"
                + "msg_nickname TEXT,"
                + "msg_userremark TEXT,"
                + "msg_username TEXT,"
                + "msg_usericon TEXT,"
                + "msg_type TEXT,"
                + "msg_unread_count INTEGER DEFAULT 0,"
                + "msg_media_url TEXT,"
                + "msg_content_type TEXT,"
                + "msg_media_extra TEXT,"
                + "msg_prompt TEXT,"
                + "msg_hint_state TEXT)");
        db.execSQL("CREATE TABLE emotion (_id INTEGER PRIMARY KEY AUTOINCREMENT, e_descr TEXT, e_name TEXT)");

        // 表情: assets/emotion/微笑.png -> [微笑]
        try {
            // list() returns bare file names, not paths; e_name stores that name with its
            // extension.
            String[] files = context.getAssets().list("emotion");
            for (String file : files) {
                int dot = file.lastIndexOf('.');
                ContentValues values = new ContentValues();
                // lastIndexOf('.') > 0 strips only the last extension: "smile.png" gives "[smile]"
                // and "a.b.png" gives "[a.b]". A name with no dot, or with only a leading dot such
                // as ".nomedia", is wrapped whole.
                values.put("e_descr", "[" + (dot > 0 ? file.substring(0, dot) : file) + "]");
                values.put("e_name", file);
                db.insert("emotion", null, values);
            }
        } catch (IOException e) {
            // If listing fails, the tables still exist but emotion stays empty until the database
            // is created again.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS chat_history");
        db.execSQL("DROP TABLE IF EXISTS chat_collect");
        db.execSQL("DROP TABLE IF EXISTS chat_recent");
        db.execSQL("DROP TABLE IF EXISTS emotion");
        // Rebuilds the schema and reseeds the emotions after the drops.
        onCreate(db);
    }
}
