package com.veltera.im.model;

/**
 * EventBus 消息: codeType 说明消息种类 (SendRed, ChoiceFriend, JoinCheck, CheckSucceed)
 */
public class MessageBus {
    private String codeType;
    private Object param1;
    private Object param2;
    private String messageId;
    private String inviteInfo;
    private String data;
    private String code;

    public MessageBus(String codeType, Object param1) {
        this(codeType, param1, null);
    }

    public MessageBus(String codeType, Object param1, Object param2) {
        this.codeType = codeType;
        this.param1 = param1;
        this.param2 = param2;
    }

    public MessageBus(String codeType, String messageId, String inviteInfo, String data, String code) {
        this.codeType = codeType;
        this.messageId = messageId;
        this.inviteInfo = inviteInfo;
        this.data = data;
        this.code = code;
    }

    public String getCodeType() {
        return codeType;
    }

    public Object getParam1() {
        return param1;
    }

    public Object getParam2() {
        return param2;
    }
}
