package com.veltera.baseim.model;

import java.io.Serializable;

/**
 * 推送/通知消息 (好友申请等)
 */
public class MessageEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;           // 消息id (数字)
    public String title;
    public String info;         // 内容
    public String ctime;        // 毫秒时间戳
    public String status = "1"; // 1 待处理, 2 已同意, 3 已拒绝
    public String extStr;       // 申请人头像
    public String otherId;      // 申请人id
    public String applayName;   // 申请人名字

    public MessageEntity() {
    }
}
