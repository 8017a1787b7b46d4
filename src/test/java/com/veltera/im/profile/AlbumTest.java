/*
 * Tests the profile album screens. The editor adds device pictures through the media picker and
 * uploads them, keeps itself open when an upload is refused, stops at six photos, and saves an
 * emptied album straight away. The show screen opens the gallery, which pages between pictures and
 * downloads one. The helpers build the editor's intent, tap grid cells, and pick the two newest
 * pictures, handing the picker's result back to the editor by hand.
 */
package com.veltera.im.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.veltera.baseim.utils.FileUtils;
import com.veltera.im.R;
import com.veltera.im.activity.AlbumMediaActivity;
import com.veltera.im.activity.EditAlbumActivity;
import com.veltera.im.activity.IMGalleryActivity;
import com.veltera.im.activity.ShowAlbumActivity;
import com.veltera.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlbumTest extends ProfileTest {

    @Test
    public void editAlbumAddsDevicePicturesAndUploadsThem() throws Exception {
        // Red is written before blue, so blue is the newer picture and the picker lists it first.
        File red = picture("red.png", Color.RED);
        File blue = picture("blue.png", Color.BLUE);
        final EditAlbumActivity edit = start(EditAlbumActivity.class, album("http://old/1.jpg"));
        assertEquals("上传照片", ((TextView) edit.findViewById(R.id.upload_album)).getText().toString());
        // With one existing photo, cell 1 is the cell after it, and tapping it opens the picker.
        tapCell(edit, 1);
        Intent pick = awaitStarted(edit);
        assertEquals(AlbumMediaActivity.class.getName(), pick.getComponent().getClassName());
        // The picker may return up to 5 pictures, because the album holds six and one is already
        // there.
        assertEquals(5, pick.getIntExtra("maxstr", 0));

        pickFirstTwo(edit, pick);
        // Four cells: the two picked pictures, the old photo and the cell after them.
        assertEquals(4, ((GridView) edit.findViewById(R.id.grid_view)).getAdapter().getCount());

        click(edit, R.id.upload_album);
        // The upload is waited for by polling until the editor finishes.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        List<String> urls = shadowOf(edit).getResultIntent().getStringArrayListExtra("imageList");
        // The result lists the new uploads first in pick order, followed by the existing URL
        // unchanged.
        assertEquals(3, urls.size());
        assertArrayEquals(bytes(blue.getPath()), StubServer.file(urls.get(0)));
        assertArrayEquals(bytes(red.getPath()), StubServer.file(urls.get(1)));
        assertEquals("http://old/1.jpg", urls.get(2));
    }

    @Test
    public void aPhotoTheServerRefusesKeepsTheEditorOpenWithAMessage() throws Exception {
        picture("red.png", Color.RED);
        // Reopening blank.png for writing truncates it, leaving an empty file; it is the newest
        // picture, so it is among the two picked, and the server refuses it.
        new java.io.FileOutputStream(picture("blank.png", Color.BLUE)).close();
        EditAlbumActivity edit = start(EditAlbumActivity.class, album());
        // With an empty album, cell 0 is the one that opens the picker.
        tapCell(edit, 0);
        pickFirstTwo(edit, awaitStarted(edit));
        click(edit, R.id.upload_album);
        awaitToast("上传失败");
        // After the toast the editor is still open, so the user keeps the picks.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void editAlbumHoldsSixAndSavesAnEmptiedAlbum() throws Exception {
        EditAlbumActivity full = start(EditAlbumActivity.class, album("1", "2", "3", "4", "5", "6"));
        // With six photos, tapping the cell after them starts no activity.
        tapCell(full, 6);
        assertNull(shadowOf(full).getNextStartedActivity());

        EditAlbumActivity edit = start(EditAlbumActivity.class, album("http://old/1.jpg"));
        ((GridView) edit.findViewById(R.id.grid_view)).getChildAt(0).findViewById(R.id.delete_photo).performClick();
        // Once the only photo is deleted, the button shows a different label from the one shown
        // with photos to upload.
        assertEquals("保存", ((TextView) edit.findViewById(R.id.upload_album)).getText().toString());
        click(edit, R.id.upload_album);
        // With nothing to upload, the editor finishes at once and returns an empty list.
        assertTrue(edit.isFinishing());
        assertTrue(shadowOf(edit).getResultIntent().getStringArrayListExtra("imageList").isEmpty());
    }

    @Test
    public void showAlbumOpensTheGalleryThatSwipesAndDownloads() throws Exception {
        // Logging in first matters because the saved file is looked for under the cached user's
        // id.
        login("13800080031");
        final String first = upload(picture("one.png", Color.GREEN));
        String second = upload(picture("two.png", Color.YELLOW));
        ShowAlbumActivity show = start(ShowAlbumActivity.class,
                new Intent().putStringArrayListExtra("mAlbumlist", new ArrayList<>(Arrays.asList(first, second))));
        GridView grid = (GridView) show.findViewById(R.id.grid_view);
        assertEquals(2, grid.getChildCount());
        // Tapping the second picture opens the gallery at it, which is why the counter reads 2/2.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent open = awaitStarted(show);
        assertEquals(IMGalleryActivity.class.getName(), open.getComponent().getClassName());

        IMGalleryActivity gallery = start(IMGalleryActivity.class, open);
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.page_count)).getText().toString());
        ((ViewPager) gallery.findViewById(R.id.viewpager)).setCurrentItem(0);
        assertEquals("1/2", ((TextView) gallery.findViewById(R.id.page_count)).getText().toString());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.downloadPic).getVisibility());
        gallery.findViewById(R.id.downloadPic).performClick();
        // The file name is the URL's last path segment, and the toast text starts with it.
        final String name = first.substring(first.lastIndexOf('/') + 1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(name + " 已保存到");
            }
        });
        String saved = FileUtils.getChatPath() + cachedUser().id + File.separator + name;
        // The saved copy must equal the server's bytes for the first picture.
        assertArrayEquals(StubServer.file(first), bytes(saved));
    }

    /**
     * The URLs go into a bundle under UploadAlbumList, and that bundle goes into the intent under
     * Albumlist.
     */
    static Intent album(String... urls) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("UploadAlbumList", new ArrayList<>(Arrays.asList(urls)));
        return new Intent().putExtra("Albumlist", bundle);
    }

    /** Picks the device's two newest pictures in the picker the editor opened. */
    static void pickFirstTwo(Activity edit, Intent pick) {
        AlbumMediaActivity media = start(AlbumMediaActivity.class, pick);
        GridView grid = (GridView) media.findViewById(R.id.media_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        click(media, R.id.confirm);
        // The picker's result reaches the editor by hand, with the pick intent as the request it
        // answers.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(media).getResultIntent());
    }

    static void tapCell(Activity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // The position is passed as both the item position and its id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * The upload answer is JSON with the file's URL under "ok".
     */
    static String upload(File file) throws Exception {
        return new JSONObject((String) com.veltera.im.utils.FileUtils.uploadFile(file).getData()).getString("ok");
    }
}
