/*
 * Walks up to three screens in a row: it builds and sets up each activity, runs the main looper
 * until that activity starts another or finishes, prints its visible texts, and makes the started
 * Intent the next screen.
 */
package com.veltera.im;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltera.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import android.os.Looper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app under Robolectric with the server stand-in, from the
 * launcher activity or from the screen named by -Dscreen (string extras in -Dextras=k=v,k=v), and
 * prints the texts of each screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // The storage permissions are granted up front, so screens that check them at runtime do
        // not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(),
                System.getProperty("screen", "com.veltera.im.activity.SplashActivity"));
        String extras = System.getProperty("extras", "");
        // Each pair is split at its first '=', so "a=b=c" gives key "a" and value "b=c"; pieces
        // without '=' are skipped, including the single empty piece when -Dextras is unset.
        for (String pair : extras.split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        for (int screen = 0; screen < 3 && intent != null; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            if (activity instanceof TabActivity) {
                // No tab starts inside a TabActivity here: the current tab is built by hand, with the host as parent.
                Intent tab = shadowOf(shadowOf(((TabActivity) activity).getTabHost()).getCurrentTabSpec()).getContentAsIntent();
                ActivityController<? extends Activity> child = Robolectric.buildActivity(
                        Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab);
                // The parent is set before setup, so the tab's creation code already sees the host
                // through getParent.
                shadowOf(child.get()).setParent(activity);
                System.out.println("== " + type.getName() + " (tab)");
                activity = child.setup().get();
                type = activity.getClass();
            }
            Intent next = null;
            // This allows at most 100 rounds of 50 ms of looper time and 20 ms of real sleep (5 s
            // and 2 s), so background threads can post their results; it ends early once a start
            // is seen or the screen finishes.
            for (int i = 0; i < 100 && next == null && !activity.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("== " + type.getName());
            print(activity.getWindow().getDecorView());
            // A started Intent with no component, such as an implicit action, ends the walk,
            // because the next round needs a class name to build it.
            intent = next != null && next.getComponent() != null ? next : null;
        }
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so its children are skipped as well; a non-empty
        // TextView prints its text, and an empty one prints its hint in brackets.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) System.out.println("   " + text.getText());
            else if (text.getHint() != null) System.out.println("   [" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
