/*
 * Finds the device's position with the AMap location client, shows it on a map, and returns a map
 * snapshot together with the address and coordinates. The activity acts as the map's
 * LocationSource. activate creates and starts the client, and onLocationChanged stores address,
 * longitude and latitude and reveals the send button. deactivate, called on pause, stops and
 * discards the client. Pressing send captures the map; onMapScreenShot writes a PNG to external
 * storage, and uploadAttachment uploads it. The upload task then hands a JSON extra with content,
 * longitude, latitude and picture to the caller through setResult. The radio group switches
 * between one-shot locate, follow and rotate modes.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.manager.DialogManager;
import com.veltera.im.utils.FileUtils;
import com.veltera.xingxingcao.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位当前位置，截取地图后上传并返回位置信息
 */
public class LocationActivity extends BaseActivity implements
        LocationSource, AMapLocationListener, RadioGroup.OnCheckedChangeListener, AMap.OnMapScreenShotListener {
    private static final String TAG = "LocationActivity";
    /**
     * Accuracy circle colours: a mostly opaque blue stroke at alpha 180 of 255, and a nearly
     * transparent fill at alpha 10.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    @BindView(R.id.back)
    View back;
    /**
     * Bound to both the send menu and the back view. The send menu only becomes visible after a
     * successful fix, so address and coordinates are set by the time it is tapped.
     */
    @OnClick({R.id.add_emotion_up,R.id.back})
    public void onClick(View v) {
        int id = v.getId();
        // Capturing the map starts the send flow. The dialog shown here is dismissed in
        // onMapScreenShot once the image is written or cannot be.
        if (id == R.id.add_emotion_up){
            loadingDialog.show();
            aMap.getMapScreenShot(this);
        }  else if (id == com.veltera.im.R.id.back) {
            onBackPressed();
        }
    }
    @BindView(com.veltera.baseim.R.id.title)
    TextView title;
    @BindView(R.id.add_emotion_up)
    TextView menu;
    private AMap aMap;
    private MapView mapView;

    /**
     * The last successful fix, kept as strings. These stay null until onLocationChanged sees error
     * code 0, and are later copied into the result JSON.
     */
    private String address;
    private String longitude;
    private String latitude;

    /**
     * Created in onCreate after init, shown when send is tapped, and dismissed after the
     * screenshot or in onDestroy.
     */
    private AppCompatDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.veltera.im.R.layout.activity_location);
        addActivity(LocationActivity.this);
        ButterKnife.bind(this);

        title.setText("位置信息");
        menu.setText("发送");
        // Hidden until onLocationChanged stores a fix, so no result can be sent without
        // coordinates.
        menu.setVisibility(View.GONE);

        mapView = findViewById(com.veltera.im.R.id.map);

        mapView.onCreate(savedInstanceState);// 此方法必须调用
        // Runs after mapView.onCreate because init obtains the map through mapView.getMap.
        init();

        loadingDialog = DialogManager.createLoadingDialog(this);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        //华为适配
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            // When the GPS provider is off on matching devices, the system location-settings
            // screen is opened on top of this one; map setup has already run and is not repeated.
            LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!enabled) {
                Intent intent = new Intent();
                intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                startActivity(intent);
            }
        }
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // Guarded so that setUpMap, which starts location, runs only once per map instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        mGPSModeGroup = findViewById(
                com.veltera.im.R.id.gps_radio_group);
        mGPSModeGroup.setOnCheckedChangeListener(this);
        mLocationErrText = findViewById(com.veltera.im.R.id.location_errInfo_text);
        mLocationErrText.setVisibility(View.GONE);
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        // These calls use mlocationClient and mLocationOption, and only activate creates them.
        // They must already exist by this line, which depends on the map calling activate in
        // response to setMyLocationEnabled above.
        mLocationOption.setOnceLocation(true);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
        // Zoom 16 is applied as the minimum and as the camera level, then the limits are reset.
        // The map therefore opens at 16 but can be zoomed out later.
        aMap.setMinZoomLevel(Float.valueOf("16"));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(Float.valueOf("16")));
        aMap.resetMinMaxZoomPreference();
        setupLocationStyle();
    }

    /**
     * 设置自定义定位蓝点
     */
    private void setupLocationStyle() {
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(com.veltera.im.R.drawable.gps_point));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(STROKE_COLOR);
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(5F);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(FILL_COLOR);
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ignored before activate has created the client, and after deactivate has cleared it.
        if (mLocationOption != null && mlocationClient != null) {
            if (checkedId == com.veltera.im.R.id.gps_locate_button) {
                // 设置定位的类型为定位模式
                aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
                // Locate mode asks for a single fix; the client removes that request by itself
                // once the fix is delivered.
                mLocationOption.setOnceLocation(true);
                mlocationClient.setLocationOption(mLocationOption);
                // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
                // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
                // 在定位结束后，在合适的生命周期调用onDestroy()方法
                // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
                mlocationClient.startLocation();
            } else if (checkedId == com.veltera.im.R.id.gps_follow_button) {
                // 设置定位的类型为 跟随模式
                aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
                // Follow and rotate ask for continuous fixes, so each new fix overwrites address
                // and coordinates.
                mLocationOption.setOnceLocation(false);
                mlocationClient.setLocationOption(mLocationOption);
                // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
                // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
                // 在定位结束后，在合适的生命周期调用onDestroy()方法
                // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
                mlocationClient.startLocation();
            } else if (checkedId == com.veltera.im.R.id.gps_rotate_button) {
                // 设置定位的类型为根据地图面向方向旋转
                aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_ROTATE);
                mLocationOption.setOnceLocation(false);
                mlocationClient.setLocationOption(mLocationOption);
                // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
                // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
                // 在定位结束后，在合适的生命周期调用onDestroy()方法
                // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
                mlocationClient.startLocation();
            }

        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // The client is stopped and discarded on every pause; activate builds a new one the next
        // time the map calls it.
        deactivate();

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Usually already null here, because onPause ran deactivate first.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 定位监听
     */
    private OnLocationChangedListener mListener;
    /**
     * Assigned only in activate and cleared in deactivate. mLocationOption is left in place by
     * deactivate and replaced on the next activate.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private RadioGroup mGPSModeGroup;
    private TextView mLocationErrText;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes arriving after deactivate, when mListener is null, are dropped.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                mLocationErrText.setVisibility(View.GONE);
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点

                address = amapLocation.getAddress();//用于发送
                longitude = String.valueOf(amapLocation.getLongitude());//经度
                latitude = String.valueOf(amapLocation.getLatitude());//纬度
                menu.setVisibility(View.VISIBLE);

            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
                mLocationErrText.setVisibility(View.VISIBLE);
                mLocationErrText.setText(errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // Keeps the newest listener on every call, but builds a high-accuracy client only when
        // none exists. setUpMap later switches these options to a single fix.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Stops before destroying, then nulls the field so the next activate creates a fresh
        // client.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        // This one-argument callback only logs; the two-argument form below saves the image and
        // starts the upload.
        Log.d(TAG, "onMapScreenShot: 1 ");
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int status) {
        Log.d(TAG, "onMapScreenShot: 2 ");
        // The yyyyMMddHHmmss pattern gives a 14-digit timestamp, so file names differ for captures
        // taken in different seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        if (bitmap != null) {
            String path = Environment.getExternalStorageDirectory() + "/test_" + sdf.format(new Date()) + ".png";
            try {
                FileOutputStream fos = new FileOutputStream(path);
                // PNG is lossless, so the quality value 100 has no effect; saved is false when
                // encoding fails.
                boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                StringBuffer buffer = new StringBuffer();
                if (saved) {
                    buffer.append("截屏成功 ");
                } else {
                    buffer.append("截屏失败 ");
                }
                // A non-zero status means the map finished rendering before capture; zero means
                // grid tiles may appear in the image.
                if (status != 0) {
                    buffer.append("地图渲染完成，截屏无网格");
                } else {
                    buffer.append("地图未渲染完成，截屏有网格");
                }
                if(loadingDialog != null)
                    loadingDialog.dismiss();

                // The file path is the single parameter, read by doInBackground as params[0].
                new uploadAttachment(this).execute(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                ToastUtils.showLong(getApplication(), "发送失败");
            }
        }
    }

    /**
     * Uploads the saved file off the main thread through FileUtils.uploadFile, leaving the result
     * null if the file cannot be opened. onPostExecute runs on the main thread, reads the uploaded
     * URL from the response's ok key and builds the result extra for the caller.
     */
    private class uploadAttachment extends MyLoadingAsyncTask<Object, Void, ResultData> {
        public uploadAttachment(Activity act) {
            super(act);
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData resultData = null;
            File file = new File((String) params[0]);
            Log.d(TAG, "doInBackground: filePath" + params[0]);

            try {
                resultData = FileUtils.uploadFile(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(ResultData result) {
            super.onPostExecute(result);
            if (ResultManager.isOk(result)) {
                Log.d(TAG, "onPostExecute: " + result.getData());

                try {
                    // Expects the response data to be a String. A failed cast, bad JSON or a
                    // missing ok key is caught by the outer handler and only logged.
                    JSONObject data = new JSONObject((String) result.getData());
                    String mediaUrl = data.getString("ok");
                    Log.d(TAG, "onPostExecute: mediaUrl " + mediaUrl);

                    try {
                        JSONObject extra = new JSONObject();
                        extra.put("content", address);
                        extra.put("longitude", longitude);
                        extra.put("latitude", latitude);
                        extra.put("picture", mediaUrl);
                        Intent mIntent = new Intent();
                        mIntent.putExtra("extra", extra.toString());
                        // The result is set before onBackPressed, so the caller receives RESULT_OK
                        // with the extra when this activity finishes.
                        LocationActivity.this.setResult(RESULT_OK, mIntent);
                        onBackPressed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showLong(getApplication(), "发送失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showLong(getApplication(), "发送失败");
            }
        }
    }

}
