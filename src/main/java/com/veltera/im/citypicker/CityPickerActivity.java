/*
 * City picker screen. It reads three bundled JSON area files and builds a letter-ordered city list
 * with recent and hot sections. It also runs a one-shot location lookup and returns the chosen
 * city and district to the caller as an activity result. onCreate loads the JSON text,
 * getStringjson fills mAllCities, initData builds the recent and hot lists and the adapter,
 * initView wires the list, letter bar and search, and initLocation starts the location client.
 * initData must run before initView and before any location callback, because both use
 * mCityAdapter. Every selection ends in backWithData, which saves the city name to history and
 * returns province, city and district IDs.
 */
package com.veltera.im.citypicker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.veltera.baseim.utils.PermissionUtils;
import com.veltera.im.R;
import com.veltera.im.citypicker.adapter.CityListAdapter;
import com.veltera.im.citypicker.adapter.ResultListAdapter;
import com.veltera.im.citypicker.model.City;
import com.veltera.im.citypicker.model.CityZoon;
import com.veltera.im.citypicker.model.Provincial;
import com.veltera.im.citypicker.utils.PinyinUtils;
import com.veltera.im.citypicker.utils.Utils;
import com.veltera.im.citypicker.view.SideLetterBar;
import com.veltera.im.model.AreaEntity;
import com.veltera.im.model.ZoonsEntity;
import com.veltera.im.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择
 * 定位及城市选择接口
 */
public class CityPickerActivity extends CheckPermissionsActivity implements View.OnClickListener {

    private static final String TAG = "CityPickerActivity";

    private TextView cancelBtn;
    private ImageView clearBtn;
    private ViewGroup emptyView;
    private EditText searchBox;
    private ListView mListView;
    private ListView mResultListView;
    private SideLetterBar mLetterBar;

