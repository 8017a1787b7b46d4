/*
 * Tests the printer settings screen with a shadowed Bluetooth adapter. device builds a remote
 * device with a name, a device class and a bond state. The test pairs a phone and a printer, lets
 * a scan find an unpaired printer, and taps each row. The non-printer is refused, and the unpaired
 * printer starts pairing. The paired printer is saved as print_info, shown as current, and sent
 * the printContent bytes in GBK, after which the screen finishes.
 */
package com.veltera.im.h5;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.AppTest;
import com.veltera.im.ImApplication;
import com.veltera.im.R;
import com.veltera.im.activity.PrintSettingActivity;
import com.veltera.im.print.PrintBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrintSettingActivityTest extends AppTest {

    static BluetoothDevice device(String address, String name, int deviceClass, boolean bonded) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // BluetoothClass is built from a parcel: the class value is written, and the parcel is
        // rewound to position 0 so CREATOR reads it back.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(deviceClass);
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        return device;
    }

    @Test
    public void aPairedPrinterIsSavedAndPrintsTheReceipt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice phone = device("00:00:00:00:00:01", "手机", 0x20C, true);
        BluetoothDevice printer = device("00:00:00:00:00:02", "XP-58", PrintBean.PRINTER, true);
        // Only these bonded devices are listed before the scan; the found device adds the third
        // row.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(phone, printer)));
        PrintSettingActivity screen = start(PrintSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrintSettingActivity.class).putExtra("printContent", "小票\n"));
        assertEquals("未设置打印机", ((TextView) screen.findViewById(R.id.current_printer)).getText().toString());

        // the scan finds a printer that is not paired yet
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
                device("00:00:00:00:00:03", "XP-80", PrintBean.PRINTER, false)));
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // The found broadcast is handled asynchronously, so the row count is awaited.
        await(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        // The bonded devices come from a set with no fixed order, so the phone's row is found by
        // name and the printer takes the other of rows 0 and 1.
        int phoneRow = ((PrintBean) list.getAdapter().getItem(0)).name.equals("手机") ? 0 : 1;
        list.performItemClick(list.getChildAt(phoneRow), phoneRow, phoneRow);
        awaitToast("该设备不是打印机");
        list.performItemClick(list.getChildAt(2), 2, 2);
        awaitToast("正在配对，配对后再次点击");
        // While the scanned printer pairs, its row shows 未连接 in its address field.
        assertEquals("未连接", ((TextView) list.getChildAt(2).findViewById(R.id.address)).getText().toString());

        list.performItemClick(list.getChildAt(1 - phoneRow), 1 - phoneRow, 1 - phoneRow);
        assertEquals("00:00:00:00:00:02", ((PrintBean) MsgCache.get(ImApplication.getInstance()).getAsObject("print_info")).address);
        assertEquals("当前打印机: XP-58", ((TextView) screen.findViewById(R.id.current_printer)).getText().toString());
        // SubstantialTabTest.printed receives the receipt's length in GBK bytes; the bytes it
        // returns must decode back to the receipt.
        assertEquals("小票\n", new String(SubstantialTabTest.printed(printer, "小票\n".getBytes("gbk").length), "gbk"));
        awaitToast("打印完成");
        assertTrue(screen.isFinishing());
    }
}
