package com.veltera.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltera.baseim.model.UserInfo;

import java.util.List;

/**
 * Minimal version so the screens of issue 4 compile (issue 7 owns it and replaces this): the friends to choose for a group.
 */
public class GroupContactsAdapter extends BaseAdapter {
    private List<UserInfo> list;

    public GroupContactsAdapter(Context context, List<UserInfo> list) {
        this.list = list;
    }

    public void setData(List<UserInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return new View(parent.getContext());
    }
}
