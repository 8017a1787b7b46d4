package com.veltera.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.veltera.im.R;
import com.veltera.im.listener.OnDeleteAllPhotoListener;
import com.veltera.im.model.AlbumBean;
import com.veltera.im.utils.GlideLoader;

import java.util.List;

/**
 * 相册网格. Mode "editAlbum": every photo has a delete mark and a trailing add cell follows them
 * (at position size()); deleting removes the photo from the given list itself. Mode "showAlbum":
 * the photos only.
 */
public class EditAlbumAdapter extends BaseAdapter {

    private Context context;
    private List<AlbumBean> albumList;
    private boolean edit;
    private OnDeleteAllPhotoListener onDeleteAllPhotoListener;

    public EditAlbumAdapter(Context context, List<AlbumBean> albumList, String mode) {
        this.context = context;
        this.albumList = albumList;
        this.edit = "editAlbum".equals(mode);
    }

    public void setOnDeleteAllPhotoListener(OnDeleteAllPhotoListener onDeleteAllPhotoListener) {
        this.onDeleteAllPhotoListener = onDeleteAllPhotoListener;
    }

    public void upDataAlbum(List<AlbumBean> albumList) {
        this.albumList = albumList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return edit ? albumList.size() + 1 : albumList.size();
    }

    @Override
    public Object getItem(int position) {
        return position < albumList.size() ? albumList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_edit_album_gv, parent, false);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        View add = convertView.findViewById(R.id.add_photo);
        View delete = convertView.findViewById(R.id.delete_photo);
        if (position == albumList.size()) {
            img.setImageDrawable(null);
            img.setVisibility(View.GONE);
            add.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);
            GlideLoader.LoderImage(context, albumList.get(position).getImageUrl(), img, 6);
            delete.setVisibility(edit ? View.VISIBLE : View.GONE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    albumList.remove(position);
                    notifyDataSetChanged();
                    if (onDeleteAllPhotoListener != null) {
                        onDeleteAllPhotoListener.onDeleteAllPhotoFinish();
                    }
                }
            });
        }
        return convertView;
    }
}
