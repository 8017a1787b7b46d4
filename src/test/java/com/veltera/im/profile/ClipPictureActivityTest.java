/*
 * Opens the crop screen on a picture file and checks both outcomes. A readable picture brings up
 * the bottom bar, and confirming returns RESULT_OK with a 300 by 300 cropped file and the side
 * extra passed in. Bytes that are not an image produce a toast, leave the bar invisible and keep
 * the screen open.
 */
package com.veltera.im.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.veltera.im.R;
import com.veltera.im.activity.ClipPictureActivity;

import org.junit.Test;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClipPictureActivityTest extends ProfileTest {

    @Test
    public void cropsToA300SquareAndEchoesTheSide() throws Exception {
        File photo = picture("card.png", Color.MAGENTA);
        final ClipPictureActivity clip = start(ClipPictureActivity.class,
                new Intent().putExtra("filePath", photo.getPath()).putExtra("side", "back"));
        // The test waits until the bottom bar is visible, which marks the picture as loaded,
        // before confirming.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return clip.findViewById(R.id.bottomView).getVisibility() == View.VISIBLE;
            }
        });
        click(clip, R.id.confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Intent result = shadowOf(clip).getResultIntent();
        assertEquals("back", result.getStringExtra("side"));
        // The cropped file is read back with ImageIO to check its real pixel size.
        BufferedImage cropped = ImageIO.read(new File(result.getStringExtra("clipPicture")));
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
    }

    @Test
    public void aBrokenPictureIsRefused() throws Exception {
        // broken.jpg is placed in the folder of a generated picture, and it holds text rather than
        // image data.
        File broken = new File(picture("broken.png", Color.BLACK).getParent(), "broken.jpg");
        Files.write(broken.toPath(), "not a picture".getBytes("UTF-8"));
        ClipPictureActivity clip = start(ClipPictureActivity.class, new Intent().putExtra("filePath", broken.getPath()));
        awaitToast("图片已损坏");
        // The bar keeps its INVISIBLE state, so confirm is never offered.
        assertEquals(View.INVISIBLE, clip.findViewById(R.id.bottomView).getVisibility());
        assertTrue(!clip.isFinishing());
    }
}
