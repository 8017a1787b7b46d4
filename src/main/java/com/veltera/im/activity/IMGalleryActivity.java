/*
 * Shows chat images from the launching intent in a full-screen pager, starting at a requested
 * index, with a 1-based "n/total" counter and a button that saves the current image. initData must
 * fill the list and start index before initView clamps the index, builds the adapter and wires the
 * pager. The page callbacks keep the counter, the shared `current` index and the download button's
 * visibility in step with the pager, and the download thread reads `current`. Tapping an image,
 * the back view or the back key hides the container and leaves with a custom exit animation.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.FileUtils;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.ImApplication;
import com.veltera.im.R;
import com.veltera.im.utils.GlideLoader;
import com.veltera.im.view.PhotoViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看
 */

public class IMGalleryActivity extends Activity implements View.OnClickListener,ViewPager.OnPageChangeListener {
    private static final String TAG = "IMGalleryActivity";
    private PhotoViewPager viewPager = null;
    private GalleryPageAdapter adapter = null;
    private TextView pageCount = null;
    private List<ChatMessage> imgs = null;
    /**
     * Starting page read from the intent; initView resets it to 0 when it is past the end of the
     * list.
     */
    private int pageIndex = 0;
    /**
     * Index of the selected page; it starts at 0, changes only in onPageSelected and is read by
     * the download thread.
     */
    private int current = 0;
    private View back;
    private View downloadPic;
    private View containerView;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_gallery);
        setStatusBarHeightAPI21();
        initData();
        initView();
    }

    /**
     * On API 21 and up, the layout is drawn under a transparent status bar and the status_bar
     * placeholder view is sized to the status bar height; below 21 that placeholder is hidden
     * instead.
     */
    public void setStatusBarHeightAPI21() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

            if (findViewById(R.id.status_bar) != null) {
                int height = CommonUtil.getStatusBarHeight(getApplication());
                findViewById(R.id.status_bar).getLayoutParams().height = height;
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (findViewById(R.id.status_bar) != null) {
                findViewById(R.id.status_bar).setVisibility(View.GONE);
            }
        }
    }
    /**
     * imgs starts empty so initView still works when no extras were passed. The "data" extra is a
     * parcelable list whose first element is the whole image list, and "index" defaults to 0.
     */
    private void initData(){
        pageIndex=0;
        imgs = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            ArrayList datas=bundle.getParcelableArrayList("data");
            imgs= (List<ChatMessage>) datas.get(0);
            pageIndex=bundle.getInt("index",0);
            Log.d(TAG, "initData: pageIndex "+pageIndex);
        }

    }

    private void initView() {
        containerView=findViewById(R.id.containerView);
        back=findViewById(R.id.picBack);
        pageCount=findViewById(R.id.page_count) ;
        downloadPic=findViewById(R.id.downloadPic);
        back.setOnClickListener(this);
        // A single image needs no counter.
        if(imgs.size()==1){
            pageCount.setVisibility(View.GONE);
        }
        // For example, index 5 with 3 images becomes 0, so the counter reads "1/3".
        if (pageIndex >= imgs.size()) {
            pageIndex = 0;
        }

        pageCount.setText((pageIndex + 1) + "/" + imgs.size());
        adapter = new GalleryPageAdapter();
        adapter.setDatas(imgs);
        viewPager = findViewById(R.id.viewpager) ;
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pageIndex);
        // The support ViewPager raises any limit below 1 to 1, so the neighbouring pages are still
        // kept.
        viewPager.setOffscreenPageLimit(0);
        downloadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path work and download run on a new thread, off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String url=imgs.get(current).getUrl();
                        // The file name is the text after the last "/". For example, ".../a/b.jpg"
                        // gives "b.jpg", and a URL with no slash is used whole.
                        String picName=url.substring(url.lastIndexOf("/")+1);
                        // The target path is the chat directory, then the current user's id, then
                        // the file name.
                        String picPath=FileUtils.getChatPath()+getUserInfo().id+File.separator+picName;
                        File file=new File(picPath);
                        // Any earlier copy at this path is removed before the download writes it
                        // again.
                        if(file.exists()){
                            file.delete();
                        }
                        Log.d(TAG, "run: fileName "+picPath);
                        FileUtils.DownLoadSound(getApplication(),imgs.get(current).getUrl(),picPath,picName);
                    }
                }).start();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.picBack) {
            containerView.setVisibility(View.GONE);
            onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            containerView.setVisibility(View.GONE);
        }
        // The key still goes on to the default handling after the container is hidden.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "onTouchEvent: ACTION_DOWN" );
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "onTouchEvent: ACTION_MOVE" );
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "onTouchEvent: ACTION_UP" );
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Each page inflates the gallery item layout, loads its message URL into a PhotoView through
     * GlideLoader, and closes the activity when the photo is tapped.
     */
    private class GalleryPageAdapter extends PagerAdapter {
        private List<ChatMessage> datas = new ArrayList<ChatMessage>();

        public GalleryPageAdapter() {
        }

        /**
         * The entries are copied into the adapter's own list, so the pager count follows this copy
         * and not later changes to imgs.
         */
        public void setDatas(List<ChatMessage> datas) {
            this.datas.clear();
            this.datas.addAll(datas);
            notifyDataSetChanged();
        }


        public ChatMessage getImgDescr(int position) {
            return this.datas.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the view is its own key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_page_gallery_item, container, false);
             PhotoView img = view.findViewById(R.id.img);
            String url=datas.get(position).getUrl();
            // -1 is MATCH_PARENT for both width and height.
            img.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            img.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    containerView.setVisibility(View.GONE);
                    onBackPressed();
                }
            });
            GlideLoader.LoderGalleryImage(IMGalleryActivity.this.getApplication(),url,img);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.datas.size();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The download button is shown only for URLs starting with "http", which includes https.
        // For any other URL it is hidden.
        if(imgs.get(position).getUrl().startsWith("http")){
            downloadPic.setVisibility(View.VISIBLE);
        }else {
            downloadPic.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The counter is 1-based. For example, position 2 of 5 shows "3/5".
        pageCount.setText((position + 1) + "/" + imgs.size());
        current=position;

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing,R.anim.push_chat_pic_out);
    }

    /**
     * The user is read from the MsgCache entry "user_info". When CommonUtil.isBlank reports it
     * blank, a new empty UserInfo is returned instead.
     */
    public UserInfo getUserInfo() {
        UserInfo userInfo = (UserInfo) MsgCache.get(ImApplication.getInstance()).getAsObject("user_info");
        if (CommonUtil.isBlank(userInfo))
            return new UserInfo();
        return userInfo;
    }
}
