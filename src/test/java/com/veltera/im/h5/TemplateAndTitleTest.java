/*
 * Checks two separate pieces under Robolectric. The first is the template download: a zip
 * published on the stub server is fetched by TemplateFileManager and unpacked under the app's
 * files directory. The second is the drop-down title and the menu animation, wired by hand into a
 * bare Activity. The first test checks the resolved page path, the unpacked content, and that an
 * entry climbing out with a parent-directory path wrote nothing outside. The second drives clicks
 * directly and advances the main looper's clock by 300 ms after each menu call before checking the
 * end state.
 */
package com.veltera.im.h5;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.im.AppTest;
import com.veltera.im.helper.TitleViewDropHelper;
import com.veltera.im.manager.PropertyAnimatorManager;
import com.veltera.im.manager.TemplateFileManager;
import com.veltera.im.view.TitleBarView;
import com.veltera.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class TemplateAndTitleTest extends AppTest {

    @Test
    public void theServersTemplateIsDownloadedAndUnpacked() throws Exception {
        // The archive is built in memory so no fixture file is needed; these bytes are exactly
        // what the stub server serves.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("shop/index.html"));
            out.write("<html><body>店铺</body></html>".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("../escape.html"));
            out.write("x".getBytes("UTF-8"));
        }
        StubServer.publishTemplate("1.0.2", zip.toByteArray());
        // The assertions follow straight after this call with no await, so they expect the
        // download and unpacking to be finished when it returns.
        new TemplateFileManager().getTemplateInfo();
        String path = TemplateFileManager.getTemplatePath("shop");
        assertEquals("file://" + RuntimeEnvironment.getApplication().getFilesDir() + "/Template/shop/index.html", path);
        assertEquals("<html><body>店铺</body></html>", new String(Files.readAllBytes(new File(path.substring(7)).toPath()), "UTF-8"));
        assertEquals(false, new File(RuntimeEnvironment.getApplication().getFilesDir(), "escape.html").exists());
    }

    /** No screen uses the two yet: a drop-down title and the menu animation, as a screen would use them. */
    @Test
    public void aDropDownTitleAndTheMenuAnimation() {
        // A bare Activity stands in for a screen, since no screen of the app hosts these helpers.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TitleBarView bar = new TitleBarView(screen);
        LinearLayout title = new LinearLayout(screen);
        TextView text = new TextView(screen);
        text.setId(View.generateViewId());
        ImageView arrow = new ImageView(screen);
        arrow.setId(View.generateViewId());
        title.addView(text);
        title.addView(arrow);
        // Records the listener callbacks in order, so the final assertion checks their sequence as
        // well as their count.
        final List<String> calls = new ArrayList<>();
        // setup receives the title bar, the title layout, the arrow's id, the two arrow drawables
        // and the text id, and returns the TextView found by that id.
        TextView shown = new TitleViewDropHelper(bar, title, arrow.getId())
                .setImage(android.R.drawable.arrow_down_float, android.R.drawable.arrow_up_float)
                .setTextView(text.getId())
                .setOnTitleDropDownLostener(new TitleViewDropHelper.OnTitleDropDownLostener() {
                    public void onViewDown() {
                        calls.add("down");
                    }

                    public void onViewBack() {
                        calls.add("back");
                    }
                }).setup();
        assertSame(text, shown);
        // setup moves the title layout into the bar, so the bar becomes its parent.
        assertSame(bar, title.getParent());
        // getCreatedFromResId tells which resource the arrow currently shows: the down arrow while
        // the title is closed.
        assertEquals(android.R.drawable.arrow_down_float, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        title.performClick();
        assertEquals(android.R.drawable.arrow_up_float, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        title.performClick();
        // Two clicks yield three callbacks, so one "back" is reported before the first "down"; the
        // expected string pins down that order.
        assertEquals("[back, down, back]", calls.toString());

        View menu = new View(screen);
        // The 100x200 layout size is deliberately different, so that the width check below shows
        // startMenuMainView replaced it.
        screen.setContentView(menu, new LinearLayout.LayoutParams(100, 200));
        // Starting hidden lets the later VISIBLE check show that startMenuMainView itself made the
        // view visible.
        menu.setVisibility(View.GONE);
        PropertyAnimatorManager.startMenuMainView(menu);
        // The width is already set before the looper runs: half the screen width from CommonUtil,
        // e.g. 240 on a 480-pixel-wide screen.
        assertEquals(CommonUtil.getScreenWidth(screen) / 2, menu.getLayoutParams().width);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The 0.01 tolerance absorbs float rounding in the final alpha.
        assertEquals(1f, menu.getAlpha(), 0.01);
        PropertyAnimatorManager.removeMenuMainView(menu);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, menu.getVisibility());
    }
}
