/*
 * Serializable message model shared by the socket service, the local chat database and the UI. One
 * object carries network fields, which toJson and fromJson map one to one under the field names,
 * and local-only state such as the owning user, unread and hint flags and send progress, which
 * never go into the JSON. Local broadcasts pass it as a Serializable extra, so every field must
 * stay serializable. Flag fields are strings compared by value ("true"/"false", "read"/"unread")
 * rather than booleans.
 */
package com.veltera.baseim.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 聊天消息 / 最近会话行
 * type: "friend" / "group" / "notice" / "friends_notice"
 * contentType: "txt", "img", "voice", "video", "location", "red", "file", "notice", "check_join",
 * "screen", "user_screen", "destroy", "delete"
 * time: "yyyy-MM-dd HH:mm:ss"
 */
public class ChatMessage implements Serializable {
    /**
     * Fixed so a serialized copy still matches this class after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Never read from JSON; ImSocketService sets it to the logged-in uid on every received
     * message.
     */
    private String master;          // 本地所属用户id
    private String fromuser;
    private String fromusernick;
    private String fromuserremark;
    private String touser;          // 接收者id (群消息为群id)
    private String tousernick;
    private String touserremark;
    private String content;
    private String time;
    private String serveId;
    private String clientId;
    private String avatar;          // 会话头像 (好友或群)
    private String nickname;        // 发言人昵称
    private String userremark;      // 发言人备注
    private String username;        // 发言人id
    private String userIcon;        // 发言人头像
    /**
     * Compared with "group" in IMChatManager to choose the conversation peer, and part of every
     * recent-row key.
     */
    private String type;
    /**
     * Neither stored by toHistoryValues nor read by cursorToChatMessage, so it stays 0 unless set
     * explicitly.
     */
    private int unreadCount;
    private String url;
    private String thumbnailUrl;
    /**
     * Defaults to "txt" here and in fromJson, so a message without a contentType shows its plain
     * content in getContentDescr.
     */
    private String contentType = "txt";
    public String extra;
    private String prompt = "false";     // "true" 发送失败
    private String hintState = "read";   // "unread" 群里有人@我
    /**
     * IMChatManager raises the unread count only when this is exactly "unread"; the default leaves
     * counts untouched.
     */
    private String msgState = "read";    // "read" / "unread"
    private String progress = "false";   // "true" 已发送完成

    public ChatMessage() {
    }

    /**
     * 网络传输的JSON格式 (本地状态 master/unreadCount/prompt/hintState/msgState/progress/备注 不传输)
     */
    public JSONObject toJson() {
        // Android's JSONObject.put removes a key when given a null value, so null fields do not
        // appear in the JSON at all.
        JSONObject json = new JSONObject();
        try {
            json.put("fromuser", fromuser);
            json.put("fromusernick", fromusernick);
            json.put("touser", touser);
            json.put("tousernick", tousernick);
            json.put("content", content);
            json.put("time", time);
            json.put("serveId", serveId);
            json.put("clientId", clientId);
            json.put("avatar", avatar);
            json.put("nickname", nickname);
            json.put("username", username);
            json.put("userIcon", userIcon);
            json.put("type", type);
            json.put("url", url);
            json.put("thumbnailUrl", thumbnailUrl);
            json.put("contentType", contentType);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Missing keys give null, except contentType, which falls back to "txt". Local state keeps its
     * constructor defaults, so a received message starts as read, not failed and hint read until
     * the caller changes it, as ImSocketService does with master and msgState.
     */
    public static ChatMessage fromJson(JSONObject json) {
        ChatMessage cm = new ChatMessage();
        cm.fromuser = json.optString("fromuser", null);
        cm.fromusernick = json.optString("fromusernick", null);
        cm.touser = json.optString("touser", null);
        cm.tousernick = json.optString("tousernick", null);
        cm.content = json.optString("content", null);
        cm.time = json.optString("time", null);
        cm.serveId = json.optString("serveId", null);
        cm.clientId = json.optString("clientId", null);
        cm.avatar = json.optString("avatar", null);
        cm.nickname = json.optString("nickname", null);
        cm.username = json.optString("username", null);
        cm.userIcon = json.optString("userIcon", null);
        cm.type = json.optString("type", null);
        cm.url = json.optString("url", null);
        cm.thumbnailUrl = json.optString("thumbnailUrl", null);
        cm.contentType = json.optString("contentType", "txt");
        cm.extra = json.optString("extra", null);
        return cm;
    }

    /**
     * 非文字消息在会话列表里的简短描述
     */
    public String getContentDescr() {
        // Example: "img" gives "[图片]", "txt" gives the content itself, and a null content gives
        // ""; any other type, such as "notice", also falls through to the content.
        if ("img".equals(contentType)) {
            return "[图片]";
        } else if ("voice".equals(contentType)) {
            return "[语音]";
        } else if ("video".equals(contentType)) {
            return "[视频]";
        } else if ("location".equals(contentType)) {
            return "[位置]";
        } else if ("red".equals(contentType)) {
            return "[红包]";
        } else if ("file".equals(contentType)) {
            return "[文件]";
        }
        return content == null ? "" : content;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public String getFromuser() {
        return fromuser;
    }

    public void setFromuser(String fromuser) {
        this.fromuser = fromuser;
    }

    public String getFromusernick() {
        return fromusernick;
    }

    public void setFromusernick(String fromusernick) {
        this.fromusernick = fromusernick;
    }

    public String getFromuserremark() {
        return fromuserremark;
    }

    public void setFromuserremark(String fromuserremark) {
        this.fromuserremark = fromuserremark;
    }

    public String getTouser() {
        return touser;
    }

    public void setTouser(String touser) {
        this.touser = touser;
    }

    public String getTousernick() {
        return tousernick;
    }

    public void setTousernick(String tousernick) {
        this.tousernick = tousernick;
    }

    public String getTouserremark() {
        return touserremark;
    }

    public void setTouserremark(String touserremark) {
        this.touserremark = touserremark;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getServeId() {
        return serveId;
    }

    public void setServeId(String serveId) {
        this.serveId = serveId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserremark() {
        return userremark;
    }

    public void setUserremark(String userremark) {
        this.userremark = userremark;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getHintState() {
        return hintState;
    }

    public void setHintState(String hintState) {
        this.hintState = hintState;
    }

    public String getMsgState() {
        return msgState;
    }

    public void setMsgState(String msgState) {
        this.msgState = msgState;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
