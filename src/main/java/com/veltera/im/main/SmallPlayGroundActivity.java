/*
 * Hosts an HTML5 page and answers its native requests: device location and the matching province,
 * city and district, straight-line distances, picking, cropping and uploading photos, opening
 * chats, login and the city picker, and showing or hiding the tab bar. Replies and relayed local
 * broadcasts go back to the page through sendEventToHtml5, mostly from short-lived background
 * threads that sleep first. The location fields and cityData are shared across the map callbacks,
 * the broadcast receiver and the page requests. onCreate must load the three area JSON strings
 * before initLocation, because each successful location fix reads them.
 */
package com.veltera.im.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.PermissionUtils;
import com.veltera.im.ImApplication;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.activity.ClipPictureActivity;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.activity.UserLoginActivity;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.citypicker.CityPickerActivity;
import com.veltera.im.citypicker.model.City;
import com.veltera.im.citypicker.model.CityZoon;
import com.veltera.im.citypicker.model.Provincial;
import com.veltera.im.citypicker.utils.Utils;
import com.veltera.im.madia.WXCameraActivity;
import com.veltera.im.model.AreaEntity;
import com.veltera.im.model.MapBean;
import com.veltera.im.model.ZoonsEntity;
import com.veltera.im.utils.FileUtils;
import com.veltera.im.utils.LoadingManager;
import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationSource so the map calls activate and deactivate to start and stop location,
 * and AMapLocationListener so the location client delivers each fix to onLocationChanged.
 */
