package com.veltera.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.utils.GlideLoader;
import com.veltera.im.view.GroupSidebar;

import java.util.List;

/**
 * 选择联系人: rows of users sorted by initial letter, the letter shown above the first row of its
 * section, and a tick for the selected ones (check == 2).
 */
public class GroupContactsAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private List<UserInfo> list;

    public GroupContactsAdapter(Context context, List<UserInfo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Shows the given list itself (not a copy).
     */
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
            view = LayoutInflater.from(context).inflate(R.layout.item_group_contact, parent, false);
        }
        UserInfo user = getItem(position);
        TextView header = (TextView) view.findViewById(R.id.header);
        String letter = user.getInitialLetter();
        boolean first = position == 0 || !letter.equals(getItem(position - 1).getInitialLetter());
        header.setVisibility(first ? View.VISIBLE : View.GONE);
        header.setText(letter);
        ((TextView) view.findViewById(R.id.name)).setText(user.getName());
        ((CheckBox) view.findViewById(R.id.check)).setChecked(user.check == 2);
        GlideLoader.LoderAvatar(context, user.getIcon(), (ImageView) view.findViewById(R.id.avatar));
        return view;
    }

    @Override
    public Object[] getSections() {
        return GroupSidebar.SECTIONS;
    }

    /**
     * The first row of the section, or -1 when the section has none.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            if (GroupSidebar.SECTIONS[section].equals(list.get(i).getInitialLetter())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String letter = getItem(position).getInitialLetter();
        for (int i = 0; i < GroupSidebar.SECTIONS.length; i++) {
            if (GroupSidebar.SECTIONS[i].equals(letter)) {
                return i;
            }
        }
        return 0;
    }
}
