/*
 * Friend-setting store backed by the screen table of thread.db.
 */
package com.veltera.baseim.screen;

import android.content.Context;

/**
 * 截屏通知
 */
public class ScreenDaoImpl extends ThreadDaoImpl {

    public ScreenDaoImpl(Context context) {
        super(context, "screen");
    }
}
