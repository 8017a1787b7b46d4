/*
 * Runs a Bluetooth printer picker with an optional one-shot print. onCreate registers mReceiver,
 * then either asks for Bluetooth to be enabled or starts a search. searchDevices, mReceiver and
 * onItemClick all edit the mDevices list that DeviceAdapter renders, and all three run on the main
 * thread. Only print moves work to a worker thread, which reports back through runOnUiThread to
 * dismiss the dialog and, on success, finish the screen.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.R;
import com.veltera.im.print.PrintBean;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 打印机设置: lists the paired Bluetooth devices and those a scan finds. Tapping an unpaired printer
 * pairs it; tapping a paired one saves it as the printer (setPrinterInfo) and, when the screen was
 * opened with a receipt, prints it there (GBK over the serial port profile) and closes.
 */
public class PrintSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Service UUID for the RFCOMM socket that print opens; the printer must expose a matching
     * service record or connect fails.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int REQUEST_ENABLE_BT = 1;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Backing list for the adapter, whose positions are the positions onItemClick receives. Change
     * it only on the main thread and follow each change with notifyDataSetChanged.
     */
    private ArrayList<PrintBean> mDevices = new ArrayList<>();
    private DeviceAdapter adapter;
    private TextView currentPrinter;
    private TextView searchHint;
    /**
     * Receipt text from the launching intent; it is null when the screen was started without the
     * extra, and then tapping a paired printer only saves it.
     */
    private String printContent;
    private ProgressDialog progressDialog;

    public static void openPrintSettingActivity(Context context, String printContent) {
        Intent intent = new Intent(context, PrintSettingActivity.class);
        intent.putExtra("printContent", printContent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_setting);
        addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("打印机设置");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        currentPrinter = (TextView) findViewById(R.id.current_printer);
        searchHint = (TextView) findViewById(R.id.searchHint);
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        printContent = getIntent().getStringExtra("printContent");
        showCurrentPrinter();

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // The receiver is registered before the adapter check, even on devices without Bluetooth,
        // which keeps the unconditional unregisterReceiver in onDestroy valid.
        registerReceiver(mReceiver, filter);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            ToastUtils.showShort(this, "该设备不支持蓝牙");
        } else if (!mBluetoothAdapter.isEnabled()) {
            // If the user enables Bluetooth, onActivityResult starts the search; if they refuse,
            // the list stays empty until search is pressed with Bluetooth on.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else {
            searchDevices();
        }
    }

    private void showCurrentPrinter() {
        PrintBean printer = getPrintfo();
        currentPrinter.setText(printer == null ? "未设置打印机" : "当前打印机: " + printer.name);
    }

    /**
     * The paired devices first, then what the scan finds.
     */
    private void searchDevices() {
        mDevices.clear();
        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            mDevices.add(new PrintBean(device));
        }
        adapter.notifyDataSetChanged();
        searchHint.setVisibility(View.VISIBLE);
        // Results arrive asynchronously as ACTION_FOUND broadcasts to mReceiver, and
        // ACTION_DISCOVERY_FINISHED hides the hint again.
        mBluetoothAdapter.startDiscovery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            searchDevices();
        }
    }

    /**
     * Initialised with the object, so it already exists when onCreate registers it. It is
     * registered without a handler, so it runs on the main thread, the same thread the adapter
     * reads mDevices on.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                searchHint.setVisibility(View.GONE);
                return;
            }
            // found, or its pairing changed: the entry of the same address is replaced
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Walks backwards so a removal does not shift an index still to be checked; with
            // matches at indexes 1 and 2, index 2 is removed first and index 1 is still in place.
            for (int i = mDevices.size() - 1; i >= 0; i--) {
                if (mDevices.get(i).getAddress().equals(device.getAddress())) {
                    mDevices.remove(i);
                }
            }
            // The rebuilt entry goes to the end, so a device whose pairing changes moves to the
            // bottom of the list.
            mDevices.add(new PrintBean(device));
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PrintBean printBean = mDevices.get(position);
        // Three cases: a non-printer gets only a toast, a printer with isConnect false gets a
        // pairing request, and any other printer is saved and, if there is text, printed.
        if (printBean.getType() != PrintBean.PRINTER) {
            ToastUtils.showShort(this, "该设备不是打印机");
        } else if (!printBean.isConnect) {
            // createBond starts pairing asynchronously; the resulting ACTION_BOND_STATE_CHANGED
            // broadcast rebuilds this entry, and the user taps again to use it.
            mBluetoothAdapter.getRemoteDevice(printBean.address).createBond();
            ToastUtils.showShort(this, "正在配对，配对后再次点击");
        } else {
            setPrinterInfo(printBean);
            showCurrentPrinter();
            if (printContent != null) {
                print(printBean);
            }
        }
    }

    private void print(final PrintBean printBean) {
        progressDialog = ProgressDialog.show(this, "提示", "正在打印...", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    // Discovery is cancelled before connecting because an ongoing scan slows down
                    // RFCOMM connections.
                    mBluetoothAdapter.cancelDiscovery();
                    BluetoothSocket socket = mBluetoothAdapter.getRemoteDevice(printBean.address)
                            .createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    OutputStream out = socket.getOutputStream();
                    // The whole text is encoded as GBK and written in one call; each common
                    // Chinese character becomes two bytes, and each ASCII character one.
                    out.write(printContent.getBytes("gbk"));
                    out.flush();
                    socket.close();
                    sent = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean ok = sent;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        ToastUtils.showShort(PrintSettingActivity.this, ok ? "打印完成" : "打印发送失败，请稍后再试");
                        // Only a successful send closes the screen; on failure it stays open so
                        // the user can tap the printer again.
                        if (ok) {
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        } else if (v.getId() == R.id.search && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            searchDevices();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Stops any scan still running, since discovery belongs to the adapter and would otherwise
        // continue after this screen is gone.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public PrintBean getItem(int position) {
            return mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is none to recycle; recycled rows are fully rewritten
            // below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.itme, parent, false);
            }
            PrintBean printBean = getItem(position);
            convertView.findViewById(R.id.icon).setBackgroundResource(printBean.getTypeIcon());
            ((TextView) convertView.findViewById(R.id.name)).setText(printBean.name);
            ((TextView) convertView.findViewById(R.id.address)).setText(printBean.isConnect ? "已连接" : "未连接");
            TextView start = (TextView) convertView.findViewById(R.id.start);
            start.setText(printBean.getDeviceType(start));
            return convertView;
        }
    }
}
