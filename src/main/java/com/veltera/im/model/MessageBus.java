/*
 * Carries one event as a code string plus up to four untyped values. The three constructors chain,
 * each delegating to the shorter one, and any value not passed stays null. Getters exist only for
 * codeType, param1 and param2.
 */
package com.veltera.im.model;

/**
 * EventBus 消息: codeType names the event, the params carry its values.
 */
public class MessageBus {

    private String codeType;
    private Object param1;
    private Object param2;
    private Object param3;
    private Object param4;

    public MessageBus(String codeType, Object param1) {
        this.codeType = codeType;
        this.param1 = param1;
    }

    public MessageBus(String codeType, Object param1, Object param2) {
        this(codeType, param1);
        this.param2 = param2;
    }

    public MessageBus(String codeType, Object param1, Object param2, Object param3, Object param4) {
        this(codeType, param1, param2);
        this.param3 = param3;
        this.param4 = param4;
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
