package com.veltera.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltera.im.listener.OnDeleteAllPhotoListener;
import com.veltera.im.model.AlbumBean;

import java.util.List;

/**
 * Minimal version so the screens of issue 4 compile (issue 8 owns it and replaces this): the album grid.
 */
public class EditAlbumAdapter extends BaseAdapter {
    private List<AlbumBean> list;

    public EditAlbumAdapter(Context context, List<AlbumBean> list, String mode) {
        this.list = list;
    }

    public void setOnDeleteAllPhotoListener(OnDeleteAllPhotoListener listener) {
    }

    public void upDataAlbum(List<AlbumBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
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
