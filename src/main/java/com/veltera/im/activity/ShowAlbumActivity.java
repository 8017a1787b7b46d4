/*
 * Displays album images in a grid from a list of image URLs passed in the launching intent, and
 * opens IMGalleryActivity at the tapped image. onCreate wraps each URL in an AlbumBean, and
 * initView hands the list to an EditAlbumAdapter in "showAlbum" mode. The grid's click listener
 * converts every URL to a ChatMessage, passes the tapped position as "index" and animates the
 * tapped cell into the gallery as a shared element.
 */
package com.veltera.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.model.ChatMessage;
import com.veltera.im.adapter.EditAlbumAdapter;
import com.veltera.im.model.AlbumBean;
import com.veltera.xingxingcao.R;

import java.util.ArrayList;
import java.util.List;

public class ShowAlbumActivity extends BaseActivity {



    private static final String TAG = "EditAlbumActivity";
    private static final int RESULT_GALLERY = 100;
    private static final int RESULT_CAMERA = 200;
    private EditAlbumAdapter adapter;
    @BindView(R.id.back)
    View back;
    @BindView(R.id.grid_view)
    GridView grid_view;
    /**
     * One bean per incoming URL, in the same order, so a grid position is also an index into this
     * list and into the list sent to the gallery.
     */
    private ArrayList<AlbumBean> mAlbumlists = new ArrayList<>();
    private String mediaType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_album);
        ButterKnife.bind(this);
        addActivity(this);

        // The launching intent must supply this list under "mAlbumlist".
        ArrayList<String> mAlbumlist = getIntent().getStringArrayListExtra("mAlbumlist");

        for (int i = 0; i < mAlbumlist.size(); i++) {
            AlbumBean ab = new AlbumBean(mAlbumlist.get(i),"UploadAlbum");
            mAlbumlists.add(ab);
        }

        initView(mAlbumlists);
    }


    private void initView(final ArrayList<AlbumBean> mAlbumlists) {
        adapter = new EditAlbumAdapter(this, mAlbumlists,"showAlbum");
        grid_view.setAdapter(adapter);
        grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every image is sent, not only the tapped one, so the gallery can page through
                // them all starting at index.
                List<ChatMessage> imagList = new ArrayList<>();
                for (int i = 0; i < mAlbumlists.size(); i++) {
                    ChatMessage msg = new ChatMessage();
                    msg.setUrl(mAlbumlists.get(i).getImageUrl());
                    imagList.add(msg);
                }

                Bundle bundle = new Bundle();
                ArrayList mlist = new ArrayList<>();
                mlist.add(imagList);
                bundle.putParcelableArrayList("data", mlist);

                Intent mIntent = new Intent(ShowAlbumActivity.this, IMGalleryActivity.class);
                mIntent.putParcelableArrayListExtra("data", mlist);
                bundle.putInt("index", position);
                // putExtras merges the bundle into the intent, so "data" keeps the same wrapped
                // list and "index" is added alongside it.
                mIntent.putExtras(bundle);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ShowAlbumActivity.this,
                        view,
                        ShowAlbumActivity.this.getString(R.string.transitional_image));
                ActivityCompat.startActivity(ShowAlbumActivity.this, mIntent, options.toBundle());

            }
        });

    }



    @OnClick({R.id.back})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        }
    }
}
