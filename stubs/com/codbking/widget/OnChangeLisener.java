/*
 * Stand-in for the codbking date picker (com.codbking.widget), written for this app only; it is not
 * the published library. OnChangeLisener hears every change of the date shown in the dialog.
 */
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
