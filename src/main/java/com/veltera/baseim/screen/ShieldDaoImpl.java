/*
 * Friend-setting store backed by the shield table of thread.db.
 */
package com.veltera.baseim.screen;

import android.content.Context;

/**
 * 消息免打扰
 */
public class ShieldDaoImpl extends ThreadDaoImpl {

    public ShieldDaoImpl(Context context) {
        super(context, "shield");
    }
}
