/*
 * Tests how SplashActivity starts. With storage granted and a newer version published, it unpacks
 * the emotion images, offers the update, and opens UserLoginActivity after the dialog's back
 * button. With storage denied, it shows a dialog whose negative button finishes the screen.
 */
package com.veltera.im.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.veltera.im.AppTest;
import com.veltera.im.R;
import com.veltera.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    @Test
    public void firstOpenUnpacksEmotionsOffersUpdateThenOpensLogin() {
        // Publishes a 9.9.9 release on the stub server so the splash screen has an update to
        // offer, and the dialog title must name that version.
        StubServer.publishVersion("1", "9.9.9", 0, "http://127.0.0.1/app.apk", "修复问题");
        // Storage is granted before the screen starts, and an emotion image is then expected under
        // the external files directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = awaitDialog(R.id.name);
        assertEquals("新版本 9.9.9", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        assertTrue(new File(splash.getExternalFilesDir(null), "emotions/smile.png").exists());

        dialog.findViewById(R.id.back).performClick();
        Intent next = awaitStarted(splash);
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deniedStorageAsksForSettingsAndCancelCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Feeds the result callback a denial of both storage permissions, then idles the main
        // looper so the dialog that follows can show.
        splash.onRequestPermissionsResult(100,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button is the cancel in the test name; the looper is idled before the
        // finishing check so the queued work runs.
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
