package com.veltera.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;

import java.util.List;

/**
 * 联系人列表 (minimal: only what ChoiceFriendActivity calls; one name per row).
 */
public class ContactsAdapter extends BaseAdapter {

    private Context context;
    private List<UserInfo> list;

    public ContactsAdapter(Context context, List<UserInfo> list) {
        this.context = context;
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
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return view;
    }
}
