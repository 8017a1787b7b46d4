/*
 * Plain Serializable profile, used for the signed-in user and for other users alike. Every String
 * field starts as "", so a fresh or partly parsed object has no null text fields, and the int
 * fields start at 0. getInstanceFromJson copies the server object key by key; password,
 * initialLetter and check are never read from JSON and are only set locally.
 */
package com.veltera.baseim.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 用户信息: the server's user object (keys = field names), cached in MsgCache under "user_info",
 * "account_info" and "current_info".
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays "" on the empty object BaseApplication.getUserInfo returns when nothing is cached, so
     * callers get an empty id rather than null.
     */
    public String id = "";
    /**
     * ImSocketService refuses to connect when this is blank and sends it with the id in its login
     * frame; a changed token for the same id makes it open a new connection.
     */
    public String token = "";
    public String phone = "";
    /**
     * Never filled from JSON; only setPassword writes it.
     */
    public String password = "";
    public String name = "";
    public String icon = "";
    /** 个性签名 */
    public String info = "";
    public String interest = "";
    /** 1 男, 2 女 */
    public int sex;
    /** 2 = VIP */
    public int vip;
    public int age;
    public String constellation = "";
    /** 相册图片地址, 逗号分隔 */
    public String cover = "";
    /** 0 陌生人, 1 好友 */
    public int isFriends;
    /** 我给对方的备注 */
    public String remark = "";
    /** 账号 (app_name_num) */
    public String number = "";
    public String diamond = "";
    /** 实名认证: 0 未认证, 1 审核中, 2 已认证, 3 未通过 */
    public int attestIdCard;
    /** JSON {"front":url,"back":url} */
    public String idCard = "";
    public String money = "";
    public String weiId = "";
    public String qqId = "";
    public String aliId = "";
    public String riderType = "";
    public String sid = "";
    public String subType = "";
    /** 毫秒时间戳 */
    public String ctime = "";
    public String uploadImgUrl = "";
    /** 通讯录分组字母: "A".."Z" 或 "#" */
    public String initialLetter = "";
    /** 选择状态: 2 选中, 1 未选中 */
    public int check;

    /**
     * optString returns "" and optInt returns 0 for a missing key, so absent fields keep the same
     * empty values the initializers give. The JSON object must be non-null. Example:
     * {"id":"7","sex":2} gives id "7", sex 2, name "" and vip 0.
     */
    public static UserInfo getInstanceFromJson(JSONObject json) {
        UserInfo user = new UserInfo();
        user.id = json.optString("id");
        user.token = json.optString("token");
        user.phone = json.optString("phone");
        user.name = json.optString("name");
        user.icon = json.optString("icon");
        user.info = json.optString("info");
        user.interest = json.optString("interest");
        user.sex = json.optInt("sex");
        user.vip = json.optInt("vip");
        user.age = json.optInt("age");
        user.constellation = json.optString("constellation");
        user.cover = json.optString("cover");
        user.isFriends = json.optInt("isFriends");
        user.remark = json.optString("remark");
        user.number = json.optString("number");
        user.diamond = json.optString("diamond");
        user.attestIdCard = json.optInt("attestIdCard");
        user.idCard = json.optString("idCard");
        user.money = json.optString("money");
        user.weiId = json.optString("weiId");
        user.qqId = json.optString("qqId");
        user.aliId = json.optString("aliId");
        user.riderType = json.optString("riderType");
        user.sid = json.optString("sid");
        user.subType = json.optString("subType");
        user.ctime = json.optString("ctime");
        user.uploadImgUrl = json.optString("uploadImgUrl");
        return user;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getInfo() {
        return info;
    }

    public String getInterest() {
        return interest;
    }

    public int getSex() {
        return sex;
    }

    public int getVip() {
        return vip;
    }

    public int getAge() {
        return age;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getCover() {
        return cover;
    }

    public int getIsFriends() {
        return isFriends;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNumber() {
        return number;
    }

    public String getDiamond() {
        return diamond;
    }

    public int getAttestIdCard() {
        return attestIdCard;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getMoney() {
        return money;
    }

    public String getUploadImgUrl() {
        return uploadImgUrl;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }
}
