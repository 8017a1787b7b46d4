/*
 * Tests the city picker screen through its list, letter bar, search box and returned result.
 * Helpers find a view by exact text anywhere under a row, click that text in a list row, and read
 * a finished picker's JSON result, which must come with RESULT_OK. One test covers browsing,
 * jumping by letter, searching, the remembered choice and cancelling. The other starts a picker
 * with a previous result intent so that a city's districts are listed, and shows that a city with
 * no districts finishes with no extras.
 */
package com.veltera.im.h5;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.im.AppTest;
import com.veltera.im.R;
import com.veltera.im.citypicker.CityPickerActivity;
import com.veltera.im.citypicker.model.City;
import com.veltera.im.citypicker.model.CityZoon;
import com.veltera.im.citypicker.view.SideLetterBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CityPickerActivityTest extends AppTest {

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Clicks the text in the row of the city list at position. */
    static void clickRow(CityPickerActivity picker, int position, String text) {
        ListView list = (ListView) picker.findViewById(R.id.listview_all_city);
        // Builds the row from the adapter instead of the laid-out children, so rows outside the
        // visible area can be clicked too.
        View row = list.getAdapter().getView(position, null, list);
        // performClick returns true only when a click listener ran, so text with no listener
        // fails, with the text as the message.
        assertTrue(text, find(row, text).performClick());
    }

    static View find(View view, String text) {
        // Depth-first: the view itself is checked before its children, and the first match in
        // child order wins; returns null when nothing under the view has exactly this text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static JSONObject result(Activity picker) throws Exception {
        // A result is read only after the picker has finished.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return new JSONObject(shadowOf(picker).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void citiesByLetterAndBySearchAndTheChoiceReturns() throws Exception {
        CityPickerActivity picker = start(CityPickerActivity.class, new Intent());
        ListView list = (ListView) picker.findViewById(R.id.listview_all_city);
        // The count is written as 3 + 9. Position 2 contains 成都 somewhere among its views, while
        // position 9 is itself the City 上海.
        assertEquals(3 + 9, list.getAdapter().getCount());
        assertEquals("上海", ((City) list.getAdapter().getItem(9)).getName());
        assertTrue(find(list.getAdapter().getView(2, null, list), "成都") != null);

        SideLetterBar bar = (SideLetterBar) picker.findViewById(R.id.side_letter_bar);
        // Treats the bar as 28 equal slots, two of them before A. S is 18 letters after A, so it
        // falls in slot 20, and its middle is at 20.5/28 of the height: on a 560-pixel bar, y =
        // 410.
        float y = bar.getHeight() * (2 + 'S' - 'A' + 0.5f) / 28;
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        TextView overlay = (TextView) picker.findViewById(R.id.tv_letter_overlay);
        assertEquals("S", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Touching S selects position 9, where 上海 sits, and the overlay shows the letter until the
        // finger lifts.
        assertEquals(9, list.getSelectedItemPosition());
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        assertEquals(View.GONE, overlay.getVisibility());

        type(picker, R.id.et_search, "重庆");
        // A name with no match shows the empty view; 广 then matches exactly one city.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.empty_view).getVisibility());
        type(picker, R.id.et_search, "广");
        ListView results = (ListView) picker.findViewById(R.id.listview_search_result);
        assertEquals(View.GONE, picker.findViewById(R.id.empty_view).getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        // Result rows exist as children only after the list is populated, so getChildAt(0) is
        // there to click.
        shadowOf(results).populateItems();
        results.performItemClick(results.getChildAt(0), 0, 0);
        // Choosing 广州 returns one JSON string with province, city and district (越秀区) and their
        // ids, plus the City itself as a serializable extra.
        assertEquals("{\"proId\":\"440000\",\"proName\":\"广东省\",\"cityId\":\"440100\",\"cityName\":\"广州\","
                + "\"areaId\":\"440104\",\"areaName\":\"越秀区\"}", result(picker).toString());
        assertEquals("440100", ((City) shadowOf(picker).getResultIntent().getSerializableExtra("city")).getId());

        // the choice is remembered; cancel leaves with no result
        picker = start(CityPickerActivity.class, new Intent());
        // A new picker offers 广州, the city just chosen, in row 1.
        clickRow(picker, 1, "广州");
        assertEquals("广州", result(picker).getString("cityName"));
        picker = start(CityPickerActivity.class, new Intent());
        // Cancel in the search bar finishes with RESULT_CANCELED.
        click(picker, R.id.tv_search_cancel);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void openedOnACityItsDistrictsAreOffered() throws Exception {
        CityPickerActivity first = start(CityPickerActivity.class, new Intent());
        // Picking 深圳 from the list returns 福田区 as its district, although none was chosen.
        clickRow(first, 10, "深圳");
        JSONObject shenzhen = result(first);
        assertEquals("福田区", shenzhen.getString("areaName"));

        // A picker started with the previous result intent lists 深圳's districts, with 南山区 in row
        // 0.
        CityPickerActivity picker = start(CityPickerActivity.class, new Intent(shadowOf(first).getResultIntent()));
        clickRow(picker, 0, "南山区");
        assertEquals("440305", result(picker).getString("areaId"));
        assertEquals("南山区", ((CityZoon) shadowOf(picker).getResultIntent().getSerializableExtra("cityZoon")).getName());

        // a city without districts returns no choice
        picker = start(CityPickerActivity.class, new Intent());
        // 东莞 at position 5 finishes with RESULT_OK but with a result intent that has no extras, so
        // result would fail on it.
        clickRow(picker, 5, "东莞");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent().getExtras());
    }
}
