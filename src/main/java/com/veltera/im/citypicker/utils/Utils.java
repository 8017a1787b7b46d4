/*
 * Turns an AMap location fix into a multi-line text for logging: coordinates and address parts on
 * success, error code and message otherwise.
 */
package com.veltera.im.citypicker.utils;

import com.amap.api.location.AMapLocation;

/**
 * 定位结果的文字说明 (for the log).
 */
public class Utils {

    public static String getLocationStr(AMapLocation location) {
        if (location == null) {
            // A null fix gives null rather than an empty string, so callers must check before
            // printing the result.
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Error code 0 is the success case; any other code takes the failure branch.
        if (location.getErrorCode() == 0) {
            sb.append("定位成功\n");
            sb.append("经    度    : ").append(location.getLongitude()).append("\n");
            sb.append("纬    度    : ").append(location.getLatitude()).append("\n");
            sb.append("省            : ").append(location.getProvince()).append("\n");
            sb.append("市            : ").append(location.getCity()).append("\n");
            sb.append("区            : ").append(location.getDistrict()).append("\n");
            sb.append("地    址    : ").append(location.getAddress()).append("\n");
        } else {
            sb.append("定位失败\n");
            sb.append("错误码:").append(location.getErrorCode()).append("\n");
            sb.append("错误信息:").append(location.getErrorInfo()).append("\n");
        }
        return sb.toString();
    }
}