    private CityListAdapter mCityAdapter;
    private ResultListAdapter mResultAdapter;
    /**
     * Cities grouped by section letter, filled once by getStringjson; the recent, hot, search and
     * location-matching code all draw from this list.
     */
    private List<City> mAllCities = new ArrayList<>();
    /**
     * Filled in reverse order of the stored history array, so the last saved name is listed first.
     */
    private List<City> mRecentlyCities = new ArrayList<>();
    private List<City> mHotDoorCities = new ArrayList<>();
    /**
     * Holds the current search matches; it is set to null when the search is cleared.
     */
    private List<City> mResultCities = new ArrayList<>();
    /**
     * Passed in by the caller under the "city" extra; when it is non-null, its districts are shown
     * at start and the location callback leaves the district data alone.
     */
    private City mCurrentCity;
    private CityZoon mCurrentCityZoon;
    /**
     * Starts empty and gets the located city name; on a match it is replaced by the matching City
     * from mAllCities.
     */
    private City localtionCity = new City();
    private String cityJson = "";
    private static final int LOCATION_REQUEST_CODE = 100;
    /**
     * Raw JSON text of the three asset files: area_first is read as an object keyed by a city's
     * parent id, area_second supplies the city list, and area_three supplies the districts.
     */
    String area_first;
    String area_second;
    String area_three;
    /**
     * District name from the last successful fix; backWithData(City) uses it to pick the matching
     * district.
     */
    private String district;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_activity_city_list);
        // If permission is missing, the request is sent and the grant arrives later in
        // onRequestPermissionsResult, which starts location again; initLocation below still runs
        // either way.
        checkPermissionsAll(PermissionUtils.LOCATION, LOCATION_REQUEST_CODE);// 申请权限

        mCurrentCityZoon = (CityZoon) getIntent().getSerializableExtra("cityZoon");
        mCurrentCity = (City) getIntent().getSerializableExtra("city");


        if (mCurrentCity != null){
            Log.e(TAG, "onCreate: " + mCurrentCity.getName());
        }

        area_first = FileUtils.getJson("area_first.json", this);//获取assets目录下的json文件数据
        area_second = FileUtils.getJson("area_second.json",this);//获取assets目录下的json文件数据
        area_three = FileUtils.getJson("area_three.json",this);//获取assets目录下的json文件数据
        Log.e(TAG, "getStringjson: " + area_second.toString());

        //无json文件，无法加载该界面
        if (isBlank(area_second)) {
            finish();
        }

        //1.得到城市
        getStringjson(area_second);
        //2.初始化数据
        initData();
        //3.初始化view
        initView();
        //4.定位
        initLocation();
    }

    /**
     * Parses the city list through AreaEntity, then makes one pass over all cities for each of the
     * 28 section labels. Cities end up grouped by the first letter PinyinUtils gives for their
     * pinyin, in section order, and keep their source order within a letter. A city whose first
     * letter yields B is appended after every A city. Cities whose letter matches no label are
     * dropped. On a JSON error nothing is added.
     */
    public void getStringjson(String area_second) {
        List<City> mList = new ArrayList<>();
        String[] sections = new String[]{"定位", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
                "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        try {
            JSONObject json = new JSONObject(area_second);
            AreaEntity areaEntity = AreaEntity.getInstanceFromJson(json);
            mList.addAll(areaEntity.cities);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int j = 0; j < sections.length; j++) {
            for (int i = 0; i < mList.size(); i++) {
                if (sections[j].equals(PinyinUtils.getFirstLetter(mList.get(i).getPinyin()))) {
                    City city = mList.get(i);
                    mAllCities.add(city);
                }
            }
        }
    }

    /**
     * True for null, the empty string, or the literal text "null"; because it uses equals, a
     * non-String object is never blank.
     */
    public static boolean isBlank(Object s) {
        return s == null || s.equals("") || s.equals("null");
    }

    /****
     * 高德地图定位
     */
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Destroys any earlier client before creating a new one, so repeated calls from the locate
     * button and the permission callback leave only one client. With once-location set, the client
     * reports a single fix and then stops; high-accuracy mode is requested.
     */
    private void initLocation() {
        Log.d(TAG, "initLocation: ");
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        mLocationOption = new AMapLocationClientOption();
        mlocationClient = new AMapLocationClient(this);
        mlocationClient.setLocationListener(locationListener);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(true);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    /********
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            Log.d(TAG, "onLocationChanged: ");
            if (null != loc) {
                //解析定位结果
                if (loc.getErrorCode() == 0) {
                    String result = Utils.getLocationStr(loc);
                    Log.d(TAG, "onLocationChanged: result " + result);
                    localtionCity.setName(loc.getCity());
                    district = loc.getDistrict();
                    String cityName = loc.getCity().replace("市", "");
                    Log.e(TAG, "onLocationChanged: cityName" + cityName);
                    for (int i = 0; i < mAllCities.size(); i++) {
                        City citys = mAllCities.get(i);
                        if (citys.getName().equals("北京")) {
                            Log.e(TAG, "onLocationChanged: 北京");
                        }
                        if (citys.getName().equals(cityName)) {
                            // The province is looked up through the matched city's parent id in
                            // area_first.
                            Provincial mProvincial = getProvincialjson(area_first, citys);
                            Log.e(TAG, "onLocationChanged: mProvincial" + mProvincial.getName());
                            //得到当前省份
                            if(mCurrentCity == null){

                                mCityAdapter.setCityZoonData(getCityZoonjson(area_three, citys,mProvincial),citys);//得到第二集合
                            }

                            localtionCity = citys;
                            // The same states reach the adapter throughout: SUCCESS after a match,
                            // FAILED on a failed or null result, LOCATING before a new attempt.
                            mCityAdapter.updateLocateState(CityListAdapter.SUCCESS, localtionCity);
                            return;
                        }
                    }
                } else {//定位错误
                    mCityAdapter.updateLocateState(CityListAdapter.FAILED, null);
                }
            } else {
                mCityAdapter.updateLocateState(CityListAdapter.FAILED, null);
            }
        }
    };

    /**
     * Must run after getStringjson because every lookup here scans mAllCities. A history name or
     * hot name is added once for each city with that exact name, and names absent from the list
     * are skipped. Hot cities follow the fixed array order.
     */
    private void initData() {
        String[] history_arr = FileUtils.getHistoryList(this);
        for(int i = history_arr.length -1 ; i>= 0 ; i--) {
            for (int j = 0; j < mAllCities.size(); j++) {
                City citys = mAllCities.get(j);
                if (citys.getName().equals( history_arr[i])) {
                    mRecentlyCities.add(citys);
                }
            }
        }

        String[] hotCity = new String[]{"北京", "上海", "广州", "深圳", "武汉", "天津", "西安", "南京", "杭州", "成都", "重庆"};
        for (int i = 0; i < hotCity.length; i++) {
            for (int j = 0; j < mAllCities.size(); j++) {
                City citys = mAllCities.get(j);
                if (citys.getName().equals(hotCity[i])) {
                    mHotDoorCities.add(citys);
                }
            }
        }

        mCityAdapter = new CityListAdapter(this, mAllCities, mRecentlyCities, mHotDoorCities);
        mCityAdapter.setOnCityClickListener(new CityListAdapter.OnCityClickListener() {
            @Override
            public void onCityZoonClick(CityZoon cityZoon, City city) {
                backWithData(cityZoon, city);
            }
            @Override
            public void onCityClick(City city) {
                backWithData(city);
            }

            @Override
            public void onLocateClick() {
                // If permission is missing, this only issues the request and does not show
                // LOCATING; on a later grant, onRequestPermissionsResult restarts location.
                if(checkPermissionsAll(PermissionUtils.LOCATION, LOCATION_REQUEST_CODE)) {
                    mCityAdapter.updateLocateState(CityListAdapter.LOCATING, null);
                    initLocation();
                }
            }
        });

        // Starts with no data; the search watcher supplies each result list.
        mResultAdapter = new ResultListAdapter(this, null);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listview_all_city);
        mListView.setAdapter(mCityAdapter);

        //设置当前城市有值
        if (mCurrentCity != null) {
            // The caller's city districts are loaded up front; the location callback checks
            // mCurrentCity and then skips replacing them.
            Provincial mProvincial = getProvincialjson(area_first, mCurrentCity);
            mCityAdapter.setCityZoonData( getCityZoonjson(area_three, mCurrentCity,mProvincial),mCurrentCity);//得到第二集合
        }
        TextView overlay = (TextView) findViewById(R.id.tv_letter_overlay);  // 中间的数字和字母
        mLetterBar = (SideLetterBar) findViewById(R.id.side_letter_bar);  // 右边数字 + 字母
        mLetterBar.setOverlay(overlay);
        mLetterBar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // Maps the touched letter to the adapter row where that section starts and jumps
                // the list there.
                int position = mCityAdapter.getLetterPosition(letter);
                mListView.setSelection(position);
            }
        });

        searchBox = (EditText) findViewById(R.id.et_search);  //搜索框
        // The watcher reads clearBtn, emptyView and mResultListView, which are assigned further
        // down; it only runs on text changes, after this method has finished.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // An empty keyword hides the whole search layer and never reaches searchCity.
                if (TextUtils.isEmpty(keyword)) {
                    clearBtn.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    mResultListView.setVisibility(View.GONE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                    mResultListView.setVisibility(View.VISIBLE);
                    // The list view is shown before searching. A null or empty result empties the
                    // list and shows the empty view.
                    mResultCities = searchCity(keyword);
                    mResultAdapter.changeData(mResultCities);
                    if (mResultCities == null || mResultCities.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        });
        emptyView = (ViewGroup) findViewById(R.id.empty_view);  // 空白布局
        mResultListView = (ListView) findViewById(R.id.listview_search_result);
        mResultListView.setAdapter(mResultAdapter);
        mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are the copies made by searchCity, so the province lookup uses the copied
                // parent id.
                backWithData(mResultAdapter.getItem(position));
            }
        });
        clearBtn = (ImageView) findViewById(R.id.iv_search_clear);
        cancelBtn = (TextView) findViewById(R.id.tv_search_cancel);
        clearBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * Looks up the chosen city's districts. It picks the one whose name equals the located
     * district, else the first one; for a city other than the located one, the names usually
     * differ and the first district is used. The history save and all result data happen only when
     * districts exist. Otherwise it still returns RESULT_OK, with an empty intent.
     */
    private void backWithData(City city) {
        Log.d(TAG, "backWithData: city "+city.name);
        Log.d(TAG, "backWithData: district "+district);
        Provincial mProvincial = getProvincialjson(area_first, city);
        List<CityZoon> cityZoons = getCityZoonjson(area_three, city,mProvincial);
        Intent data = new Intent();
        JSONObject json  = new JSONObject();
        try {
            if(cityZoons!=null && cityZoons.size()>0){
                FileUtils.save(this,city.getName());
                CityZoon  cityZoon  =cityZoons.get(0);
                for (int i = 0; i <cityZoons.size() ; i++) {
                    if(cityZoons.get(i).name.equals(district)){
                        cityZoon = cityZoons.get(i);
                        break;
                    }
                }

                // The result JSON has the keys proId, proName, cityId, cityName, areaId and
                // areaName; the same objects are also attached as serializable "cityZoon" and
                // "city" extras.
                json.put("proId",cityZoon.getProvincialId());
                json.put("proName",cityZoon.getProvincialName());
                json.put("cityId",cityZoon.getParentId());
                json.put("cityName",cityZoon.getParentName());
                json.put("areaId",cityZoon.getId());
                json.put("areaName",cityZoon.getName());
                data.putExtra("result",json.toString());
                Bundle bundle = new Bundle();
                bundle.putSerializable("cityZoon",cityZoon);
                bundle.putSerializable("city",city);
                data.putExtras(bundle);
            }
            setResult(RESULT_OK, data);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when a district row is tapped: the given zone supplies all IDs, and the city name is
     * always saved to history before returning RESULT_OK.
     */
    private void backWithData(CityZoon cityZoon,City city) {
        Log.d(TAG, "backWithData: city "+city.name);
        Log.d(TAG, "backWithData: cityZoon "+cityZoon.name);
        Intent data = new Intent();
        JSONObject json  = new JSONObject();
        Log.e(TAG, "backWithData: city"+city.getName());
        try {
            FileUtils.save(this,city.getName());
            json.put("proId",cityZoon.getProvincialId());
            json.put("proName",cityZoon.getProvincialName());
            json.put("cityId",cityZoon.getParentId());
            json.put("cityName",cityZoon.getParentName());
            json.put("areaId",cityZoon.getId());
            json.put("areaName",cityZoon.getName());
            data.putExtra("result",json.toString());
            Bundle bundle = new Bundle();
            bundle.putSerializable("cityZoon",cityZoon);
            bundle.putSerializable("city",city);
            data.putExtras(bundle);
            Log.e(TAG, "backWithData: CityZoon"+cityZoon.getName());
            setResult(RESULT_OK, data);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_clear: {
                // Clearing the text also fires the watcher, which hides the same views; the
                // explicit hides here repeat that and then drop the results.
                searchBox.setText("");
                clearBtn.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                mResultListView.setVisibility(View.GONE);
                mResultCities = null;
                break;
            }
            case R.id.tv_search_cancel: {
                // Finishes without setResult, so the caller receives the default RESULT_CANCELED.
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Prefix match on the city name, compared character by character; for example, the keyword 南
     * matches 南京 but not 济南. Each match is returned as a new City built from five of the source
     * fields, so the list entries are not shared with mAllCities.
     */
    public List<City> searchCity(String keyword) {
        List<City> result = new ArrayList<>();
        for (City c : mAllCities) {
            if (c.getName().startsWith(keyword)) {
                City city = new City(c.getId(), c.getName(), c.getPinyin(), c.getType(), c.getParentId());
                result.add(city);
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // The location client is released so it does not outlive the screen.
        super.onDestroy();
        //销毁定位客户端。
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
            mlocationClient = null;
            mLocationOption = null;
        }
    }

    //===========权限判断==============//
    public boolean checkPermissionsAll(String type, int code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isAllGranted = PermissionUtils.checkPermissionAllGranted(this, type);
            if (!isAllGranted) {
                // 未全部授予时申请权限
                PermissionUtils.requestPermissions(this, type, code);

                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: " + requestCode);
        if (requestCode == LOCATION_REQUEST_CODE) { //location权限申请的返回
            // Only the first result is checked; a grant of that permission restarts location.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initLocation();
                Log.d(TAG, "onRequestPermissionsResult: 1 ");
            } else {
                Log.d(TAG, "onRequestPermissionsResult: 2 ");
            }
        }
    }

    /**
     * Parses area_first again on every call and reads the entry keyed by the city's parent id;
     * optJSONObject gives null when that key is absent.
     */
    public Provincial getProvincialjson(String area, City citys) {
        JSONObject json = null;
        try {
            json = new JSONObject(area);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject proJson = json.optJSONObject(citys.getParentId());
        Log.e(TAG, "getProvincialjson: "+citys.getParentId());
        Provincial mProvincial = Provincial.getInstanceFromJson(proJson);
        return mProvincial;
    }


    /**
     * Parses area_three on every call and lets ZoonsEntity build the zone list from it for the
     * given city and province; on a JSON error it returns an empty list.
     */
    public List<CityZoon> getCityZoonjson(String area_three, City citys, Provincial mProvincial) {
        List<CityZoon> mCityZoonList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(area_three);
            ZoonsEntity areaEntity = ZoonsEntity.getInstanceFromJson(json, citys,mProvincial);
            mCityZoonList.addAll(areaEntity.cityZoons);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mCityZoonList;
    }

}
