package com.veltera.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.veltera.im.R;
import com.veltera.im.model.AlbumBean;
import com.veltera.im.utils.GlideLoader;

import java.util.List;

/**
 * 相册九宫格 (minimal version for the friends screens; the profile issue owns this class): the
 * pictures only ("showAlbum").
 */
public class EditAlbumAdapter extends BaseAdapter {
    private Context context;
    private List<AlbumBean> datas;

    public EditAlbumAdapter(Context context, List<AlbumBean> datas, String type) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_show_album_gv, parent, false);
        }
        GlideLoader.LoderImage(context, datas.get(position).getImageUrl(), (ImageView) convertView.findViewById(R.id.img), 6);
        return convertView;
    }
}
