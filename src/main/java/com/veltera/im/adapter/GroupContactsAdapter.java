package com.veltera.im.adapter;

import android.content.Context;

import com.veltera.baseim.model.UserInfo;

import java.util.List;

/**
 * 建群选择联系人 (minimal version for the friends screens; the groups issue owns this class): the
 * contact rows of ContactsAdapter.
 */
public class GroupContactsAdapter extends ContactsAdapter {

    public GroupContactsAdapter(Context context, List<UserInfo> datas) {
        super(context, datas);
    }
}
