/*
 * Builds the home screen: a four-column grid of home plugins, a second four-column grid of the
 * user's plugins, and an auto-scrolling banner pager, all filled from one HomeEntity. onCreateView
 * picks the data source from two facts: whether AppData holds a cached entity, and whether the
 * network is up. Cached data is shown at once and refreshed on a separate thread; with no cache,
 * HomeTask fetches the data, or the empty view is shown. HomeTask is a single task class that
 * switches on an integer code to fetch the area list, the home list or a plugin's address. Tapping
 * a plugin or a banner opens WebViewActivity with an "address" string in the Bundle.
 */
package com.veltera.im.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.NetUtil;
import com.veltera.baseim.utils.SharedPreferencesUtils;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.ImApplication;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.WebViewActivity;
import com.veltera.im.activity.BaseFragment;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.citypicker.CityPickerActivity;
import com.veltera.im.citypicker.model.City;
import com.veltera.im.model.AppData;
import com.veltera.im.model.BannerEntity;
import com.veltera.im.model.HomeEntity;
import com.veltera.im.model.HomePluginsEntity;
import com.veltera.im.utils.GlideLoader;
import com.veltera.im.view.AutoScrollViewPager;
import com.veltera.im.view.RecyclingPagerAdapter;
import com.veltera.xingxingcao.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    private static final String TAG = "HomeFragment";
    /**
     * Request code that onActivityResult matches to recognise the reply from CityPickerActivity.
     */
    private static final int REQUEST_CODE_PICK_CITY = 0;
    /**
     * Reassigned in onCreateView, so once setup finishes it holds the manager attached to
     * myRecycler, not the one attached to pRecycler.
     */
    private GridLayoutManager layoutManager;
    private RecyclerView pRecycler;
    private HomePluginsAdapter pAdapter;
    private RecyclerView myRecycler;
    private MyPluginsAdapter myAdapter;
    private BannerAdapter bannerAdapter;
    /**
     * Task codes given to HomeTask, which switches on them in its constructor, doInBackground,
     * onPostExecute and onCancelled, so the three values must stay distinct.
     */
    private static final int TASK_GET_AREA_LIST = 100;
    private static final int TASK_GET_HOME_LIST = 200;
    private static final int TASK_GET_WEBURL = 300;
    /**
     * Area name sent as "areaName" with every home-list request; it is read from preferences keyed
     * by user id and replaced when the city picker returns.
     */
    private String userCity;

    @BindView(R.id.hms_progress_bar)
    View rlcity;

    @BindView(R.id.download_info_progress)
    TextView tvCity;

    @BindView(R.id.scrollView)
    ScrollView scrollView;

    @BindView(R.id.emptyView)
    View emptyView;

    /**
     * Raw response text of a successful area-list fetch; while it is blank, tapping rlcity
     * refetches the area list instead of opening the picker.
     */
    private String cityJson;


    /**
     * Latest parsed home data, written by initData, by getAppData on its worker thread, and by
     * HomeTask.
     */
    private HomeEntity homeEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, null);
        ButterKnife.bind(this, rootView);
        // Four cells per row; the orientation is set explicitly to vertical.
        layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        pAdapter = new HomePluginsAdapter();
        pRecycler.setLayoutManager(layoutManager);
        pRecycler.setAdapter(pAdapter);

        // A second manager is created because a RecyclerView LayoutManager can be attached to only
        // one RecyclerView at a time.
        layoutManager = new GridLayoutManager(getActivity(), 4);
        myRecycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        myAdapter = new MyPluginsAdapter();
        myRecycler.setLayoutManager(layoutManager);
        myRecycler.setAdapter(myAdapter);

        bannerAdapter = new BannerAdapter();
        AutoScrollViewPager viewPager = (AutoScrollViewPager) rootView.findViewById(R.id.header_vp);
        viewPager.setAdapter(bannerAdapter);
        // Pages advance every 3000 ms, and the same delay is used before the first automatic
        // scroll.
        viewPager.setInterval(3000);
        viewPager.startAutoScroll(3000);
        viewPager.setBorderAnimation(true);

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.circle_vpi);
        circlePageIndicator.setViewPager(viewPager);
        // The area list is fetched on every view creation, whichever branch runs below, so that
        // cityJson is usually ready before the user taps the city row.
        new HomeTask(TASK_GET_AREA_LIST).execute();
        // Read before the branch below because both network paths send it as areaName.
        userCity = SharedPreferencesUtils.getSpCity(getUserInfo().id);
        tvCity.setText(userCity + "");
        // The four branches cover every combination of cache and network. With no network and no
        // cache, the empty view is shown. With network and cache, the cache is shown and then
        // refreshed. With cache but no network, the cache is shown with a toast. With network but
        // no cache, a HomeTask fetch runs.
        if (!NetUtil.getNetWork(getActivity()) && AppData.getAppData() == null) {
            showEmptyView();
        } else if (AppData.getAppData() != null && NetUtil.getNetWork(getActivity())) {
            initData();
            // getAppData returns only after its post completes, so it is run on a plain thread
            // instead of the thread running onCreateView.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getAppData(userCity);
                }
            }).start();

        } else if (AppData.getAppData() != null && !NetUtil.getNetWork(getActivity())) {
            initData();
            ToastUtils.showShort(getContext(), R.string.str_network_not_force);
        } else if (AppData.getAppData() == null && NetUtil.getNetWork(getActivity())) {
            new HomeTask(TASK_GET_HOME_LIST).execute(userCity);
        }

        return rootView;
    }

    /**
     * Copies the cached entity into all three adapters and swaps the empty view for the scroll
     * view; it does nothing when AppData has no entity, so the current views stay as they are.
     */
    private void initData() {
        Log.d(TAG, "initData: ");
        if (AppData.getAppData() != null) {
            Log.d(TAG, "initData: !null ");
            homeEntity = AppData.getAppData();
            pAdapter.refreshData(homeEntity.homePluginss);
            myAdapter.refreshData(homeEntity.myPluginss);
            bannerAdapter.setBannerEntity(homeEntity);
            scrollView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts uid and areaName to the same endpoint as TASK_GET_HOME_LIST and blocks until the
     * response arrives. On success it replaces homeEntity, hands the view updates to the handler
     * and caches the entity. A response that is not OK, or JSON that fails to parse, leaves all
     * views unchanged. A false "success" flag shows the server's "msg".
     */
    public void getAppData(String areaName) {
        HashMap<String, String> values = new HashMap<>();
        values.put("uid", getUserInfo().getId());
        values.put("areaName", areaName);
        ResultData data = APIHttp.post(APIUrls.URL_POST_PLUGINS_LIST_HOME, values);
        if (ResultManager.isOk(data)) {
            Log.d(TAG, "onPostExecute: " + data.getData().toString());
            try {
                final JSONObject json = new JSONObject(data.getData().toString());
                boolean success = json.getBoolean("success");
                if (success) {
                    homeEntity = HomeEntity.getInstanceFromJson(json);
                    // The adapter and visibility changes are posted to the handler from
                    // ImApplication rather than applied on this worker thread.
                    ImApplication.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            pAdapter.refreshData(homeEntity.homePluginss);
                            myAdapter.refreshData(homeEntity.myPluginss);
                            bannerAdapter.setBannerEntity(homeEntity);
                            scrollView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    });
                    // Cached under the same key that the TASK_GET_HOME_LIST success path uses.
                    MsgCache.get().put("AppData_group", homeEntity);
                } else {
                    String msg = json.getString("msg");
                    ToastUtils.showShort(getActivity(), "" + msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * rlcity opens the city picker once cityJson is filled, and otherwise retries the area fetch.
     * emptyView hides itself and retries the home fetch with the current userCity.
     */
    @OnClick({R.id.rlcity, R.id.emptyView})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.rlcity:

                if (!CommonUtil.isBlank(cityJson)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CityPickerActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_PICK_CITY);
                } else {
                    new HomeTask(TASK_GET_AREA_LIST).execute();
                }
                break;
            case R.id.emptyView:
                emptyView.setVisibility(View.GONE);
                new HomeTask(TASK_GET_HOME_LIST).execute(userCity);

            default:
                break;

        }
    }

    /**
     * Acts only on the picker's request code with RESULT_OK and a "city" extra. The city name
     * becomes userCity, the label is updated, the home list is refetched, and the name is saved
     * per user id so the next onCreateView starts from it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_CITY) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("city")) {
                    userCity = ((City) data.getSerializableExtra("city")).getName();
                    tvCity.setText(userCity + "");
                    new HomeTask(TASK_GET_HOME_LIST).execute(userCity);
                    SharedPreferencesUtils.setSpCity(getUserInfo().id, userCity);
                }
            }
        }
    }

    /**
     * Each request builds a new HomeTask; the code passed to the constructor decides which
     * endpoint is posted and how the result is applied to the fragment's fields and views.
     */
    private class HomeTask extends MyLoadingAsyncTask<Object, Void, ResultData> {

        private int task = -1;

        public HomeTask(int task) {
            // The loading text comes from string resources and is passed to the parent task with
            // the activity.
            super(getActivity(), getString(R.string.str_loading_wait));
            this.task = task;
            switch (task) {
                default:
                    break;
                case TASK_GET_AREA_LIST:
                    // Only the area-list fetch passes false to setShowLoadingDialog; the home-list
                    // and web-address fetches keep the parent's default.
                    setShowLoadingDialog(false);
                    break;
            }
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;
            switch (task) {
                case TASK_GET_AREA_LIST:
                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("uid", getUserInfo().getId());
                    data = APIHttp.post(APIUrls.URL_GET_AREA_GET_ALLAREA_LISET, values);
                    break;
                case TASK_GET_HOME_LIST:
                    HashMap<String, String> hvalues = new HashMap<String, String>();
                    hvalues.put("uid", getUserInfo().getId());
                    // Callers must pass the area name as the first argument, and it is cast to
                    // String; onCreateView, onClick and onActivityResult all pass userCity.
                    hvalues.put("areaName", (String) params[0]);
                    data = APIHttp.post(APIUrls.URL_POST_PLUGINS_LIST_HOME, hvalues);
                    break;
                case TASK_GET_WEBURL:
                    HashMap<String, String> wvalues = new HashMap<String, String>();
                    wvalues.put("pid", (String) params[0]);
                    // This request is identified by the user's token rather than uid, which is why
                    // both item click handlers check that the token is not blank before starting
                    // it.
                    wvalues.put("token", getUserInfo().getToken());
                    data = APIHttp.post(APIUrls.URL_POST_PLUGINSINFO, wvalues);
                    break;
                default:
                    break;
            }
            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (task) {
                    default:
                        break;
                    case TASK_GET_AREA_LIST:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // The whole response text is kept, not a parsed form; it serves as
                                // the readiness check in onClick.
                                cityJson = resultData.getData().toString();
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getActivity(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_GET_HOME_LIST:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // Applies the same steps as initData and getAppData, but directly
                                // rather than through the handler.
                                homeEntity = HomeEntity.getInstanceFromJson(json);
                                pAdapter.refreshData(homeEntity.homePluginss);
                                myAdapter.refreshData(homeEntity.myPluginss);
                                bannerAdapter.setBannerEntity(homeEntity);
                                scrollView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                MsgCache.get().put("AppData_group", homeEntity);
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getActivity(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_GET_WEBURL:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // The plugin details sit under "data"; only their address is
                                // forwarded, under the same "address" key the banner click uses.
                                JSONObject pluginJson = json.optJSONObject("data");
                                HomePluginsEntity plugins = HomePluginsEntity.getInstanceFromJson(pluginJson);
                                Bundle bundle = new Bundle();
                                bundle.putString("address", plugins.address);
                                openActivity(WebViewActivity.class, bundle);
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getActivity(), msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } else {
                switch (task) {
                    default:
                        break;
                    case TASK_GET_HOME_LIST:
                        showEmptyView();
                        break;
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            switch (task) {
                default:
                    break;
                case TASK_GET_HOME_LIST:
                    showEmptyView();
                    break;
            }
        }
    }

    /**
     * Backs the top grid from homeEntity.homePluginss. refreshData keeps the list it is given as
     * its own list and ignores null, so the previous items stay on screen. loadMoreData appends to
     * whatever list is current.
     */
    public class HomePluginsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<HomePluginsEntity> datas = new ArrayList<>();

        public void refreshData(List<HomePluginsEntity> datas) {
            if (datas != null) {
                this.datas = datas;
                notifyDataSetChanged();
            }
        }

        public void loadMoreData(List<HomePluginsEntity> datas) {
            if (datas != null) {
                this.datas.addAll(datas);
                notifyDataSetChanged();
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item layout is inflated without a parent view group.
            View view = getLayoutInflater(getArguments()).inflate(R.layout.view_advertising_list_item, null);
            RecyclerView.ViewHolder viewHolder = new HomePluginsAdapter.ItemHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HomePluginsAdapter.ItemHolder itemHolder = (HomePluginsAdapter.ItemHolder) holder;

            HomePluginsEntity item = datas.get(position);
            itemHolder.name.setText("" + item.name);
            // The name is concatenated with an empty string, so a null name shows as the text
            // null; the image is loaded by GlideLoader from item.icon.
            GlideLoader.LoderCircleAvatar(getActivity(), item.icon, itemHolder.icon);

        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        /**
         * The whole row is the click target. onClick looks up the entity at the holder's adapter
         * position and requests its web address by id when a token exists, and otherwise shows a
         * fixed toast.
         */
        private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView icon;
            private TextView name;

            public ItemHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                name = (TextView) itemView.findViewById(R.id.userName);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                HomePluginsEntity item = datas.get(getAdapterPosition());

                if (!CommonUtil.isBlank(getUserInfo().getToken())) {
                    // The id is turned into a String by concatenation because doInBackground casts
                    // params[0] to String.
                    new HomeTask(TASK_GET_WEBURL).execute("" + item.id);
                } else {
                    ToastUtils.showShort(getActivity(), "请登录");
                }
            }
        }
    }


    /**
     * Backs the second grid from homeEntity.myPluginss with the same refresh rules, layout and
     * click path as HomePluginsAdapter.
     */
    public class MyPluginsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<HomePluginsEntity> datas = new ArrayList<>();

        public void refreshData(List<HomePluginsEntity> datas) {
            if (datas != null) {
                this.datas = datas;
                notifyDataSetChanged();
            }
        }

        public void loadMoreData(List<HomePluginsEntity> datas) {
            if (datas != null) {
                this.datas.addAll(datas);
                notifyDataSetChanged();
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater(getArguments()).inflate(R.layout.view_advertising_list_item, null);
            RecyclerView.ViewHolder viewHolder = new ItemHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;

            HomePluginsEntity item = datas.get(position);
            itemHolder.name.setText("" + item.name);
            GlideLoader.LoderCircleAvatar(getActivity(), item.icon, itemHolder.icon);

        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView icon;
            private TextView name;

            public ItemHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                name = (TextView) itemView.findViewById(R.id.userName);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                HomePluginsEntity item = datas.get(getAdapterPosition());
                if (!CommonUtil.isBlank(getUserInfo().getToken())) {
                    new HomeTask(TASK_GET_WEBURL).execute("" + item.id);
                } else {
                    ToastUtils.showShort(getActivity(), "请登录");
                }
            }
        }
    }

    /**
     * Stored as the tag of a banner page view so that a reused page can skip the findViewById
     * lookups.
     */
    static class BannerViewHolder {
        ImageView img;
        TextView title;
    }

    /**
     * Only makes emptyView visible; scrollView keeps its current visibility.
     */
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Supplies banner pages from homeEntity.banners. Its count starts at zero from the empty list
     * and follows the size of whichever list setBannerEntity last stored.
     */
    private class BannerAdapter extends RecyclingPagerAdapter {

        private List<BannerEntity> banners = new ArrayList<>();

        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            BannerViewHolder holder;
            // A new page view is inflated and its holder tagged only when no recycled view is
            // offered; otherwise the tagged holder is reused.
            if (convertView == null) {
                holder = new BannerViewHolder();
                convertView = View.inflate(getContext(), R.layout.view_custom_page_banner_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (BannerViewHolder) convertView.getTag();
            }

            final BannerEntity item = banners.get(position);
            Glide.with(getActivity()).load(item.image).into(holder.img);
            // The listener is set again on every bind, so a recycled page opens the URL of the
            // banner now at this position rather than the one it showed before.
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putString("address", item.url);
                            openActivity(WebViewActivity.class, bundle);
                        }
                    }).start();
                }
            });

            return convertView;
        }

        /**
         * Stores the entity's list by reference and redraws; banners must not be null, because
         * getCount calls size on it.
         */
        public void setBannerEntity(HomeEntity homeEntity) {

            this.banners = homeEntity.banners;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.banners.size();
        }
    }
}
