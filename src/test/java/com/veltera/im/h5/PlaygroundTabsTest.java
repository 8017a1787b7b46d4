/*
 * Tests the small playground tab, a web page hosted by the main screen, through the bridge its
 * page calls and the events the native side sends back. A local receiver registered before each
 * test collects GO_TO_HOME and SELECT_CITY_SUCCESS broadcasts into local. The first test walks
 * through the page's requests: user details on load, location once the host broadcasts a city,
 * distances, opening windows, going home and logging out. The second feeds an AMap fix and checks
 * that it is matched to province, city and district ids and broadcast as the selected city.
 */
package com.veltera.im.h5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.ImApplication;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.activity.UserLoginActivity;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.citypicker.CityPickerActivity;
import com.veltera.im.citypicker.model.City;
import com.veltera.im.citypicker.model.CityZoon;
import com.veltera.im.main.SmallPlayGroundActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaygroundTabsTest extends H5Test {

    /**
     * Filled by the receiver as broadcasts arrive, so the tests await its size instead of reading
     * it at once.
     */
    private final List<Intent> local = new ArrayList<>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter("GO_TO_HOME");
        filter.addAction("SELECT_CITY_SUCCESS");
        LocalBroadcastManager.getInstance(ImApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, filter);
    }

    @Test
    public void smallPlaygroundAnswersItsPage() throws Exception {
        // Logs in and caches the user before the tab opens, so the page's UserDetails event
        // carries this user's id, token and phone.
        UserInfo me = login("13900005001");
        SmallPlayGroundActivity page = tab(SmallPlayGroundActivity.class, APIUrls.h5_s_playground);
        assertEquals(APIUrls.h5_s_playground, shadowOf(webView(page)).getLastLoadedUrl());
        JSONObject user = awaitEvent(page, "UserDetails");
        assertEquals(me.id, user.getString("uid"));
        assertEquals(me.token, user.getString("token"));
        assertEquals("13900005001", user.getString("phone"));

        // no location from the host yet: the page's request stays unanswered, distances too
        request(page, "{\"name\":\"locationInfo\"}");
        String shenzhen = "{\"Nowlatitude\":22.543,\"Nowlongitude\":114.057,\"proId\":\"440000\",\"proName\":\"广东省\","
                + "\"cityId\":\"440300\",\"cityName\":\"深圳\",\"areaId\":\"440305\",\"areaName\":\"南山区\",\"success\":\"true\"}";
        // The host's city broadcast reaches the page as sendLocationInfo. Awaiting text that
        // contains 南山区 skips the page's own empty location event and answers the earlier,
        // unanswered request.
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("UPDAT_CITY_INFO").putExtra("cityData", shenzhen));
        // (the page also hears its own location: none, as nothing locates here)
        assertEquals(22.543, awaitEvent(page, "sendLocationInfo", "南山区").getDouble("Nowlatitude"), 0);
        // Once the location is known, a later request is answered from it.
        request(page, "{\"name\":\"locationInfo\"}");
        assertEquals("440300", awaitEvent(page, "sendLocationInfo", "南山区").getString("cityId"));

        request(page, "{\"name\":\"ForDistance\",\"extra\":{\"locationArray\":[{\"longitude\":114.057,\"latitude\":22.543},"
                + "{\"longitude\":116.397,\"latitude\":39.908}]}}");
        JSONArray distances = awaitEvent(page, "upLocationArray").getJSONArray("upLocationInfo");
        // The first point is the test's own fix, so its distance is about zero. The second, near
        // Beijing, must be between 1.9e6 and 2.0e6, so distances come back in metres.
        assertEquals(0, distances.getJSONObject(0).getDouble("distance"), 1);
        double toBeijing = distances.getJSONObject(1).getDouble("distance");
        assertTrue(String.valueOf(toBeijing), toBeijing > 1.9e6 && toBeijing < 2.0e6);

        request(page, "{\"name\":\"openWin\",\"extra\":{\"name\":\"customerChat\",\"param\":{\"name\":\"客服\",\"type\":\"1\",\"id\":\"10001\"}}}");
        // openWin with customerChat starts a chat screen.
        assertEquals(IMChatActivity.class.getName(), awaitStarted(page).getComponent().getClassName());

        request(page, "{\"name\":\"openWin\",\"extra\":{\"name\":\"seleCity\"}}");
        // The picker is started for a result from the host activity, not from the tab, so it is
        // looked up on the parent.
        ShadowActivity.IntentForResult picker = shadowOf(page.getParent()).getNextStartedActivityForResult();
        assertEquals(CityPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(700, picker.requestCode);

        request(page, "{\"name\":\"goToHome\"}");
        // goToHome is relayed as a local GO_TO_HOME broadcast, the first one the receiver records.
        await(() -> local.size() == 1);
        assertEquals("GO_TO_HOME", local.get(0).getAction());

        request(page, "{\"name\":\"openLogin\"}");
        assertEquals(UserLoginActivity.class.getName(), awaitStarted(page).getComponent().getClassName());
        // openLogin also removes the cached user_info.
        assertNull(MsgCache.get(ImApplication.getInstance()).getAsObject("user_info"));
    }

    /** Location starts with the tab: a fix becomes the page's location, with the ids of the area files. */
    @Test
    public void aFixIsMatchedAgainstTheAreaFiles() throws Exception {
        SmallPlayGroundActivity page = tab(SmallPlayGroundActivity.class, APIUrls.h5_s_playground);
        // nothing locates here: AMap reports a failed fix, which still answers, with no place
        JSONObject none = awaitEvent(page, "sendLocationInfo");
        assertEquals(0, none.getDouble("Nowlatitude"), 0);
        assertEquals("", none.getString("cityId"));

        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(0);
        fix.setLatitude(22.533);
        fix.setLongitude(113.930);
        fix.setCity("深圳市");
        fix.setDistrict("南山区");
        page.onLocationChanged(fix);
        JSONObject location = awaitEvent(page, "sendLocationInfo");
        // The fix's city and district names are matched against the area files to give 440000,
        // 440300 and 440305, while the latitude and longitude pass through unchanged.
        assertEquals("{\"Nowlatitude\":22.533,\"Nowlongitude\":113.93,\"proId\":\"440000\",\"proName\":\"广东省\",\"cityId\":\"440300\","
                + "\"cityName\":\"深圳\",\"areaId\":\"440305\",\"areaName\":\"南山区\",\"success\":\"true\"}", location.toString());
        // The match is also broadcast locally with its City and CityZoon; in this test only
        // SELECT_CITY_SUCCESS can reach the receiver.
        await(() -> local.size() == 1);
        assertEquals("南山区", ((CityZoon) local.get(0).getSerializableExtra("cityZoon")).getName());
        assertEquals("440300", ((City) local.get(0).getSerializableExtra("city")).getId());
    }
}
