/*
 * Stand-in for the codbking date picker (com.codbking.widget), written for this app only; it is not
 * the published library. DateType selects what the dialog lets the user pick.
 */
package com.codbking.widget.bean;

public enum DateType {
    /** Year, month and day. */
    TYPE_YMD,
    /** Year, month, day, hour and minute. */
    TYPE_ALL
}
