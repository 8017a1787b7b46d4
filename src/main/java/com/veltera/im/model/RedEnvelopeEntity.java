/*
 * Holds a red envelope's amount, claim status, title, sender icon and name, and the users listed
 * with it. Fields are public and set directly, and users starts empty.
 */
package com.veltera.im.model;

import com.veltera.baseim.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 红包 (红包消息的 extra): OpenRedActivity 读取的字段
 */
public class RedEnvelopeEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String money;
    public String status;       // "0" 未领取 / "1" 已领取
    public String title;
    public String sendIcon;
    public String userName;
    public List<UserInfo> users = new ArrayList<>();
}
