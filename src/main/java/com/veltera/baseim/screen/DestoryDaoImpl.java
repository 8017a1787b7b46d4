/*
 * Friend-setting store backed by the destroy table of thread.db.
 */
package com.veltera.baseim.screen;

import android.content.Context;

/**
 * 阅后即焚
 */
public class DestoryDaoImpl extends ThreadDaoImpl {

    public DestoryDaoImpl(Context context) {
        super(context, "destroy");
    }
}
