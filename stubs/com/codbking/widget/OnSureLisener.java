/*
 * Stand-in for the codbking date picker (com.codbking.widget), written for this app only; it is not
 * the published library. OnSureLisener hears the date confirmed with the dialog's "确定" button.
 */
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
