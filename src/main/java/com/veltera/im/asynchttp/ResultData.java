package com.veltera.im.asynchttp;

/**
 * 网络请求结果: HTTP 状态码、提示信息、响应体(字符串)和原始字节。
 * A new ResultData counts as a success until a code says otherwise.
 */
public class ResultData {

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_FAIL = -1;

    private int code = CODE_SUCCESS;
    private String msg;
    private Object data;
    private byte[] mbyte;

    public ResultData() {
    }

    public ResultData(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The response body: a String for HTTP replies.
     */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * The raw response body (captcha images are read from here).
     */
    public byte[] getMbyte() {
        return mbyte;
    }

    public void setMbyte(byte[] mbyte) {
        this.mbyte = mbyte;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }
}
