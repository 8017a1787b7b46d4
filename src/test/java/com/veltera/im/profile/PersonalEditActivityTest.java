/*
 * Edits each field of the profile edit screen and saves it. Sex comes from a dialog and age from a
 * date picker, while interests and album are taken from the results of the screens they open.
 * After saving, the server record and the cached user are compared with what was entered. A second
 * test saves only the bio and checks that the sex already on the server survives and that no log
 * line carries the user's token.
 */
package com.veltera.im.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.codbking.widget.DatePickDialog;
import com.google.gson.JsonObject;
import com.veltera.baseim.model.UserInfo;
import com.veltera.im.Account;
import com.veltera.im.R;
import com.veltera.im.activity.EditAlbumActivity;
import com.veltera.im.activity.InterestActivity;
import com.veltera.im.activity.PersonalEditActivity;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalEditActivityTest extends ProfileTest {

    @Test
    public void editsEveryFieldAndSavesThemToServerAndCache() throws Exception {
        final UserInfo me = login("13800080011");
        PersonalEditActivity edit = start(PersonalEditActivity.class, new Intent());
        // A newly registered user shows 男 before any change.
        assertEquals("男", text(edit, R.id.sex));
        type(edit, R.id.info, "爱好摄影");
        type(edit, R.id.nickName, "小草");

        click(edit, R.id.sex);
        // The gril button in the sex dialog sets 女, which the server later stores as sex 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.gril).performClick();
        assertEquals("女", text(edit, R.id.sex));
        idleMain();

        click(edit, R.id.age);
        DatePickDialog picker = (DatePickDialog) ShadowDialog.getLatestDialog();
        // The birthday 1990-11-27 gives the age as this year minus 1990, and the constellation
        // 射手座; the shown text joins them with two spaces.
        picker.getDatePicker().updateDate(1990, Calendar.NOVEMBER, 27);
        picker.getSureButton().performClick();
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        assertEquals(age + "岁  射手座", text(edit, R.id.age));
        idleMain();

        click(edit, R.id.accountNum);
        Intent interest = awaitStarted(edit);
        assertEquals(InterestActivity.class.getName(), interest.getComponent().getClassName());
        // The interest result is a JSON array, and the screen and the server both show it joined
        // by 、, so ["旅游","美食"] becomes 旅游、美食.
        shadowOf(edit).receiveResult(interest, Activity.RESULT_OK, new Intent().putExtra("interest", "[\"旅游\",\"美食\"]"));
        assertEquals("旅游、美食", text(edit, R.id.accountNum));
        idleMain();

        click(edit, R.id.album);
        Intent album = awaitStarted(edit);
        assertEquals(EditAlbumActivity.class.getName(), album.getComponent().getClassName());
        String url = APIUrls.URL_DOMAIN + "storage/file/1";
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("imageList", new ArrayList<>(Arrays.asList(url))));
        assertEquals("1张", text(edit, R.id.album_number));
        idleMain();

        click(edit, R.id.save_info);
        // Success is signalled by an alert whose message is 修改成功, and the loop polls until it
        // appears.
        await(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
                return done != null && "修改成功".equals(shadowOf(done).getMessage().toString());
            }
        });
        JsonObject saved = StubServer.user(me.getId());
        assertEquals("爱好摄影", saved.get("info").getAsString());
        assertEquals("小草", saved.get("name").getAsString());
        assertEquals(2, saved.get("sex").getAsInt());
        assertEquals(age, saved.get("age").getAsInt());
        assertEquals("射手座", saved.get("constellation").getAsString());
        assertEquals("旅游、美食", saved.get("interest").getAsString());
        assertEquals(url, saved.get("cover").getAsString());
        assertEquals("小草", cachedUser().getName());
        assertEquals(url, cachedUser().getCover());
        // The screen finishes only after the alert's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMain();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void savingOnlyTheBioKeepsTheUsersSex() throws Exception {
        final UserInfo me = login("13800080012");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", me.getToken());
        params.put("sex", "2");
        // The sex is changed on the server and the user info is refreshed first, so the screen
        // opens with 女 rather than the default.
        APIHttp.post(APIUrls.URL_POST_USER_UPDATE_USER, params);
        Account.refreshUserInfo();
        PersonalEditActivity edit = start(PersonalEditActivity.class, new Intent());
        assertEquals("女", text(edit, R.id.sex));
        type(edit, R.id.info, "只改签名");
        // Clearing logs here limits the token check to what the save writes.
        ShadowLog.clear();
        click(edit, R.id.save_info);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "只改签名".equals(StubServer.user(me.getId()).get("info").getAsString());
            }
        });
        // Sex is still 2, so saving an untouched sex does not reset it to the default.
        assertEquals(2, StubServer.user(me.getId()).get("sex").getAsInt());
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, log.msg.contains("token=" + me.getToken()));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
