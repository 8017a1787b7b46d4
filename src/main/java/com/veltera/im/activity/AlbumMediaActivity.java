/*
 * Lets the user pick up to a given number of device pictures. onCreate reads the limit, loads
 * every image path from MediaStore into paths and shows them in a grid whose adapter marks entries
 * also present in selected. Taps toggle a path in selected within the limit, and each change
 * refreshes the count on the confirm button and redraws the grid. Confirm wraps the chosen paths
 * as ChatMessage urls and returns them to the caller.
 */
package com.veltera.im.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.R;
import com.veltera.im.utils.GlideLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地相册: the device's pictures (MediaStore, newest first) in a grid. At most the extra "maxstr"
 * of them can be ticked; confirm returns RESULT_OK with "mediaType" = "image" and the
 * ParcelableArrayList "imageList" whose element 0 is the List&lt;ChatMessage&gt; of the chosen
 * files (url = local path).
 */
public class AlbumMediaActivity extends BaseActivity {

    private static final String TAG = "AlbumMediaActivity";

    private GridView gridView;
    private TextView confirm;
    /**
     * Selection limit from "maxstr", default 1.
     */
    private int max;
    /**
     * Image file paths, newest first; a cell's grid position is its index here.
     */
    private List<String> paths = new ArrayList<>();
    /**
     * Chosen paths in tap order, which is also the order returned.
     */
    private List<String> selected = new ArrayList<>();
    private MediaAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_media);
        addActivity(this);
        max = getIntent().getIntExtra("maxstr", 1);
        ((TextView) findViewById(R.id.title)).setText("相册");
        gridView = findViewById(R.id.media_grid);
        confirm = findViewById(R.id.confirm);
        // Paths are loaded before the adapter is attached, since getCount reads paths.
        loadImages();
        adapter = new MediaAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                // Tapping a chosen picture always unselects it, even at the limit; a new one is
                // added only below it, e.g. with max 3 and three chosen, a fourth tap just shows
                // the toast.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < max) {
                    selected.add(path);
                } else {
                    ToastUtils.showShort(getApplication(), "最多选择" + max + "张");
                }
                updateConfirm();
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection keeps the screen open.
                if (selected.size() == 0) {
                    ToastUtils.showShort(getApplication(), "请选择图片");
                    return;
                }
                ArrayList<ChatMessage> images = new ArrayList<>();
                for (String path : selected) {
                    ChatMessage message = new ChatMessage();
                    message.setUrl(path);
                    images.add(message);
                }
                // The caller reads element 0 of "imageList" as the whole list of chosen messages.
                ArrayList list = new ArrayList<>();
                list.add(images);
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("imageList", list);
                intent.putExtra("mediaType", "image");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        updateConfirm();
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    private void updateConfirm() {
        // E.g. two of nine chosen shows 完成(2/9).
        confirm.setText("完成(" + selected.size() + "/" + max + ")");
    }

    private class MediaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AlbumMediaActivity.this).inflate(R.layout.item_album_media_gv, parent, false);
            }
            // Every bind reloads the image, since a recycled cell still holds its previous
            // picture.
            GlideLoader.LoderImage(getApplication(), paths.get(position), (ImageView) convertView.findViewById(R.id.img), 0);
            // INVISIBLE rather than GONE keeps the cell's layout the same whether ticked or not.
            convertView.findViewById(R.id.media_check).setVisibility(selected.contains(paths.get(position)) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
