/*
 * Checks the interest picker: the list loads into chips and the chosen names come back as a JSON
 * array. With the list load held back, confirming shows a toast instead of finishing.
 */
package com.veltera.im.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltera.im.R;
import com.veltera.im.activity.InterestActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class InterestActivityTest extends ProfileTest {

    @Test
    public void choosesInterestsFromTheServerList() throws Exception {
        login("13800080021");
        final InterestActivity interests = start(InterestActivity.class, new Intent());
        final ViewGroup chips = (ViewGroup) interests.findViewById(R.id.keyword_fl);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Ten is the number of chips the test expects from the server list before it taps
                // any.
                return chips.getChildCount() == 10;
            }
        });
        chip(chips, "电影").performClick();
        chip(chips, "旅游").performClick();
        click(interests, R.id.confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(interests).getResultCode());
        // 电影 was tapped before 旅游, yet the result lists 旅游 first, so the order does not follow the
        // taps.
        assertEquals("[\"旅游\",\"电影\"]", shadowOf(interests).getResultIntent().getStringExtra("interest"));
    }

    @Test
    public void confirmWithoutTheListAsksForAChoice() throws Exception {
        login("13800080022");
        // An executor that drops every command keeps the AsyncTask that loads the list from
        // running, so no chips ever appear.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable command) {
            }
        });
        InterestActivity interests = start(InterestActivity.class, new Intent());
        // Cancels the latest dialog left open by the stalled load so the confirm button can be
        // reached.
        ShadowDialog.getLatestDialog().cancel();
        click(interests, R.id.confirm);
        assertEquals("请选择兴趣", ShadowToast.getTextOfLatestToast());
        // With nothing chosen, the activity stays open after the toast.
        assertFalse(interests.isFinishing());
    }

    /**
     * Scans the children in order and returns the first with that exact text; a missing name fails
     * with AssertionError, and a non-TextView child would fail the cast.
     */
    static TextView chip(ViewGroup chips, String name) {
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView chip = (TextView) chips.getChildAt(i);
            if (name.equals(chip.getText().toString())) return chip;
        }
        throw new AssertionError(name);
    }
}
