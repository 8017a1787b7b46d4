package com.veltera.im.asynchttp;

/**
 * Builds and checks ResultData. isOk only judges the transport: a body that says
 * "success":false still passes, and the caller reads the body itself.
 */
public class ResultManager {

    public static boolean isOk(ResultData data) {
        return data != null && data.isSuccess() && data.getData() != null;
    }

    public static ResultData createSuccessData(Object data) {
        return new ResultData(ResultData.CODE_SUCCESS, "", data);
    }

    public static ResultData createFailData(String msg) {
        return new ResultData(ResultData.CODE_FAIL, msg, null);
    }
}
