/*
 * Drives the ID-card screen end to end: it is opened from the me tab hosted in the main activity,
 * and each side's picture comes from the gallery or the camera and then passes through the crop
 * screen. The submitted card is then checked on the stub server, and the tab shows the
 * under-review label. The crop helper asserts the side the activity asked for, waits for the crop
 * screen's controls, confirms, and returns the cropped file's path so the test can compare bytes.
 * Pictures come from ProfileTest, whose MediaStore provider lists them newest first.
 */
package com.veltera.im.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.activity.ClipPictureActivity;
import com.veltera.im.activity.IdentificationActivity;
import com.veltera.im.madia.WXCameraActivity;
import com.veltera.im.main.CenterActivity;
import com.veltera.im.main.XxcMainActivity;
import com.veltera.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.Color;
import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class IdentificationActivityTest extends ProfileTest {

    @Test
    public void uploadsBothSidesSubmitsAndThenShowsTheAttestedState() throws Exception {
        final UserInfo me = login("13800080041");
        // front.png is added first and back.png second, and each new picture goes to index 0, so
        // the provider holds back.png at 0 and front.png at 1.
        picture("front.png", Color.RED);
        File back = picture("back.png", Color.BLUE);
        // opened from the me tab, through its host
        XxcMainActivity host = Robolectric.buildActivity(XxcMainActivity.class).setup().get();
        ActivityController<CenterActivity> tab = Robolectric.buildActivity(CenterActivity.class);
        // Giving the tab a parent makes its started activity show up on the host's shadow, which
        // is why the intent is read from the host and the result is later delivered there.
        shadowOf(tab.get()).setParent(host);
        final CenterActivity center = tab.setup().get();
        assertEquals("未认证", ((TextView) center.findViewById(R.id.identity)).getText().toString());
        click(center, R.id.identification);
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        final IdentificationActivity ia = start(IdentificationActivity.class, open);
        click(ia, R.id.upload_identify);
        // Submitting before any picture is chosen stops at an alert asking for the front picture.
        assertEquals("请上传正面照片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Runs posted main-thread work before the next click, so the following click is not
        // swallowed.
        idleMain();

        click(ia, R.id.take_photo_face);
        // Item 0 of the chooser leads to a pick intent whose answer is a content Uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = awaitStarted(ia);
        // media/1 is front.png in the provider's newest-first list, so the crop screen gets the
        // red picture.
        shadowOf(ia).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        String front = crop(ia, "front");
        idleMain();

        click(ia, R.id.take_photo_emblem);
        // Item 1 opens WXCameraActivity; its answer carries a file path with type "capture" rather
        // than a Uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = awaitStarted(ia);
        assertEquals(WXCameraActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(ia).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", back.getPath()).putExtra("type", "capture"));
        String emblem = crop(ia, "back");
        idleMain();

        click(ia, R.id.upload_identify);
        // The activity finishes once the submit completes, which is the signal the server has the
        // card.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ia.isFinishing();
            }
        });
        JsonObject saved = StubServer.user(me.getId());
        assertEquals(1, saved.get("attestIdCard").getAsInt());
        // idCard is stored as a JSON string, so it is parsed again to read the front and back file
        // ids, whose stored bytes must equal the cropped files.
        JsonObject card = JsonParser.parseString(saved.get("idCard").getAsString()).getAsJsonObject();
        assertArrayEquals(bytes(front), StubServer.file(card.get("front").getAsString()));
        assertArrayEquals(bytes(emblem), StubServer.file(card.get("back").getAsString()));

        // Without this hand-back the tab would never learn of the submission and its label would
        // not change.
        shadowOf(host).receiveResult(open, shadowOf(ia).getResultCode(), shadowOf(ia).getResultIntent());
        await(() -> "审核中".equals(((TextView) center.findViewById(R.id.identity)).getText().toString()));
        IdentificationActivity attested = start(IdentificationActivity.class, new Intent());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(attested, R.id.take_photo_face);
        // Once the card is attested, tapping the front picture opens no new chooser, so the latest
        // dialog is still the earlier one.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aPickedPictureTheMediaStoreNoLongerHoldsOpensNoCrop() throws Exception {
        login("13800080042");
        IdentificationActivity ia = start(IdentificationActivity.class, new Intent());
        click(ia, R.id.take_photo_face);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = awaitStarted(ia);
        // No picture was created in this test, so the provider returns an empty cursor for media/0
        // and the activity must not start the crop screen.
        shadowOf(ia).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/0")));
        assertNull(shadowOf(ia).getNextStartedActivity());
    }

    /** Runs the crop screen the activity opened for that side and hands its result back. */
    static String crop(Activity activity, String side) {
        Intent open = awaitStarted(activity);
        assertEquals(ClipPictureActivity.class.getName(), open.getComponent().getClassName());
        // The crop screen must be told which side it is cutting, and each caller passes "front" or
        // "back".
        assertEquals(side, open.getStringExtra("side"));
        final ClipPictureActivity clip = start(ClipPictureActivity.class, open);
        // Confirm is only clicked after the bottom bar becomes visible.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return clip.findViewById(R.id.bottomView).getVisibility() == View.VISIBLE;
            }
        });
        click(clip, R.id.confirm);
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        // The cropped file's path is read from the clipPicture extra of the result intent.
        return shadowOf(clip).getResultIntent().getStringExtra("clipPicture");
    }
}
