/*
 * Shows a single red marker on an AMap map at a coordinate passed in the launching intent. The
 * intent's "extra" string holds JSON with latitude and longitude fields. onCreate parses them,
 * then init centres the camera on that point and draws the marker. Each lifecycle callback is
 * forwarded to the MapView, which needs its own onCreate before the map is used.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.veltera.xingxingcao.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends BaseActivity {

    private AMap aMap;

    private MapView mapView;

    @BindView(R.id.back)
    View back;

    @BindView(com.veltera.baseim.R.id.title)
    TextView title;
    private LatLng position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        addActivity(this);
        ButterKnife.bind(this);

        title.setText("位置信息");

        mapView = findViewById(R.id.map);
        // The MapView has to get onCreate with the saved state before getMap is called in init.
        mapView.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // Without extras, no position is set and init is never called, so the map shows its
        // default view with no marker.
        if (bundle != null) {
            String extra = bundle.getString("extra");
            try {
                JSONObject json = new JSONObject(extra);
                // optString returns a number field in its string form, so both "39.9" and 39.9
                // parse the same way.
                double latitude = Double.parseDouble(json.optString("latitude"));
                double longitude = Double.parseDouble(json.optString("longitude"));
                position = new LatLng(latitude, longitude);
                init();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        // Arguments are target, zoom 18, tilt 30 and bearing 30, giving a close, slightly tilted
        // and rotated view of the point.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(position, 18, 30, 30));
        changeCamera(cameraUpdate);

        // Clearing the map first leaves only this one marker on it.
        aMap.clear();
        aMap.addMarker(new MarkerOptions()
                .position(position)
                .icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
    }

    @OnClick({R.id.back})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            onBackPressed();
        }
    }

    /**
     * The MapView's lifecycle calls mirror the activity's own, so the map pauses, resumes, saves
     * its state and frees its resources along with the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void changeCamera(CameraUpdate update) {
        aMap.moveCamera(update);
    }


}
