/*
 * Hosts CenterFragment and HomeFragment one at a time in FragmentHostActivity, which gets the
 * fragment's class name in the "fragment" extra and places it in android.R.id.content. The first
 * test taps the six profile rows in step with an array of the screens they must open. The second
 * waits for the home page's plugin list to fill and lays out the RecyclerView by hand so its first
 * holder exists. It then opens that plugin and returns a city from the picker. Finally it checks
 * that the city is shown, stored per user and followed by a reload of the second list.
 */
package com.veltera.im.mainscreen;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.SharedPreferencesUtils;
import com.veltera.im.R;
import com.veltera.im.WebViewActivity;
import com.veltera.im.activity.BlockFriendsActivity;
import com.veltera.im.activity.ChatCollectActivity;
import com.veltera.im.activity.ChatGroupNewActivity;
import com.veltera.im.activity.MyEmotionActivity;
import com.veltera.im.activity.PersonalEditActivity;
import com.veltera.im.citypicker.CityPickerActivity;
import com.veltera.im.citypicker.model.City;
import com.veltera.im.fragment.CenterFragment;
import com.veltera.im.fragment.HomeFragment;
import com.veltera.im.main.FragmentHostActivity;
import com.veltera.im.main.SettingActivity;
import com.veltera.im.model.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** CenterFragment and HomeFragment in FragmentHostActivity. */
public class FragmentsTest extends MainScreenTest {

    /**
     * Passes the fragment by class name; setup takes the activity through create, start and
     * resume, so the fragment's view exists on return.
     */
    private static FragmentHostActivity show(Class<? extends Fragment> fragment) {
        return Robolectric.buildActivity(FragmentHostActivity.class,
                new Intent().putExtra("fragment", fragment.getName())).setup().get();
    }

    private static View root(FragmentHostActivity host) {
        // The fragment is looked up by its container id, android.R.id.content.
        return host.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    @Test
    public void centerFragmentShowsTheUserAndOpensItsRows() {
        UserInfo me = login("13910000031");
        FragmentHostActivity host = show(CenterFragment.class);
        View root = root(host);
        assertEquals(me.getName(), ((TextView) root.findViewById(R.id.username)).getText().toString());
        assertEquals("ID: " + me.getId(), ((TextView) root.findViewById(R.id.userId)).getText().toString());
        // rows and screens are parallel arrays: tapping rows[i] must start screens[i], so the two
        // must keep the same length and order.
        int[] rows = {R.id.center, R.id.myGroup, R.id.myCollect, R.id.block, R.id.emotion, R.id.setting};
        Class<?>[] screens = {PersonalEditActivity.class, ChatGroupNewActivity.class, ChatCollectActivity.class,
                BlockFriendsActivity.class, MyEmotionActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(root.findViewById(rows[i]));
            // getNextStartedActivity pops each start, so every round sees only the screen its own
            // tap opened.
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void homeFragmentShowsPluginsOpensOneAndChangesTheCity() {
        final UserInfo me = login("13910000032");
        FragmentHostActivity host = show(HomeFragment.class);
        final View root = root(host);
        final RecyclerView plugins = root.findViewById(R.id.recyclerView);
        await(new Callable<Boolean>() {
            // The plugins load asynchronously, so the adapter is polled until all six items are
            // in.
            public Boolean call() { return plugins.getAdapter().getItemCount() == 6; }
        });
        assertEquals(View.VISIBLE, root.findViewById(R.id.scrollView).getVisibility());
        // The header pager holds two pages.
        assertEquals(2, ((ViewPager) root.findViewById(R.id.header_vp)).getAdapter().getCount());
        assertNotNull(AppData.getAppData());

        // Without measure and layout the RecyclerView binds no holders and
        // findViewHolderForAdapterPosition returns null; 480x800 gives room for the first item.
        plugins.measure(0, 0);
        plugins.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder first = plugins.findViewHolderForAdapterPosition(0);
        assertEquals("实惠生活", ((TextView) first.itemView.findViewById(R.id.userName)).getText().toString());
        tap(first.itemView);
        Intent web = awaitStarted(host);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The first plugin opens WebViewActivity with its asset page as the "address" extra.
        assertEquals("file:///android_asset/widget/html/substantialLife/substantial.html", web.getStringExtra("address"));

        tap(root.findViewById(R.id.rlcity));
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CityPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // No current city is passed to the picker.
        assertFalse(pick.intent.hasExtra("city"));
        // Only the name is set on City; the ids travel in the result JSON string.
        City city = new City();
        city.name = "广州市";
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("city", city)
                .putExtra("result", "{\"cityId\":\"440100\",\"cityName\":\"广州市\",\"areaId\":\"440106\",\"areaName\":\"天河区\"}"));
        // Checked straight after receiveResult with no await, so the label must update
        // synchronously.
        assertEquals("广州市", ((TextView) root.findViewById(R.id.tvCity)).getText().toString());
        // The chosen city is stored under the user's id.
        assertEquals("广州市", SharedPreferencesUtils.getSpCity(me.getId()));
        final RecyclerView mine = root.findViewById(R.id.recycler);
        // The second list reloads for the new city and is polled until it holds one item.
        await(new Callable<Boolean>() {
            public Boolean call() { return mine.getAdapter().getItemCount() == 1; }
        });
    }
}
