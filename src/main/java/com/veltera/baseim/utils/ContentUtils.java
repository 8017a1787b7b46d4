/*
 * Builds the frames written to the push connection. Each public method picks a type code, and
 * frame serialises {"type":…,"uid":…} as UTF-8 behind a 4-byte big-endian length. For example,
 * {"type":2,"uid":"u1"} is 21 bytes, so its prefix is 00 00 00 15. A null uid is sent as an empty
 * string.
 */
package com.veltera.baseim.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 推送长连接的数据帧: 4字节大端长度 + UTF-8 JSON
 * type: 1 注册, 2 心跳, 5 注销 (与服务器回执的 type 相同); uid: 用户id
 */
public class ContentUtils {

    //注册
    public static byte[] Register(String master) {
        return frame(1, master);
    }

    //心跳
    public static byte[] PushHeartbeat(String master) {
        return frame(2, master);
    }

    //注销
    public static byte[] Logout(String master) {
        return frame(5, master);
    }

    private static byte[] frame(int type, String master) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("uid", master == null ? "" : master);
            byte[] body = json.toString().getBytes("UTF-8");
            // body.length + 4 sizes the buffer for exactly the length prefix plus the body.
            ByteArrayOutputStream out = new ByteArrayOutputStream(body.length + 4);
            DataOutputStream dos = new DataOutputStream(out);
            dos.writeInt(body.length);
            dos.write(body);
            dos.flush();
            return out.toByteArray();
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
