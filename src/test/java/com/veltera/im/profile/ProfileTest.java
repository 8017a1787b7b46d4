package com.veltera.im.profile;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.AppTest;
import com.veltera.im.ImApplication;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Profile tests: a logged-in user, the device's pictures (MediaStore) and granted permissions.
 * Pictures are decoded for real (native graphics), as the crop screen's checks need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ProfileTest extends AppTest {

    /** The pictures the device's MediaStore holds, newest first. */
    static final List<String> pictures = new ArrayList<>();

    @Before
    public void device() {
        pictures.clear();
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs what clicks left posted (ButterKnife re-enables its clicks that way, in a static). */
    @After
    public void idleMain() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Registers the phone, logs it in and caches the user as the login screens do. */
    static UserInfo login(String phone) throws Exception {
        registerUser(phone, "secret1");
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", "secret1");
        JSONObject json = new JSONObject(APIHttp.post(APIUrls.URL_POST_USER_LOGIN_PHONE, params).getData().toString());
        UserInfo user = UserInfo.getInstanceFromJson(json.getJSONObject("user"));
        MsgCache.get(ImApplication.getInstance()).put("user_info", user);
        return user;
    }

    static UserInfo cachedUser() {
        return (UserInfo) MsgCache.get(ImApplication.getInstance()).getAsObject("user_info");
    }

    /** A PNG picture of that colour, stored on the device and listed in its MediaStore. */
    public static File picture(String name, Color color) throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) image.setRGB(x, y, color.getRGB());
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        pictures.add(0, file.getPath());
        return file;
    }

    static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    /** MediaStore stand-in: the _data column of the pictures (all of them, or the one the Uri names). */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            String last = uri.getLastPathSegment();
            for (int i = 0; i < pictures.size(); i++) {
                if (!last.matches("\\d+") || Integer.parseInt(last) == i) cursor.addRow(new Object[]{pictures.get(i)});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
