/*
 * Drives the main tab host built after login: checks the tab specs and content intents, embeds the
 * "我的" tab by hand with the host as parent so its clicks go through the host, feeds results back
 * with receiveResult, toggles the tab bar and sends the return-home broadcast. A second test
 * checks how results from the city picker under two request codes are forwarded as local
 * broadcasts. Local broadcasts are only delivered after the main looper is idled.
 */
package com.veltera.im.mainscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.os.Looper;
import android.widget.TabHost;

import com.veltera.im.R;
import com.veltera.im.activity.PersonalInformationActivity;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.citypicker.CityPickerActivity;
import com.veltera.im.citypicker.model.City;
import com.veltera.im.citypicker.model.CityZoon;
import com.veltera.im.citypicker.model.Provincial;
import com.veltera.im.main.CenterActivity;
import com.veltera.im.main.XxcMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class XxcMainActivityTest extends MainScreenTest {

    @Test
    public void tabBarSelectsTheTabsAndGoToHomeReturnsToTheFirst() {
        login("13910000001");
        XxcMainActivity host = host();
        TabHost tabs = host.getTabHost();
        // The shadow looks up a spec by tag; the small-playground tab's content intent must carry
        // the H5 start URL.
        TabHost.TabSpec small = shadowOf(tabs).getSpecByTag("smallPlayGround");
        assertEquals(APIUrls.h5_s_playground, shadowOf(small).getContentAsIntent().getStringExtra("startUrl"));

        // Index 3 is the "我的" tab, which the label check confirms.
        tabs.setCurrentTab(3);
        ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(tabs).getCurrentTabSpec());
        assertEquals("我的", spec.getIndicatorLabel());
        // The tab is built from the spec's own content intent, so it gets the same extras the host
        // would give it.
        CenterActivity center = tab(CenterActivity.class, spec.getContentAsIntent(), host);
        ((ShadowActivityGroup) shadowOf(host)).setCurrentActivity(center);
        // The host must report the embedded tab as current, and the tab must report the host as
        // its parent.
        assertSame(center, host.getCurrentActivity());
        assertSame(host, center.getParent());
        // An avatar click in the tab starts personal info through the parent, so the request is
        // recorded on the host's shadow with request code 200.
        tap(center.findViewById(R.id.avatar));
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PersonalInformationActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(200, request.requestCode);
        // back from personal info: the host takes 200 for no web tab's picture (a fresh start has no crop listener)
        XxcMainActivity.setOnCropAndUpLoadListener(null);
        // Opens personal info with the recorded intent, presses back and hands its result code and
        // data to the host, which must stay open.
        PersonalInformationActivity info = start(PersonalInformationActivity.class, request.intent);
        tap(info.findViewById(R.id.back));
        shadowOf(host).receiveResult(request.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertFalse(host.isFinishing());

        // The static setter acts on the live host's tab widget.
        XxcMainActivity.setTabBarHidden(true);
        assertEquals(View.GONE, host.getTabWidget().getVisibility());
        XxcMainActivity.setTabBarHidden(false);
        assertEquals(View.VISIBLE, host.getTabWidget().getVisibility());
        // Delivered only when the main looper idles; the host must then select the first tab.
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("GO_TO_HOME"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bigPlayGround", tabs.getCurrentTabTag());
    }

    @Test
    public void cityPicksBecomeBroadcasts() throws Exception {
        login("13910000002");
        XxcMainActivity host = host();
        // Collects every broadcast with the three watched actions, in the order they arrive.
        final List<Intent> sent = new ArrayList<>();
        IntentFilter filter = new IntentFilter("SELECT_CITY_SUCCESS");
        filter.addAction("UPDAT_CITY_INFO");
        filter.addAction("SELE_CITY_INFO");
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { sent.add(intent); }
        }, filter);

        // The picked result carries a JSON string with the ids and names plus the serializable
        // city and district.
        City city = new City("440100", "广州市", "guangzhou", "2", "440000");
        CityZoon zoon = new CityZoon("440106", "天河区", city, Provincial.getInstanceFromJson(null));
        Intent picked = new Intent().putExtra("result", "{\"cityId\":\"440100\",\"cityName\":\"广州市\",\"areaId\":\"440106\",\"areaName\":\"天河区\"}")
                .putExtra("city", city).putExtra("cityZoon", zoon);
        Intent picker = new Intent(host, CityPickerActivity.class);
        // The same picked result is handed back under request codes 100 and 700.
        host.startActivityForResult(picker, 100);
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, picked);
        host.startActivityForResult(picker, 700);
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, picked);

        // Idles so the queued local broadcasts are delivered before counting: three in total, in
        // the order checked below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, sent.size());
        assertEquals("SELECT_CITY_SUCCESS", sent.get(0).getAction());
        assertEquals("天河区", ((CityZoon) sent.get(0).getSerializableExtra("cityZoon")).getName());
        JSONObject update = new JSONObject(sent.get(1).getStringExtra("cityData"));
        assertEquals("UPDAT_CITY_INFO", sent.get(1).getAction());
        assertEquals("广州市", update.getString("cityName"));
        assertEquals("true", update.getString("success"));
        // Zero delta: the forwarded latitude must be exactly 0.
        assertEquals(0, update.getDouble("Nowlatitude"), 0);
        assertEquals("SELE_CITY_INFO", sent.get(2).getAction());
        // The last broadcast carries the district id in its JSON and the city object as an extra.
        assertEquals("440106", new JSONObject(sent.get(2).getStringExtra("cityData")).getString("areaId"));
        assertEquals("广州市", ((City) sent.get(2).getSerializableExtra("city")).getName());
    }
}
