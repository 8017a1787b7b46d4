package com.veltera.im.h5;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.ImApplication;
import com.veltera.im.activity.ClipPictureActivity;
import com.veltera.im.activity.PrintSettingActivity;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.madia.WXCameraActivity;
import com.veltera.im.main.SubstantialActivity;
import com.veltera.im.print.PrintBean;
import com.veltera.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubstantialTabTest extends H5Test {

    /** The system gallery: its picture 7 is the file "picture". */
    public static class Gallery extends ContentProvider {
        static String picture;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    @Test
    public void openAlbumCropsAndUploadsThePicture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(jpeg);
        }
        Gallery.picture = picture.getPath();
        Robolectric.buildContentProvider(Gallery.class).create("media");
        SubstantialActivity page = tab(SubstantialActivity.class, APIUrls.h5_substantial);
        Activity host = page.getParent();

        request(page, "{\"name\":\"openAlbum\",\"extra\":{\"crop\":1}}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ClipPictureActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picture.getPath(), crop.intent.getStringExtra("filePath"));

        request(page, "{\"name\":\"openAlbum\",\"extra\":{\"crop\":1}}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(WXCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(257, camera.intent.getIntExtra("type", 0));
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", picture.getPath()).putExtra("type", "capture"));
        crop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(picture.getPath(), crop.intent.getStringExtra("filePath"));

        shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("clipPicture", picture.getPath()));
        String url = awaitEvent(page, "openAlbumListener").getString("url");
        assertTrue(url, url.startsWith(StubServer.get().baseUrl));
        assertArrayEquals(jpeg, StubServer.file(url));
    }

    @Test
    public void nativePrintBuildsTheReceiptAndPrintsOnTheSavedPrinter() throws Exception {
        SubstantialActivity page = tab(SubstantialActivity.class, APIUrls.h5_substantial);
        String print = "{\"name\":\"NativePrint\",\"extra\":{\"PrintText\":{\"sName\":\"星星草面馆\",\"time\":\"2019-01-01 12:00\","
                + "\"id\":\"20190101001\",\"orderInfo\":[{\"title\":\"牛肉面\",\"specs\":\"大碗\",\"num\":2,\"originalPrice\":\"28.00\"}],"
                + "\"postagePrice\":\"5.00\",\"totalPrice\":\"61.00\",\"receiverAddress\":\"南山区科技园\","
                + "\"receiverPhone\":\"13800000000\",\"receiverName\":\"张三\"}}}";
        request(page, print);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未连接打印设备，是否前往设置", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = awaitStarted(page);
        assertEquals(PrintSettingActivity.class.getName(), settings.getComponent().getClassName());
        String receipt = settings.getStringExtra("printContent");
        assertTrue(receipt.startsWith("\u001b@\u001b2\u001ba\u0001星星草面馆\n\n"));
        assertTrue(receipt.contains("订餐时间:       2019-01-01 12:00\n"));
        assertTrue(receipt.contains("牛肉面(大碗)    x2         28.00\n"));
        assertTrue(receipt.contains("总价:                      61.00\n"));
        assertTrue(receipt.endsWith("\u001ba\u0001谢谢惠顾，欢迎下次光临\n"));

        // the printer settings scan while this tab is alive: its own printer list is not open
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("XP-58");
        page.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        page.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        await(() -> true);

        MsgCache.get(ImApplication.getInstance()).put("print_info", new PrintBean(printer));
        request(page, print);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否使用XP-58进行打印", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(receipt, new String(printed(printer, receipt.getBytes("gbk").length), "gbk"));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** What the app wrote to the printer's serial port. */
    static byte[] printed(BluetoothDevice printer, int length) throws Exception {
        final InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(
                java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        await(() -> sink.available() >= length);
        byte[] data = new byte[length];
        assertEquals(length, sink.read(data));
        return data;
    }
}
