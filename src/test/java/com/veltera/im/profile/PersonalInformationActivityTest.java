/*
 * Covers the user's own profile page. It checks the shown name, sex and album count, then changes
 * the avatar by picking from the gallery or taking a photo, in each case passing through the crop
 * screen. It also checks the settings alert that appears after a dismissed storage prompt, and the
 * edit, album and profile-settings screens that open from this page. The cropped avatar's bytes
 * are compared with the file the stub server holds, and the icon must reach the cached user as
 * well.
 */
package com.veltera.im.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.activity.ClipPictureActivity;
import com.veltera.im.activity.PersonalEditActivity;
import com.veltera.im.activity.PersonalInformationActivity;
import com.veltera.im.activity.PersonalProfileActivity;
import com.veltera.im.madia.WXCameraActivity;
import com.veltera.im.utils.FileUtils;
import com.veltera.im.activity.ShowAlbumActivity;
import com.veltera.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.Color;
import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalInformationActivityTest extends ProfileTest {

    @Test
    public void showsOwnProfileChangesAvatarThroughCropAndOpensEditAndAlbum() throws Exception {
        final UserInfo me = login("13800080001");
        // This is the only picture, so media/0 names it.
        picture("face.png", Color.RED);
        final PersonalInformationActivity info = start(PersonalInformationActivity.class, new Intent());
        // The page fills in after loading, so the test waits until the nick name matches the
        // logged-in user.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return me.getName().equals(((TextView) info.findViewById(R.id.nickName)).getText().toString());
            }
        });
        assertEquals("男", ((TextView) info.findViewById(R.id.sex)).getText().toString());
        assertEquals("0张", ((TextView) info.findViewById(R.id.album_number)).getText().toString());

        click(info, R.id.avatar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = awaitStarted(info);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/0")));
        Intent crop = awaitStarted(info);
        assertEquals(ClipPictureActivity.class.getName(), crop.getComponent().getClassName());
        final ClipPictureActivity clip = start(ClipPictureActivity.class, crop);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return clip.findViewById(R.id.bottomView).getVisibility() == View.VISIBLE;
            }
        });
        click(clip, R.id.confirm);
        Intent clipped = shadowOf(clip).getResultIntent();
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, clipped);
        // The icon field stays empty until the upload finishes, so the test waits for it to be
        // non-empty before comparing bytes.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !StubServer.user(me.getId()).get("icon").getAsString().isEmpty();
            }
        });
        String icon = StubServer.user(me.getId()).get("icon").getAsString();
        assertArrayEquals(bytes(clipped.getStringExtra("clipPicture")), StubServer.file(icon));
        // The cached user is updated separately from the server, so its icon is awaited too.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return StubServer.user(me.getId()).get("icon").getAsString().equals(cachedUser().getIcon());
            }
        });

        click(info, R.id.edit_info);
        assertEquals(PersonalEditActivity.class.getName(), awaitStarted(info).getComponent().getClassName());
        // Runs posted main-thread work between the two clicks so the album click is not swallowed.
        idleMain();
        click(info, R.id.album);
        Intent album = awaitStarted(info);
        assertEquals(ShowAlbumActivity.class.getName(), album.getComponent().getClassName());
        // A new user has no album pictures, so the list handed to ShowAlbumActivity is empty.
        assertTrue(album.getStringArrayListExtra("mAlbumlist").isEmpty());
    }

    @Test
    public void cameraTakesThePhotoThatGoesToCrop() throws Exception {
        login("13800080002");
        PersonalInformationActivity info = start(PersonalInformationActivity.class, new Intent());
        click(info, R.id.avatar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = awaitStarted(info);
        assertEquals(WXCameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera intent must carry type 257.
        assertEquals(257, camera.getIntExtra("type", 0));
        WXCameraActivity capture = start(WXCameraActivity.class, camera);
        SurfaceHolder holder = ((SurfaceView) capture.findViewById(R.id.surface_view)).getHolder();
        // Robolectric never creates a real surface, so each registered callback's surfaceCreated
        // is called by hand before the capture click.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) capture.findViewById(R.id.surface_view)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        click(capture, R.id.capture);
        Intent photo = shadowOf(capture).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("capture", photo.getStringExtra("type"));
        File file = new File(photo.getStringExtra("path"));
        assertTrue(file.isFile());
        // The photo is written directly under FileUtils.getTempPath().
        assertEquals(new File(FileUtils.getTempPath()), file.getParentFile());

        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, photo);
        Intent crop = awaitStarted(info);
        assertEquals(ClipPictureActivity.class.getName(), crop.getComponent().getClassName());
        // A camera photo reaches the crop screen as a filePath extra rather than a Uri.
        assertEquals(file.getPath(), crop.getStringExtra("filePath"));
    }

    @Test
    public void aDismissedStoragePromptAsksForTheRightInSettings() throws Exception {
        login("13800080003");
        // With storage read denied, choosing the gallery makes the activity request the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PersonalInformationActivity info = start(PersonalInformationActivity.class, new Intent());
        click(info, R.id.avatar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // the prompt was dismissed: Android answers with empty arrays
        info.onRequestPermissionsResult(shadowOf(info).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals("应用需要访问储存权限，请到 “应用信息 -> 权限” 中授予！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Runs without a login: the settings page shows its title and finishes on back.
     */
    @Test
    public void profileSettingsOpens() {
        PersonalProfileActivity profile = start(PersonalProfileActivity.class, new Intent());
        assertEquals("资料设置", ((TextView) profile.findViewById(R.id.title)).getText().toString());
        click(profile, R.id.back);
        assertTrue(profile.isFinishing());
    }
}