public class SmallPlayGroundActivity extends ExternalActivity implements LocationSource,
        AMapLocationListener {
    private static final String TAG = "SmallPlayGroundActivity";
    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts are relayed only while
     * the activity exists.
     */
    private NewMsgReceiver newMsgReceiver = null;
    /**
     * Holds the latest value the page asked for. The UI-thread runnable reads it when it runs, so
     * a later request that arrives first wins.
     */
    private boolean isTabBarHidden = false;
    /**
     * Set to a copy of the first record passed to upCurrentCityData, then replaced by each later
     * record itself.
     */
    private JSONObject mCurrentCityData;
    /**
     * Set only by a SELE_CITY_INFO broadcast and handed to the city picker as its starting
     * selection. It is null until that broadcast arrives.
     */
    private CityZoon mCurrentCityZoon;
    /**
     * Origin for the distance requests, together with mLatitude. getLocaMsg, getDistance,
     * getDistances and upCurrentCityData write it, partly from background threads.
     */
    private double mLongitude;
    private double mLatitude;
    private AMap mAMap;
    /**
     * Non-null only between activate and deactivate. onLocationChanged ignores fixes while it is
     * null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Created lazily in activate and destroyed and cleared in deactivate, so each activation after
     * a deactivate builds a new client.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * JSON text of the last location record received by broadcast. It must hold Nowlongitude and
     * Nowlatitude. While it is blank, locationInfo and both distance requests do nothing.
     */
    private String cityData;
    private String seleCityData;
    private LocalBroadcastManager localBroadcastManager = null;

    /**
     * Request codes for activities started through getParent(), so their results arrive at the
     * parent activity rather than here.
     */
    private static final int RESULT_GALLERY = 200;
    private static final int RESULT_CAMERA = 300;
    private static final int RESULT_CROP = 400;
    private static final int RESULT_SELE_CITY = 700;
    /**
     * Task ids for UpdateTask. They are compared only against the task field, never against
     * request codes, so the shared value 200 with RESULT_GALLERY does not clash.
     */
    private static final int TASK_PUT_PICTURE = 100;
    private static final int TASK_PUT_PICTURE_LIST = 200;

    /**
     * Static, so the crop flag from the last openAlbum request is shared by every instance of this
     * activity.
     */
    private static int crop = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // The receiver listens only on the app-local broadcast manager. It hears the four actions
        // below and nothing system-wide.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        newMsgReceiver = new NewMsgReceiver();
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDAT_CITY_INFO");
        intentFilter.addAction("SELE_CITY_INFO");
        intentFilter.addAction("ACTION_REFRESH_LIST");
        intentFilter.addAction("ACTION_KEYCODE_BACK");
        localBroadcastManager.registerReceiver(newMsgReceiver, intentFilter);
        // These three strings feed getLocaMsg, getProvincialjson and getCityZoonjson. They are
        // loaded before initLocation so a fix never finds them null.
        area_first = FileUtils.getJson("area_first.json", this);
        area_second = FileUtils.getJson("area_second.json", this);
        area_three = FileUtils.getJson("area_three.json", this);
        initLocation();
    }

    @Override
    protected void onPageFinished(WebViewProvider webViewProvider, String s) {
        // Once the page has loaded, the stored user's details are pushed to it.
        super.onPageFinished(webViewProvider, s);
        Log.e(TAG, "onPageFinished: UserDetailsListener");
        UserDetailsListener();
    }

    /**
     * Sends the cached user's fields to the page as the UserDetails event on a background thread,
     * after a 1.5 s sleep. Nothing is sent when the token is blank, which includes the case where
     * no user is cached.
     */
    private void UserDetailsListener() {
        Log.d(TAG, "UserDetails: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getUserInfo re-reads the cache on every call and never returns null, so each
                    // field below comes from a fresh read.
                    if (!CommonUtil.isBlank(getUserInfo().getToken())) {
                        Thread.sleep(1500);
                        /*整理需要发送的数据*/
                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("uid", getUserInfo().id);
                            extra.put("token", getUserInfo().token);
                            extra.put("phone", getUserInfo().phone);
                            extra.put("name", getUserInfo().name);
                            extra.put("icon", getUserInfo().icon);
                            extra.put("vip", getUserInfo().vip);
                            extra.put("money", getUserInfo().money);
                            extra.put("weiId", getUserInfo().weiId);
                            extra.put("qqId", getUserInfo().qqId);
                            extra.put("aliId", getUserInfo().aliId);
                            extra.put("riderType", getUserInfo().riderType);
                            extra.put("sid", getUserInfo().sid);
                            extra.put("subType", getUserInfo().subType);
                            sendEventToHtml5("UserDetails", extra);
                            Log.d(TAG, "run: UserDetails sent");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected boolean onHtml5AccessRequest(WebViewProvider webViewProvider, final UZModuleContext uzModuleContext) {
        // Dispatches on the request's name. Unknown names fall through, and the method still
        // returns true.
        String name = uzModuleContext.optString("name");
        Log.d(TAG, "onHtml5AccessRequest: name " + name);
        if ("locationInfo".equals(name)) {
            // With no cityData yet, nothing is answered here. The page receives location later
            // through the UPDAT_CITY_INFO relay or the result of a fix.
            if (!CommonUtil.isBlank(cityData)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1500);
                            JSONObject jsonObject;
                            jsonObject = new JSONObject(cityData);
                            Log.e(TAG, "run: cityData" + jsonObject.toString());
                            sendEventToHtml5("sendLocationInfo", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else if ("ForDistance".equals(name)) {
            // extra.locationArray holds objects with longitude and latitude. A missing coordinate
            // becomes NaN through optDouble, and that NaN is carried into the distance.
            JSONObject extra = uzModuleContext.optJSONObject("extra");
            JSONArray locationArray = extra.optJSONArray("locationArray");
            List<MapBean> mDistanceList = new ArrayList<>();
            for (int i = 0; i < locationArray.length(); i++) {
                JSONObject optJSONObject = locationArray.optJSONObject(i);
                double longitude = optJSONObject.optDouble("longitude");
                double latitude = optJSONObject.optDouble("latitude");
                MapBean mapBean = new MapBean(longitude, latitude);
                mDistanceList.add(mapBean);
            }
            getDistance(mDistanceList);
        } else if ("ForDistances".equals(name)) {
            JSONObject extra = uzModuleContext.optJSONObject("extra");
            JSONArray locationArray = extra.optJSONArray("locationArray");
            List<MapBean> mDistanceList = new ArrayList<>();
            for (int i = 0; i < locationArray.length(); i++) {
                JSONObject optJSONObject = locationArray.optJSONObject(i);
                double longitude = optJSONObject.optDouble("longitude");
                double latitude = optJSONObject.optDouble("latitude");
                MapBean mapBean = new MapBean(longitude, latitude);
                mDistanceList.add(mapBean);
            }
            getDistances(mDistanceList);
        } else if ("tabBarHidden".equals(name)) {
            JSONObject extra = uzModuleContext.optJSONObject("extra");
            isTabBarHidden = extra.optBoolean("isTabBarHidden");
            // The tab bar change is posted to the UI thread. The value is read when the runnable
            // runs, not when it is posted.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XxcMainActivity.setTabBarHidden(isTabBarHidden);
                }
            });
        } else if (name.equals("openWin")) {
            JSONObject extra = uzModuleContext.optJSONObject("extra");
            Log.e(TAG, "onHtml5AccessRequest: openWin" + extra.toString());
            if (extra.optString("name").equals("customerChat")) {
                Log.e(TAG, "onHtml5AccessRequest: customerChat " + extra.toString());
                JSONObject param = extra.optJSONObject("param");
                String chatName = param.optString("name");
                String type = param.optString("type");
                String id = param.optString("id");
                // Type "1" opens a friend chat. Any other value, including an empty one, opens a
                // group chat with the same id.
                if (type.equals("1")) {
                    IMChatActivity.startChat(this,
                            getUserInfo().getId(),
                            getUserInfo().getIcon(),
                            "friend",
                            id,
                            chatName,
                            "");
                } else {
                    IMChatActivity.startChat(this,
                            getUserInfo().getId(),
                            getUserInfo().getIcon(),
                            "group",
                            id,
                            chatName,
                            "");
                }
            } else if (extra.optString("name").equals("seleCity")) {
                // The picker gets the current district and city, which may be null before any
                // selection. Its result goes to the parent under RESULT_SELE_CITY.
                Intent intent = new Intent(this, CityPickerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("cityZoon", mCurrentCityZoon);
                bundle.putSerializable("city", mCurrentCity);
                intent.putExtras(bundle);
                getParent().startActivityForResult(intent, RESULT_SELE_CITY);
            }
        } else if (name.equals("openLogin")) {
            JSONObject extra = uzModuleContext.optJSONObject("extra");
            // Opens the login screen, logs out of the messaging API and removes the cached user.
            // After this, getUserInfo returns an empty UserInfo.
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivity(intent);
            ImApplication.getInstance().getmAgoraAPI().logout();
            MsgCache.get(getApplication()).remove("user_info");
        } else if (name.equals("openAlbum")) {
            JSONObject extra = uzModuleContext.optJSONObject("extra");
            // optInt yields 0 when crop is absent. This local value shadows the static field,
            // which PhotoAlertDialog then sets.
            int crop = extra.optInt("crop");
            Log.e(TAG, "onHtml5AccessRequest: " + crop);
            PhotoAlertDialog(crop);
        } else if (name.equals("goToHome")) {
            // Other local receivers handle GO_TO_HOME; this class only sends it.
            Intent intent = new Intent("GO_TO_HOME");
            localBroadcastManager.sendBroadcast(intent);
        }
        return true;
    }

    private void initLocation() {
        if (mAMap == null) {
            // The map comes from a MapView that is not added to any layout here. It is used only
            // to drive location through this LocationSource.
            mAMap = new MapView(this).getMap();
        }
        setUpMap();
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Registering this object as the map's LocationSource is what lets the map call activate
        // and deactivate.
        mAMap.setLocationSource(this);// 设置定位监听
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        mAMap.setMyLocationEnabled(true);// 显示定位蓝点并进行定位
        mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        // mLocationOption and mlocationClient are created only in activate, so these lines need
        // activate to have run first. They switch the client to a single fix and restart it.
        mLocationOption.setOnceLocation(true);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
        // Forcing a minimum zoom of 16, moving the camera to 16 and then resetting the limits
        // leaves the camera at zoom 16 with the default zoom range.
        mAMap.setMinZoomLevel(Float.valueOf("16"));
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(Float.valueOf("16")));
        mAMap.resetMinMaxZoomPreference();
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);// 隐藏默认的定位按钮
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.d(TAG, "onLocationChanged: ");
        // Fixes are dropped after deactivate, and also when the client sends no location.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                String location = Utils.getLocationStr(amapLocation);
                Log.e(TAG, "onLocationChanged: " + location.toString());
                getLocaMsg(amapLocation.getPoiName(), amapLocation.getAddress(), amapLocation.getLongitude(), amapLocation.getLatitude(), amapLocation.getCity(), amapLocation.getDistrict());
            } else {
                // On failure the page still gets a sendLocationInfo record of the same shape: zero
                // coordinates, empty ids and names, and success "true".
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1500);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("Nowlatitude", 0);
                            jsonObject.put("Nowlongitude", 0);
                            jsonObject.put("proId", "");
                            jsonObject.put("proName", "");
                            jsonObject.put("cityId", "");
                            jsonObject.put("cityName", "");
                            jsonObject.put("areaId", "");
                            jsonObject.put("areaName", "");
                            jsonObject.put("success", "true");
                            sendEventToHtml5("sendLocationInfo", jsonObject);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        Log.d(TAG, "activate: ");
        // The listener is replaced on every call, but the client is built only once while it
        // exists. A second activate therefore does not start another client.
        mListener = onLocationChangedListener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        Log.d(TAG, "deactivate: ");
        // Clearing the listener first makes any fix that arrives during shutdown get ignored.
        // Nulling the client lets the next activate recreate it.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Resolves a fix into a page record on a background thread after a 1.5 s sleep. It strips one
     * character from the city name, finds the first bundled city with that name, looks up its
     * province, then finds the district named by the fix.
     */
    private void getLocaMsg(final String name, final String address, final double longitude, final double latitude, final String city, final String district) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                    JSONObject jsonObject = new JSONObject();
                    // Stores the fix as the distance origin before any table lookup, so the origin
                    // updates even when no city matches.
                    mLongitude = longitude;
                    mLatitude = latitude;
                    jsonObject.put("Nowlatitude", latitude);
                    jsonObject.put("Nowlongitude", longitude);

                    JSONObject json = new JSONObject(area_second);
                    AreaEntity areaEntity = AreaEntity.getInstanceFromJson(json);
                    // Cities are appended on every call. The loop below breaks on the first name
                    // match.
                    mAllCities.addAll(areaEntity.cities);
                    // Removes every "市" character from the city name, so a name ending in it
                    // matches the bundled name without it. For example, "X市" becomes "X".
                    String cityName = city.replace("市", "");
                    for (int i = 0; i < mAllCities.size(); i++) {
                        City citys = mAllCities.get(i);
                        if (citys.getName().equals(cityName)) {
                            Provincial mProvincial = getProvincialjson(area_first, citys);
                            CityZoon cityZoon = getCityZoonjson(area_three, citys, mProvincial, district);
                            if (cityZoon != null) {
                                // When the district is found, the record carries province, city
                                // and district ids and names. Here the city is the district's
                                // parent.
                                jsonObject.put("proId", cityZoon.getProvincialId());
                                jsonObject.put("proName", cityZoon.getProvincialName());
                                jsonObject.put("cityId", cityZoon.getParentId());
                                jsonObject.put("cityName", cityZoon.getParentName());
                                jsonObject.put("areaId", cityZoon.getId());
                                jsonObject.put("areaName", cityZoon.getName());

                                // The resolved district and city are broadcast as
                                // SELECT_CITY_SUCCESS to other local receivers. This receiver does
                                // not listen for that action.
                                Intent intent = new Intent("SELECT_CITY_SUCCESS");
                                // 发送广播
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("cityZoon", cityZoon);
                                bundle.putSerializable("city", citys);
                                intent.putExtras(bundle);
                                localBroadcastManager.sendBroadcast(intent);
                            }
                            // Stops at the first city with a matching name, even when its district
                            // was not found. In that case the record keeps only the coordinates.
                            break;
                        }
                    }
                    // success is always the string "true", whether or not a city and district were
                    // matched.
                    jsonObject.put("success", "true");
                    sendEventToHtml5("sendLocationInfo", jsonObject);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public UserInfo getUserInfo() {
        // Reads the app-wide cache on every call. A blank entry is replaced by an empty UserInfo,
        // so callers never receive null.
        UserInfo userInfo = (UserInfo) MsgCache.get(ImApplication.getInstance()).getAsObject("user_info");
        userInfo = CommonUtil.isBlank(userInfo) ? new UserInfo() : userInfo;
        return userInfo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        localBroadcastManager.unregisterReceiver(newMsgReceiver);
    }

    /**
     * Relays four local broadcasts to the page. The two location actions also update cityData, and
     * SELE_CITY_INFO also updates the current district and city.
     */
    private class NewMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Log.d(TAG, "onReceive: " + intent.getAction());
            if (intent.getAction().equals("UPDAT_CITY_INFO")) {
                // The thread reads the field cityData when it wakes, not this value. A newer
                // broadcast within the 1.5 s sleep makes both threads send the newer record.
                cityData = intent.getStringExtra("cityData");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1500);
                            JSONObject jsonObject;
                            jsonObject = new JSONObject(cityData);
                            Log.e(TAG, "run: cityData" + jsonObject.toString());
                            sendEventToHtml5("sendLocationInfo", jsonObject);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else if (intent.getAction().equals("SELE_CITY_INFO")) {
                cityData = intent.getStringExtra("cityData");
                // These feed the seleCity request, so the picker reopens on the last selected
                // district and city.
                mCurrentCityZoon = (CityZoon) intent.getSerializableExtra("cityZoon");
                mCurrentCity = (City) intent.getSerializableExtra("city");
                Log.e(TAG, "onReceive: SmallPlay" + cityData.toString());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Uses a 1 s sleep, unlike the 1.5 s used by the other location
                            // relays.
                            Thread.sleep(1000);
                            JSONObject jsonObject;
                            jsonObject = new JSONObject(cityData);
                            Log.e(TAG, "run: cityData" + jsonObject.toString());
                            sendEventToHtml5("sendLocationInfo", jsonObject);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else if (intent.getAction().equals("ACTION_REFRESH_LIST")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sends no payload; the event name alone tells the page to refresh.
                        sendEventToHtml5("refreshList", null);
                    }
                }).start();
            } else if (intent.getAction().equals("ACTION_KEYCODE_BACK")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendEventToHtml5("keyCodeBack", null);
                    }
                }).start();
            }
        }
    }

    /**
     * 一组数据的距离计算
     *
     * @param mDistanceList
     */
    public void getDistance(final List<MapBean> mDistanceList) {
        // Sends the straight-line distance in metres from the location in cityData to each given
        // point. Results come back as upLocationInfo, one {"distance": d} entry per point in input
        // order. Nothing is sent while cityData is blank.
        if (!CommonUtil.isBlank(cityData)) {
            try {
                // If cityData does not parse, the previous origin is kept. If a key is missing,
                // optDouble sets the origin coordinate to NaN.
                JSONObject jsonObject = new JSONObject(cityData);
                mLongitude = jsonObject.optDouble("Nowlongitude");
                mLatitude = jsonObject.optDouble("Nowlatitude");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // LatLng takes latitude first, while MapBean was built longitude first, so the
            // arguments are swapped on purpose. For example, MapBean(116.4, 39.9) becomes
            // LatLng(39.9, 116.4).
            final LatLng latlngCur = new LatLng(mLatitude, mLongitude);//得到经纬度
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < mDistanceList.size(); i++) {
                        LatLng latlngHotel = new LatLng(mDistanceList.get(i).getLatitude(), mDistanceList.get(i).getLongitude());//得到经纬度
                        // The list is read on the worker thread, so callers must not change it
                        // after this call. An empty list yields an empty upLocationInfo array.
                        double distance = AMapUtils.calculateLineDistance(latlngCur, latlngHotel);
                        JSONObject distanceJson = new JSONObject();
                        try {
                            distanceJson.put("distance", distance);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(distanceJson);
                    }
                    try {
                        jsonObject.put("upLocationInfo", jsonArray);
                        Thread.sleep(1500);
                        sendEventToHtml5("upLocationArray", jsonObject);
                        Log.e(TAG, "getDistance: jsonObject" + jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 距离计算，结果通过upLocationArrays事件发送
     *
     * @param mDistanceList
     */
    public void getDistances(final List<MapBean> mDistanceList) {
        if (!CommonUtil.isBlank(cityData)) {
            try {
                JSONObject jsonObject = new JSONObject(cityData);
                mLongitude = jsonObject.optDouble("Nowlongitude");
                mLatitude = jsonObject.optDouble("Nowlatitude");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final LatLng latlngCur = new LatLng(mLatitude, mLongitude);//得到经纬度
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < mDistanceList.size(); i++) {
                        LatLng latlngHotel = new LatLng(mDistanceList.get(i).getLatitude(), mDistanceList.get(i).getLongitude());//得到经纬度
                        double distance = AMapUtils.calculateLineDistance(latlngCur, latlngHotel);
                        JSONObject distanceJson = new JSONObject();
                        try {
                            distanceJson.put("distance", distance);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(distanceJson);
                    }
                    try {
                        jsonObject.put("upLocationInfo", jsonArray);
                        Thread.sleep(1500);
                        sendEventToHtml5("upLocationArrays", jsonObject);
                        Log.e(TAG, "getDistance: jsonObject" + jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    /**
     * 更新当前位置信息并发送给页面
     *
     * @param json
     */
    public void upCurrentCityData(final JSONObject json) {
        // The origin is updated right away and again when the thread wakes. mCurrentCityData is
        // set to a copy only when it was still null.
        mLongitude = json.optDouble("Nowlongitude");
        mLatitude = json.optDouble("Nowlatitude");
        if (mCurrentCityData == null) {
            try {
                mCurrentCityData = new JSONObject(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "upCurrentCityData: " + mCurrentCityData.toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                    mLongitude = json.optDouble("Nowlongitude");
                    mLatitude = json.optDouble("Nowlatitude");
                    // After the sleep, the caller's object itself replaces mCurrentCityData, so
                    // later changes to that object show through the field.
                    mCurrentCityData = json;
                    sendEventToHtml5("sendLocationInfo", json);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void PhotoAlertDialog(int crop) {
        // Stored statically before the dialog opens, so it survives until the user finishes
        // choosing.
        SmallPlayGroundActivity.crop = crop;
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("");
        dialog.setItems(R.array.media_list_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the gallery and 1 the camera, following the order of
                // R.array.media_list_dialog. If a permission is missing, it is requested and the
                // picker is not opened; the user has to choose again.
                switch (which) {
                    case 0:
                        if (checkPermissionsAll(PermissionUtils.STORAGE, RESULT_GALLERY)) {
                            intentMedia(RESULT_GALLERY);
                        }
                        break;
                    case 1:
                        if (checkPermissionsAll(PermissionUtils.CAMERA, RESULT_CAMERA)) {
                            intentMedia(RESULT_CAMERA);
                        }
                        break;
                }
            }
        });
        dialog.show();

        // Registers the callbacks on XxcMainActivity that receive the gallery, camera and crop
        // results started through the parent. They run in the order picker, then crop, then
        // upload.
        XxcMainActivity.setOnCropAndUpLoadListener(new XxcMainActivity.OnCropAndUpLoadListener() {
            String filePath = "";

            @Override
            public void onGallery(Intent data) {
                // The picked image is resolved to a file path through the MediaStore DATA column
                // of the first row. That path is then handed to the crop screen.
                Uri uri = CommonUtil.getPictureUri(data, SmallPlayGroundActivity.this);
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                filePath = cursor.getString(columnIndex);// 获取照片路径
                cursor.close();
                Intent intent = new Intent(SmallPlayGroundActivity.this, ClipPictureActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("filePath", filePath);
                intent.putExtras(bundle);
                getParent().startActivityForResult(intent, RESULT_CROP);
            }

            @Override
            public void onCamear(Intent data) {
                String mediaPath = data.getStringExtra("path"); //图片地址
                String type = data.getStringExtra("type"); //capture 拍照
                // Only a result of type "capture" goes on to cropping. Other camera result types
                // are ignored here.
                if (type.equals("capture")) {
                    Intent intent = new Intent(SmallPlayGroundActivity.this, ClipPictureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("filePath", mediaPath);
                    intent.putExtras(bundle);
                    getParent().startActivityForResult(intent, RESULT_CROP);
                }
            }

            @Override
            public void onCrop(Intent intent) {
                String clipPicture = intent.getStringExtra("clipPicture");
                Log.e(TAG, "onCrop: clipPicture" + clipPicture);
                // The cropped file is uploaded as TASK_PUT_PICTURE. On success, onPostExecute
                // sends its URL to the page as openAlbumListener.
                new UpdateTask(TASK_PUT_PICTURE).execute(clipPicture);
            }
        });
    }

    /**
     * Uploads a file to the user's upload URL on a background thread. On success it sends the "ok"
     * field of the reply to the page as PictureUpload. A parse failure or a missing file hides the
     * loading dialog.
     */
    private void uploadCover(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!CommonUtil.isBlank(path) && !CommonUtil.isBlank(getUserInfo().getUploadImgUrl())) {
                    Log.d(TAG, "run: getUserInfo().getUploadImgUrl() " + getUserInfo().getUploadImgUrl());
                    Log.d(TAG, "run: path " + path);
                    File file = new File(path);
                    try {
                        ResultData resultData = FileUtils.uploadFile(getUserInfo().getUploadImgUrl(), file);
                        if (ResultManager.isOk(resultData)) {
                            Log.d(TAG, "onPostExecute: " + resultData.getData());
                            try {
                                JSONObject json = new JSONObject((String) resultData.getData());
                                String mediaUrl = json.getString("ok");
                                sendPicturePath(mediaUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingManager.getInstance(SmallPlayGroundActivity.this).hideLoadingDialog();
                                    }
                                });
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingManager.getInstance(SmallPlayGroundActivity.this).hideLoadingDialog();
                            }
                        });
                    }
                } else {
                    // When the path or the upload URL is blank, the loading dialog is shown
                    // instead of uploading.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingManager.getInstance(SmallPlayGroundActivity.this).showLoadingDialog();
                        }
                    });
                }
            }
        }).start();
    }

    private void sendPicturePath(final String picture) {
        LogUtil.d(TAG, "sendPicturePath: picture " + picture);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject extra = new JSONObject();
                try {
                    // The page must read this key exactly as written, including its trailing
                    // space.
                    extra.put("picture ", picture);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendEventToHtml5("PictureUpload", extra);
            }
        }).start();
    }

    /**
     * 权限检测
     */
    public boolean checkPermissionsAll(String type, int code) {
        // Below API 23 permissions are granted at install, so true is returned. On newer versions
        // a missing permission is requested under the given code and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isAllGranted = PermissionUtils.checkPermissionAllGranted(this, type);
            if (!isAllGranted) {
                PermissionUtils.requestPermissions(this, type, code);
                return false;
            }
        }
        return true;
    }

    /**
     * Runs one of two uploads in the background, selected by task. The second constructor passes
     * its flag straight to MyLoadingAsyncTask.
     */
    private class UpdateTask extends MyLoadingAsyncTask<Object, String, ResultData> {
        private int task = -1;

        public UpdateTask(int task) {
            super(SmallPlayGroundActivity.this);
            this.task = task;
        }

        public UpdateTask(int task, boolean flag) {
            super(SmallPlayGroundActivity.this, flag);
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... param) {
            ResultData resultData = null;
            switch (task) {
                // A missing file leaves resultData null, so onPostExecute sends nothing.
                case TASK_PUT_PICTURE:
                    final String path = (String) param[0];
                    Log.d(TAG, "run: path " + path);
                    File file = new File(path);
                    try {
                        resultData = FileUtils.uploadFile(APIUrls.URL_UPLOAD_FILES, file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                // Each path is uploaded to the user's upload URL and each successful "ok" URL is
                // collected. Failed files are skipped, so urls can be shorter than the input and
                // positions can shift. With 3 files, progress shows 0/3, 0/3, 1/3, 2/3.
                case TASK_PUT_PICTURE_LIST: {
                    JSONArray filePaths = null;
                    try {
                        filePaths = new JSONArray(param[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray urlsArray = new JSONArray();
                    publishProgress(String.format("正在上传...%s/%s", 0, filePaths.length()));
                    for (int i = 0; i < filePaths.length(); i++) {
                        try {
                            resultData = FileUtils.uploadFile(getUserInfo().getUploadImgUrl(),
                                    new File((String) filePaths.get(i)));
                            if (ResultManager.isOk(resultData)) {
                                JSONObject json = new JSONObject((String) resultData.getData());
                                String mediaUrl = json.getString("ok");
                                urlsArray.put(mediaUrl);
                            }
                            publishProgress(String.format("正在上传...%s/%s", i, filePaths.length()));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The URL list is sent from the background thread here. onPostExecute does
                    // nothing for this task.
                    uploadImgsListener(urlsArray);
                    break;
                }
            }
            // For a list upload this is the result of the last file only.
            return resultData;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // Only a successful single-picture upload acts here. It parses the "ok" field of the
            // reply as the media URL.
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (task) {
                    case TASK_PUT_PICTURE:
                        try {
                            JSONObject json = new JSONObject((String) resultData.getData());
                            String mediaUrl = json.getString("ok");
                            openAlbumListener(mediaUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_PUT_PICTURE_LIST:
                        break;
                }
            }
        }
    }

    /**
     * Sends the page {"urls": [...]} as uploadImgsListener from a fresh thread.
     */
    private void uploadImgsListener(final JSONArray urls){
        Log.d(TAG, "uploadImgsListener: urls "+urls);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("urls",urls);
                    sendEventToHtml5("uploadImgsListener",jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the page {"url": url} as openAlbumListener from a fresh thread.
     */
    private void openAlbumListener(final String url) {
        Log.d(TAG, "openAlbumListener: url " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("url", url);
                    sendEventToHtml5("openAlbumListener", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Starts the image picker or the camera screen through the parent, with the matching request
     * code. Any other type does nothing.
     */
    public void intentMedia(int type) {
        if (type == RESULT_GALLERY) {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setType("image/*");
            getParent().startActivityForResult(i, RESULT_GALLERY);
        } else if (type == RESULT_CAMERA) {
            Intent intent = new Intent(this, WXCameraActivity.class);
            intent.putExtra("videoFile", FileUtils.getTempPath());
            intent.putExtra("type", 257);
            getParent().startActivityForResult(intent, RESULT_CAMERA);
        }
    }

    /**
     * mCurrentCity is set by SELE_CITY_INFO. mAllCities is filled by getLocaMsg. The area strings
     * are loaded in onCreate.
     */
    private City mCurrentCity;
    private List<City> mAllCities = new ArrayList<>();
    String area_first, area_second, area_three;

    /**
     * The province JSON is keyed by province id, and the city's parent id selects the entry. The
     * selected object is built into a Provincial.
     */
    public Provincial getProvincialjson(String json, City citys) {
        JSONObject areaJson = null;
        try {
            areaJson = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject proJson = areaJson.optJSONObject(citys.getParentId());
        Provincial mProvincial = Provincial.getInstanceFromJson(proJson);
        return mProvincial;
    }

    /**
     * Builds the districts of the given city and province from the district JSON, then returns the
     * first one whose name equals aoiName, the district of the fix. It returns null when none
     * matches or the JSON does not parse.
     */
    public CityZoon getCityZoonjson(String json, City citys, Provincial mProvincial, String aoiName) {
        List<CityZoon> mCityZoonList = new ArrayList<>();
        try {
            // This local variable shadows the field of the same name; only the parsed JSON is used
            // below.
            JSONObject area_three = new JSONObject(json);
            Log.e(TAG, "getStringjson: " + area_three.toString());
            ZoonsEntity areaEntity = ZoonsEntity.getInstanceFromJson(area_three, citys, mProvincial);
            mCityZoonList.addAll(areaEntity.cityZoons);
            for (int i = 0; i < mCityZoonList.size(); i++) {
                Log.e(TAG, "getCityZoonjson: " + aoiName);
                if (mCityZoonList.get(i).getName().equals(aoiName)) {
                    return mCityZoonList.get(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: ");
        boolean handled = true;
        // The back key is always reported as handled and forwarded to the page as keyCodeBack, so
        // it never finishes this activity. Every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendEventToHtml5("keyCodeBack", null);
                }
            }).start();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
