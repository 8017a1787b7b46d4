/*
 * Tests the location-sharing screen and the screen that shows a shared place. Fixes go straight
 * into onLocationChanged and the map's screenshot straight into onMapScreenShot, because the map
 * cannot render here. The sharing screen then uploads the picture and finishes with a JSON extra
 * holding the address, the coordinates and the picture id. When the picture cannot be saved, it
 * closes its dialog and shows a failure toast. The viewer is checked only for its title and its
 * back button.
 */
package com.veltera.im.h5;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.veltera.im.AppTest;
import com.veltera.im.R;
import com.veltera.im.activity.CameraActivity;
import com.veltera.im.activity.LocationActivity;
import com.veltera.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Comparator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapScreensTest extends AppTest {

    @Test
    public void sendingTheLocationUploadsTheMapAndReturnsThePlace() throws Exception {
        // Makes external storage writable and present so the screenshot can be saved before it is
        // uploaded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Environment.getExternalStorageDirectory().mkdirs();
        LocationActivity screen = start(LocationActivity.class, new Intent());
        TextView send = (TextView) screen.findViewById(R.id.add_emotion_up);
        // The send action stays hidden until a fix arrives.
        assertEquals(View.GONE, send.getVisibility());

        AMapLocation fix = new AMapLocation("gps");
        // Error code 0 makes this a successful fix.
        fix.setErrorCode(0);
        fix.setLatitude(22.543);
        fix.setLongitude(114.057);
        fix.setAddress("广东省深圳市福田区深南大道");
        screen.onLocationChanged(fix);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // Send shows a dialog while the map picture is awaited.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the map renders its picture (the GL renderer does not run here)
        Bitmap map = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        screen.onMapScreenShot(map, 1);
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONObject extra = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("extra"));
        assertEquals("广东省深圳市福田区深南大道", extra.getString("content"));
        assertEquals("22.543", extra.getString("latitude"));
        assertEquals("114.057", extra.getString("longitude"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        map.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The uploaded file must be byte-equal to the same bitmap compressed as PNG at quality
        // 100.
        assertArrayEquals(png.toByteArray(), StubServer.file(extra.getString("picture")));

        // a failed fix shows why
        screen = start(LocationActivity.class, new Intent());
        // Reuses the fix with a failing code; the error text starts with the code followed by
        // AMap's error info.
        fix.setErrorCode(12);
        fix.setErrorInfo("缺少定位权限");
        screen.onLocationChanged(fix);
        assertTrue(((TextView) screen.findViewById(R.id.location_errInfo_text)).getText().toString().startsWith("定位失败,12: 缺少定位权限"));
    }

    @Test
    public void aMapPictureThatCannotBeSavedSaysSo() throws Exception {
        LocationActivity screen = start(LocationActivity.class, new Intent());
        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(0);
        screen.onLocationChanged(fix);
        click(screen, R.id.add_emotion_up);
        // no storage to write the map's picture to
        Files.walk(Environment.getExternalStorageDirectory().toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        screen.onMapScreenShot(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), 1);
        // On failure the dialog is dismissed and a toast reports it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        awaitToast("发送失败");
    }

    /** The map itself draws on AMap's GL thread, which does not run here: the screen opens on the place and closes. */
    @Test
    public void theSharedPlaceOpensAndBackCloses() {
        // The extra has the same JSON shape the sharing screen returns, with an empty picture id.
        CameraActivity screen = start(CameraActivity.class, new Intent().putExtra("extra",
                "{\"content\":\"福田区\",\"latitude\":\"22.543\",\"longitude\":\"114.057\",\"picture\":\"\"}"));
        assertEquals("位置信息", ((TextView) screen.findViewById(com.veltera.baseim.R.id.title)).getText().toString());
        click(screen, R.id.back);
        assertTrue(screen.isFinishing());
    }
}
