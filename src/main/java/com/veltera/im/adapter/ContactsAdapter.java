package com.veltera.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.utils.GlideLoader;
import com.veltera.xingxingcao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表: 头像, 名字, 每组第一行显示首字母; 按首字母索引供 Sidebar 跳转
 */
public class ContactsAdapter extends BaseAdapter implements SectionIndexer {

    public static final String[] SECTIONS = new String[]{"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private Context context;
    private List<UserInfo> datas;

    public ContactsAdapter(Context context, List<UserInfo> datas) {
        this.context = context;
        this.datas = new ArrayList<>(datas);
    }

    public void setData(List<UserInfo> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_list, parent, false);
            holder = new ViewHolder();
            holder.letter = (TextView) convertView.findViewById(R.id.letter);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserInfo user = datas.get(position);
        String letter = user.getInitialLetter();
        if (position == 0 || !letter.equals(datas.get(position - 1).getInitialLetter())) {
            holder.letter.setText(letter);
            holder.letter.setVisibility(View.VISIBLE);
        } else {
            holder.letter.setVisibility(View.GONE);
        }
        holder.name.setText(user.getName());
        GlideLoader.LoderAvatar(context, user.getIcon(), holder.avatar);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return SECTIONS;
    }

    /**
     * 该字母的第一行, 没有则 -1
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < datas.size(); i++) {
            if (SECTIONS[section].equals(datas.get(i).getInitialLetter())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String letter = datas.get(position).getInitialLetter();
        for (int s = 0; s < SECTIONS.length; s++) {
            if (SECTIONS[s].equals(letter)) {
                return s;
            }
        }
        return 0;
    }

    private static class ViewHolder {
        TextView letter;
        ImageView avatar;
        TextView name;
    }
}
