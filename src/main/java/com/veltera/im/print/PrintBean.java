package com.veltera.im.print;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.widget.TextView;

import com.veltera.im.R;

import java.io.Serializable;

/**
 * A Bluetooth printer as the app keeps it (MsgCache "print_info").
 */
public class PrintBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /** Device class of a printer: major class imaging (0x600) with the printer bit (0x80). */
    public static final int PRINTER = 1664;

    public String name;
    public String address;
    /** BluetoothClass device class. */
    public int type;
    /** Bonded with this phone. */
    public boolean isConnect;

    public PrintBean(BluetoothDevice device) {
        name = device.getName();
        address = device.getAddress();
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        type = bluetoothClass == null ? 0 : bluetoothClass.getDeviceClass();
        isConnect = device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public String getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public int getTypeIcon() {
        return type == PRINTER ? R.drawable.ic_device_printer : R.drawable.ic_device_other;
    }

    /**
     * The device type as shown in the list; a printer's label is coloured.
     */
    public String getDeviceType(TextView textView) {
        if (type == PRINTER) {
            textView.setTextColor(Color.parseColor("#2E9B5F"));
            return "打印机";
        }
        textView.setTextColor(Color.GRAY);
        switch (type & 0x1F00) { // the major class bits
            case BluetoothClass.Device.Major.PHONE:
                return "手机";
            case BluetoothClass.Device.Major.COMPUTER:
                return "电脑";
            default:
                return "其他设备";
        }
    }
}
