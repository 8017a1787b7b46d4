/*
 * Hosts an HTML5 page in a native activity and bridges it to device features. Requests from the
 * page arrive by name in onHtml5AccessRequest, and the answers go back through sendEventToHtml5,
 * mostly from short-lived background threads that first sleep 1000 to 1500 ms. A one-shot AMap
 * location fix is matched against three area JSON texts loaded in onCreate to build the location
 * event, and cityData, updated by local broadcasts, is the origin for distance requests. Photo
 * requests pass through a chooser, the parent activity's result routing, cropping and an upload
 * task. Print requests turn an order JSON into printer bytes and send them over an RFCOMM socket
 * to a stored printer or open the printer settings.
 */
package com.veltera.im.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.PermissionUtils;
import com.veltera.im.ImApplication;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.activity.ClipPictureActivity;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.activity.PrintSettingActivity;
import com.veltera.im.activity.UserLoginActivity;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.citypicker.CityPickerActivity;
import com.veltera.im.citypicker.model.City;
import com.veltera.im.citypicker.model.CityZoon;
import com.veltera.im.citypicker.model.Provincial;
import com.veltera.im.citypicker.utils.Utils;
import com.veltera.im.madia.WXCameraActivity;
import com.veltera.im.manager.DialogManager;
import com.veltera.im.model.AreaEntity;
import com.veltera.im.model.MapBean;
import com.veltera.im.model.PrintEntity;
import com.veltera.im.model.ZoonsEntity;
import com.veltera.im.print.PrintBean;
import com.veltera.im.print.PrintUtils;
import com.veltera.im.utils.FileUtils;
import com.veltera.im.utils.LoadingManager;
import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationSource so the AMap it creates calls activate and deactivate, and
 * AMapLocationListener so fixes reach onLocationChanged. Most results started through getParent()
 * are delivered to the parent activity. Only REQUEST_ENABLE_BT comes back to this class's
 * onActivityResult.
 */
public class SubstantialActivity extends ExternalActivity implements LocationSource, AMapLocationListener {

    private static final String TAG = "SubstantialActivity";

    /**
     * Holds the last value the page sent with tabBarHidden. It is read inside the posted Runnable,
     * so the UI thread sees the field as it stands when that Runnable runs.
     */
    private boolean isTabBarHidden = false;
    /**
     * Registered with the local broadcast manager in onCreate and unregistered in onDestroy, so it
     * only receives broadcasts sent within this app process.
     */
    private NewMsgReceiver newMsgReceiver = null;
    private LocalBroadcastManager localBroadcastManager = null;
    /**
     * JSON text of the latest location info, taken from the UPDAT_CITY_INFO or SELE_CITY_INFO
     * broadcast. While it is blank, locationInfo, ForDistance and ForDistances requests send
     * nothing back to the page.
     */
    private String cityData;
    private String seleCityData;
    /**
     * Filled from area_second on each successful fix and appended to every time. The city search
     * in getLocaMsg stops at the first name match.
     */
    private List<City> mAllCities = new ArrayList<>();

    /**
     * City and district from the last SELE_CITY_INFO broadcast. They are handed to
     * CityPickerActivity as the current selection when the page asks for seleCity.
     */
    private CityZoon mCurrentCityZoon;
    private City mCurrentCity;
    /**
     * Copied from the first upCurrentCityData argument and later replaced by the argument itself
     * inside that method's background thread.
     */
    private JSONObject mCurrentCityData;

    //当前经纬度
    private double mLongitude;
    /**
     * Written from several threads: getLocaMsg's worker, getDistance, getDistances and
     * upCurrentCityData. getDistance and getDistances overwrite both fields from cityData before
     * using them.
     */
    private double mLatitude;

    /**
     * TASK_ codes choose the UpdateTask branch and are never sent as request codes. RESULT_ codes
     * are activity or permission request codes, so sharing the value 200 with RESULT_GALLERY
     * causes no clash.
     */
    private static final int TASK_PUT_PICTURE = 100;
    private static final int TASK_PUT_PICTURE_LIST = 200;
    /**
     * Request codes given to getParent().startActivityForResult, so their results go to the parent
     * activity and return through XxcMainActivity's crop and upload listener.
     */
    private static final int RESULT_CAMERA = 300;
    private static final int RESULT_GALLERY = 200;
    private static final int RESULT_CROP = 400;
    private static final int RESULT_SELE_CITY = 700;
    /**
     * Static, so it holds the crop value from the latest openAlbum request across all instances of
     * this activity.
     */
    private static int crop = 0;

    /**
     * Order matters. The receiver is registered before anything can broadcast city data, the area
     * texts are loaded before the first fix can reach getLocaMsg, and location setup runs last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        newMsgReceiver = new NewMsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDAT_CITY_INFO");
        intentFilter.addAction("SELE_CITY_INFO");
        intentFilter.addAction("ACTION_REFRESH_LIST");
        intentFilter.addAction("ACTION_KEYCODE_BACK");
        localBroadcastManager.registerReceiver(newMsgReceiver, intentFilter);
        // Raw JSON text kept as strings. getLocaMsg parses area_second again on every fix, and
        // getProvincialjson and getCityZoonjson parse area_first and area_three on each call.
        area_first = FileUtils.getJson("area_first.json", this);
        area_second = FileUtils.getJson("area_second.json", this);
        area_three = FileUtils.getJson("area_three.json", this);
        // BluetoothAdapter.getDefaultAdapter returns null on devices without Bluetooth.
        // chechBluetooth checks for that, but the print paths call the adapter directly.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The fixed service UUID used by createRfcommSocketToServiceRecord for every print
        // connection made by this activity.
        uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        // setUpMap uses mLocationOption and mlocationClient, which only activate() creates, so it
        // relies on activate() having run before those lines are reached.
        initLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The page's load finishing is the trigger that pushes the cached user details to it.
     */
    @Override
    protected void onPageFinished(WebViewProvider webViewProvider, String s) {
        super.onPageFinished(webViewProvider, s);
        Log.e(TAG, "onPageFinished: UserDetailsListener");
        UserDetailsListener();
    }

    /**
     * Builds the UserDetails event on a new thread and sends it 1.5 s later. It sends nothing when
     * the cached token is blank.
     */
    private void UserDetailsListener() {
        Log.d(TAG, "UserDetails: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getUserInfo never returns null here: a blank cache entry yields a new
                    // UserInfo, so a logged-out user only makes the token blank and the event is
                    // skipped.
                    if (!CommonUtil.isBlank(getUserInfo().getToken())) {
                        Thread.sleep(1500);
                        JSONObject extra = new JSONObject();
                        try {
                            // Each getUserInfo() call reads the cache again, so the thirteen
                            // fields come from separate reads of the "user_info" entry.
                            extra.put("uid", getUserInfo().id);
                            extra.put("token", getUserInfo().token);
                            extra.put("phone", getUserInfo().phone);
                            extra.put("name", getUserInfo().name);
                            extra.put("icon", getUserInfo().icon);
                            extra.put("vip", getUserInfo().vip);
                            extra.put("money", getUserInfo().money);
                            extra.put("weiId", getUserInfo().weiId);
                            extra.put("qqId", getUserInfo().qqId);
                            extra.put("aliId", getUserInfo().aliId);
                            extra.put("riderType", getUserInfo().riderType);
                            extra.put("sid", getUserInfo().sid);
                            extra.put("subType", getUserInfo().subType);
                            sendEventToHtml5("UserDetails", extra);
                            Log.d(TAG, "run: UserDetails sent");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Dispatches page requests on the "name" field and returns true whatever the name. optString
     * returns an empty string for a missing name, so the equals calls below see no null, and an
     * unknown name simply does nothing.
     */
    @Override
    protected boolean onHtml5AccessRequest(WebViewProvider view, final UZModuleContext globalContext) {
        String name = globalContext.optString("name");
        Log.d(TAG, "onHtml5AccessRequest: name " + name);
        // Replays the stored cityData as sendLocationInfo after 1.5 s. A JSONException from bad
        // text is only printed, so the page then gets nothing.
        if ("locationInfo".equals(name)) {

            if (!CommonUtil.isBlank(cityData)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1500);
                            JSONObject jsonObject = new JSONObject(cityData);
                            Log.e(TAG, "run: cityData" + jsonObject.toString());
                            sendEventToHtml5("sendLocationInfo", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        } else if ("ForDistance".equals(name)) {
            // Expects extra.locationArray as objects with longitude and latitude. optDouble yields
            // NaN for a missing value. For example, an entry {"longitude":120.1,"latitude":30.2}
            // becomes MapBean(120.1, 30.2), with longitude passed first.
            JSONObject params = globalContext.optJSONObject("extra");
            JSONArray locationArray = params.optJSONArray("locationArray");
            List<MapBean> mDistanceList = new ArrayList<>();
            for (int i = 0; i < locationArray.length(); i++) {
                JSONObject object = locationArray.optJSONObject(i);
                double lon = object.optDouble("longitude");
                double lat = object.optDouble("latitude");
                MapBean mapBean = new MapBean(lon, lat);
                mDistanceList.add(mapBean);
            }

            getDistance(mDistanceList);
        } else if ("ForDistances".equals(name)) {
            JSONObject params = globalContext.optJSONObject("extra");
            JSONArray locationArray = params.optJSONArray("locationArray");
            List<MapBean> mDistanceList = new ArrayList<>();
            for (int i = 0; i < locationArray.length(); i++) {
                JSONObject object = locationArray.optJSONObject(i);
                double lon = object.optDouble("longitude");
                double lat = object.optDouble("latitude");
                MapBean mapBean = new MapBean(lon, lat);
                mDistanceList.add(mapBean);
            }

            getDistances(mDistanceList);
        } else if ("tabBarHidden".equals(name)) {
            JSONObject params = globalContext.optJSONObject("extra");
            // optBoolean gives false when the key is missing, so a request without the flag shows
            // the tab bar.
            isTabBarHidden = params.optBoolean("isTabBarHidden");
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XxcMainActivity.setTabBarHidden(isTabBarHidden);
                }
            });

        } else if (name.equals("openWin")) {
            JSONObject params = globalContext.optJSONObject("extra");
            Log.e(TAG, "onHtml5AccessRequest: openWin" + params.toString());
            if (params.optString("name").equals("customerChat")) {
                Log.e(TAG, "onHtml5AccessRequest: customerChat " + params.toString());
                JSONObject param = params.optJSONObject("param");
                String chatName = param.optString("name");
                String type = param.optString("type");
                String id = param.optString("id");
                // Only the exact string "1" opens a friend chat. Any other type, including a
                // missing one read as an empty string, opens a group chat with the same id.
                if (type.equals("1")) {
                    IMChatActivity.startChat(this, getUserInfo().getId(), getUserInfo().getIcon(), "friend", id, chatName, "");
                } else {
                    IMChatActivity.startChat(this, getUserInfo().getId(), getUserInfo().getIcon(), "group", id, chatName, "");
                }
            } else if (params.optString("name").equals("seleCity")) {
                Intent intent = new Intent(this, CityPickerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("cityZoon", mCurrentCityZoon);
                bundle.putSerializable("city", mCurrentCity);
                intent.putExtras(bundle);
                // Launched from the parent activity, so RESULT_SELE_CITY is delivered to the
                // parent's onActivityResult, not to this class's.
                getParent().startActivityForResult(intent, RESULT_SELE_CITY);
            }
        } else if (name.equals("openLogin")) {
            globalContext.optJSONObject("extra");
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivity(intent);
            ImApplication.getInstance().getmAgoraAPI().logout();
            MsgCache.get(getApplication()).remove("user_info");
        } else if (name.equals("openAlbum")) {
            JSONObject params = globalContext.optJSONObject("extra");
            int crop = params.optInt("crop");
            Log.e(TAG, "onHtml5AccessRequest: " + crop);
            PhotoAlertDialog(crop);
        } else if (name.equals("goToHome")) {
            Intent intent = new Intent("GO_TO_HOME");
            localBroadcastManager.sendBroadcast(intent);
        } else if (name.equals("NativePrint")) {
            JSONObject params = globalContext.optJSONObject("extra");
            Log.e(TAG, "onHtml5AccessRequest: NativePrint" + params.toString());
            // Must run before either dialog, because the confirm path sends printContent and both
            // settings paths pass printContent to PrintSettingActivity.
            initPrintContent(params.optJSONObject("PrintText").toString());
            if (getPrintfo() != null) {
                Log.d(TAG, "onHtml5AccessRequest: NativePrint 1");
                // Read again from the cache into a final local so the anonymous listeners can use
                // the printer's name and address.
                final PrintBean printBean = getPrintfo();
                DialogManager.showNewConfirmDialog(this, "是否使用" + printBean.name + "进行打印", null, "更改", new DialogManager.ConfirmOnClickListener() {
                    @Override
                    public void onConfirm() {
                        progressDialog = ProgressDialog.show(SubstantialActivity.this, "提示", "正在打印...", true);
                        // The ConnectThread constructor creates the socket on the UI thread. Only
                        // the connect and the write happen on the new thread.
                        new ConnectThread(mBluetoothAdapter.getRemoteDevice(printBean.address)).start();
                    }
                }, new DialogManager.CancelOnClickListener() {
                    @Override
                    public void onCancel() {
                        PrintSettingActivity.openPrintSettingActivity(SubstantialActivity.this, printContent);
                    }
                });
            } else {
                Log.d(TAG, "onHtml5AccessRequest: NativePrint 2");
                DialogManager.showNewConfirmDialog(this,
                        "未连接打印设备，是否前往设置", "设置", "取消",
                        new DialogManager.ConfirmOnClickListener() {
                            @Override
                            public void onConfirm() {
                                PrintSettingActivity.openPrintSettingActivity(SubstantialActivity.this, printContent);
                            }
                        }, null);
            }
        }
        // Every request is reported as handled, including names not matched above.
        return true;
    }

    /**
     * Turns four local broadcasts into page events. UPDAT_CITY_INFO and SELE_CITY_INFO also update
     * the stored location state before sending it on.
     */
    private class NewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.d(TAG, "onReceive: " + intent.getAction());
                // Only the four actions registered in onCreate reach this receiver, so getAction()
                // is one of them.
                if (intent.getAction().equals("UPDAT_CITY_INFO")) {
                    cityData = intent.getStringExtra("cityData");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1500);
                                JSONObject jsonObject = new JSONObject(cityData);
                                Log.e(TAG, "run: cityData" + jsonObject.toString());
                                sendEventToHtml5("sendLocationInfo", jsonObject);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else if (intent.getAction().equals("SELE_CITY_INFO")) {
                    // Besides cityData, this keeps the chosen district and city for the next
                    // seleCity request and sends the event after 1 s instead of 1.5 s.
                    cityData = intent.getStringExtra("cityData");
                    mCurrentCityZoon = (CityZoon) intent.getSerializableExtra("cityZoon");
                    mCurrentCity = (City) intent.getSerializableExtra("city");
                    Log.e(TAG, "onReceive: SmallPlay" + cityData.toString());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                JSONObject jsonObject = new JSONObject(cityData);
                                Log.e(TAG, "run: cityData" + jsonObject.toString());
                                sendEventToHtml5("sendLocationInfo", jsonObject);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else if (intent.getAction().equals("ACTION_REFRESH_LIST")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendEventToHtml5("refreshList", null);
                        }
                    }).start();
                } else if (intent.getAction().equals("ACTION_KEYCODE_BACK")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendEventToHtml5("keyCodeBack", null);
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Printer bytes decoded to a String by initPrintContent. They are sent by ConnectThread and
     * passed to PrintSettingActivity. The field stays null until the first NativePrint request,
     * and printerDialog substitutes a sample text while it is empty.
     */
    private String printContent = null;

    /**
     * Registers mReceiver on this activity for five Bluetooth actions. mReceiver acts on only two
     * of them, ACTION_FOUND and ACTION_DISCOVERY_FINISHED, and it must be released with
     * unregisterReceiver.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    /**
     * One print attempt. The constructor stores the new socket in the activity field mmSocket, and
     * run() connects it and writes printContent.
     */
    private class ConnectThread extends Thread {

        public ConnectThread(BluetoothDevice mmDevice) {
            Log.e(TAG, "ConnectThread: ");
            try {
                // If socket creation throws, mmSocket keeps its earlier value. run() then fails,
                // and its catch-all path reports the failure through the handler.
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // Discovery is cancelled before connecting because an ongoing discovery slows down
            // Bluetooth connections.
            mBluetoothAdapter.cancelDiscovery();
            try {
                mmSocket.connect();
                outputStream = mmSocket.getOutputStream();
                // send writes printContent, then flushes and closes the stream and dismisses the
                // progress dialog.
                send(printContent);
            } catch (Exception connectException) {
                Log.e(TAG, "连接失败");
                connectException.printStackTrace();
                // The failure is handed to the handler so the toast and the dialog dismissal run
                // on the thread that created the handler.
                Message msg = new Message();
                msg.what = exceptionCod;
                handler.sendMessage(msg);
                try {
                    mmSocket.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }
        }
    }

    /**
     * Set by ConnectThread.run once the socket connects. send relies on it being non-null.
     */
    private OutputStream outputStream = null;

    /**
     * Encodes the text as GBK before writing, so for example "完" becomes two bytes. An IOException
     * while writing or closing is reported through the same handler message as a failed connect.
     */
    public void send(String msg) {
        Log.e(TAG, "send: ");
        try {
            byte[] bs = msg.getBytes("gbk");
            outputStream.write(bs, 0, bs.length);
            outputStream.flush();
            outputStream.close();
            progressDialog.dismiss();
        } catch (final IOException e1) {
            e1.printStackTrace();
            handler.sendEmptyMessage(exceptionCod);
        }
    }

    /**
     * Shared by every ConnectThread of the activity, so the most recent constructor's socket is
     * the one used.
     */
    private BluetoothSocket mmSocket;
    private UUID uuid;
    private ProgressDialog progressDialog = null;
    /**
     * The message code for a failed print, used by both ConnectThread and send.
     */
    private final int exceptionCod = 100;
    /**
     * Created during construction on the main thread, so handleMessage shows the toast and
     * dismisses progressDialog on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case exceptionCod:
                    Toast.makeText(SubstantialActivity.this, "打印发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    break;
            }
        }
    };
    /**
     * Backing list for the printer dialog. The same instance is given to PrintAdapter, so changes
     * appear after notifyDataSetChanged. It is null until printerDialog runs, while searchDevices
     * and onActivityResult assume it exists.
     */
    private ArrayList<PrintBean> mBluetoothDevicesDatas;
    private AlertDialog dialog;
    private TextView searchHint;
    private PrintAdapter adapter;


    /**
     * Collects discovered devices into the dialog list while discovery runs and hides the search
     * hint when discovery finishes. The other registered actions fall through without effect.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: " + action);
            // 获得已经搜索到的蓝牙设备
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 从Intent中提取出蓝牙设备
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // addBluetoothDevice decides the position from the bond state itself, so both
                // branches make the same call.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    addBluetoothDevice(device);
                } else {
                    addBluetoothDevice(device);
                }
                // Receivers run on the main thread by default, and runOnUiThread keeps the adapter
                // refresh there in any case.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // 搜索结束，隐藏搜索提示
                setViewStatus(false);
            }
        }

        // Replaces any entry with the same address and then places the device. A bonded device
        // whose class equals PrintBean.PRINTER goes to the front, and every other device is
        // appended.
        private void addBluetoothDevice(BluetoothDevice device) {

            // Example: with [A, B], finding B again as a bonded printer removes B here, giving
            // [A], and the insert below gives [B, A].
            for (int i = 0; i < mBluetoothDevicesDatas.size(); i++) {

                if ((device.getAddress()).equals(mBluetoothDevicesDatas.get(i).getAddress())) {
                    mBluetoothDevicesDatas.remove(i);
                }
            }

            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                // Compares the full device class from BluetoothClass with PrintBean.PRINTER to
                // recognise printers.
                if (device.getBluetoothClass().getDeviceClass() == PrintBean.PRINTER) {
                    mBluetoothDevicesDatas.add(0, new PrintBean(device));
                } else {
                    mBluetoothDevicesDatas.add(new PrintBean(device));
                }
            } else {
                mBluetoothDevicesDatas.add(new PrintBean(device));
            }
        }
    };

    /**
     * Builds a non-cancelable dialog with a device list, a fresh list and adapter, and registers
     * mReceiver. Only the back button or a print from a connected printer row dismisses it.
     * Discovery itself is started elsewhere, by chechBluetooth or onActivityResult.
     */
    private void printerDialog() {

        // setContentView is applied to the dialog's window only after show(), and the views are
        // then looked up in that window.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.transparent));
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.print_list_dialog);
        ListView listView = window.findViewById(R.id.listView);
        searchHint = window.findViewById(R.id.searchHint);
        ImageView back = window.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReceiver != null)
                    unregisterReceiver(mReceiver);
                dialog.dismiss();
            }
        });
        mBluetoothDevicesDatas = new ArrayList<>();

        // The adapter captures the text now. A later change to printContent does not reach it, and
        // a fixed sample line is used while printContent is empty.
        adapter = new PrintAdapter(this, mBluetoothDevicesDatas, TextUtils.isEmpty(printContent) ? "\n123456789℃＄¤￠‰§№☆★完\n\n" : printContent);
        listView.setAdapter(adapter);
        // mReceiver is unregistered when the dialog closes, through its back button or a print.
        initReceiver();
    }

    /**
     * Area texts loaded in onCreate. area_first maps province ids to province objects, area_second
     * parses to the city list, and area_three parses to the districts of a given city and
     * province.
     */
    String area_first;
    String area_second;
    String area_three;

    /**
     * May be null on hardware without Bluetooth. Only chechBluetooth checks it, while the print,
     * search and close paths call it directly.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Started from this activity rather than the parent, so its result arrives in this class's
     * onActivityResult.
     */
    public static final int REQUEST_ENABLE_BT = 1;

    /**
     * If Bluetooth is off, asks the user to enable it, and onActivityResult starts the search on
     * success. If it is on, starts the search at once. Both cases show the search hint, and a null
     * adapter does nothing.
     */
    private void chechBluetooth() {

        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 20);
                startActivityForResult(intent, REQUEST_ENABLE_BT);
                setViewStatus(true);
            } else {
                searchDevices();
                setViewStatus(true);
            }
        }
    }

    /**
     * searchHint comes from printerDialog, so this only works after that dialog has been built.
     */
    private void setViewStatus(boolean isSearch) {
        if (isSearch) {
            searchHint.setVisibility(View.VISIBLE);
        } else {
            searchHint.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only REQUEST_ENABLE_BT. Gallery, camera, crop and city results are started through
     * getParent(), so they never arrive here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK starts a fresh discovery. RESULT_CANCELED hides the hint, since no search will
        // run.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ENABLE_BT) {
            Log.e(TAG, "开启蓝牙");
            searchDevices();
            mBluetoothDevicesDatas.clear();
            adapter.notifyDataSetChanged();
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == REQUEST_ENABLE_BT) {
            Log.e(TAG, "没有开启蓝牙");
            setViewStatus(false);
        }
    }

    public void openBluetooth() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 20);
        startActivityForResult(intent, REQUEST_ENABLE_BT);
    }

    public void closeBluetooth() {
        mBluetoothAdapter.disable();
    }

    /**
     * Clears the shown list before discovery so that only devices found in this scan appear, each
     * added by mReceiver on ACTION_FOUND.
     */
    public void searchDevices() {
        mBluetoothDevicesDatas.clear();
        adapter.notifyDataSetChanged();
        mBluetoothAdapter.startDiscovery();
    }

    /**
     * Background upload task whose behaviour is chosen by the task code. The second constructor
     * passes the translucent-progress flag on to MyLoadingAsyncTask.
     */
    private class UpdateTask extends MyLoadingAsyncTask<Object, String, ResultData> {

        private int task = -1;

        public UpdateTask(int task) {
            super(SubstantialActivity.this);
            this.task = task;
        }

        public UpdateTask(int task, boolean showTranslucentProgress) {
            super(SubstantialActivity.this, showTranslucentProgress);
            this.task = task;
        }

        /**
         * Runs off the UI thread. It returns the last upload result, or null when no upload
         * produced one.
         */
        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData result = null;
            switch (task) {
                // params[0] is a file path uploaded to APIUrls.URL_UPLOAD_FILES. onPostExecute
                // reads the "ok" URL from the response and passes it to the page.
                case TASK_PUT_PICTURE:
                    Log.d(TAG, "run: path " + params[0]);
                    File file = new File((String) params[0]);
                    try {
                        result = FileUtils.uploadFile(APIUrls.URL_UPLOAD_FILES, file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                // params[0] is a JSON array of file paths, each uploaded to the user's upload URL.
                // Uploads that fail or return no "ok" are skipped, so the URL list can be shorter
                // than the input.
                case TASK_PUT_PICTURE_LIST:
                    JSONArray files = null;
                    try {
                        files = new JSONArray(params[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray urlsArray = new JSONArray();
                    // Progress starts at 0/n and then reports i/n after each file. For three files
                    // the messages are 0/3, 0/3, 1/3 and 2/3.
                    publishProgress(String.format("正在上传...%s/%s", 0, files.length()));
                    for (int i = 0; i < files.length(); i++) {
                        try {
                            result = FileUtils.uploadFile(getUserInfo().getUploadImgUrl(), new File((String) files.get(i)));
                            if (ResultManager.isOk(result)) {
                                JSONObject dataJson = new JSONObject((String) result.getData());
                                String url = dataJson.getString("ok");
                                urlsArray.put(url);
                            }
                            publishProgress(String.format("正在上传...%s/%s", i, files.length()));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Sends the collected URLs straight from this background thread, even when the
                    // list is empty. onPostExecute has no case for this task.
                    uploadImgsListener(urlsArray);
                    break;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread. Only a successful single-picture upload reacts, by passing the
         * URL to the page.
         */
        @Override
        protected void onPostExecute(ResultData result) {
            super.onPostExecute(result);
            String url;
            if (ResultManager.isOk(result)) {
                //成功
                Log.d(TAG, "onPostExecute: " + result.getData().toString());
                switch (task) {
                    case TASK_PUT_PICTURE:
                        try {
                            JSONObject dataJson = new JSONObject((String) result.getData());
                            url = dataJson.getString("ok");
                            openAlbumListener(url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }

    /**
     * The MapView is created only to obtain an AMap instance and is not added to a layout here.
     * The map is reused if it already exists.
     */
    private void initLocation() {
        if (mAMap == null) {
            //创建MapView
            MapView mapView = new MapView(this);
            //获取AMap地图实例
            mAMap = mapView.getMap();
        }
        setUpMap();
    }

    private AMap mAMap;

    /**
     * Makes this class the map's location source and enables the location layer, then configures
     * and starts a single fix. The zoom calls fix the camera at level 16 and then lift the zoom
     * limits again.
     */
    private void setUpMap() {
        //设置如何定位
        mAMap.setLocationSource(this);
        //显示默认的定位按钮
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);
        //显示定位层并且可以触发定位，默认是flase
        mAMap.setMyLocationEnabled(true);
        mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

        // Switches the shared option to a single fix and restarts the client with it, so at most
        // one result is expected from this start.
        mLocationOption.setOnceLocation(true);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
        //设置最小的缩放级别，和你需要的地图大小联合设置
        mAMap.setMinZoomLevel(Float.valueOf("16"));
        //移动地图
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(Float.valueOf("16")));
        //删除限制的等级
        mAMap.resetMinMaxZoomPreference();

        //隐藏默认的定位按钮
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    /**
     * Created in activate and released and nulled in deactivate. A later activate builds a new
     * client.
     */
    private AMapLocationClient mlocationClient;
    /**
     * Set by activate and cleared by deactivate. onLocationChanged only uses it as an is-active
     * check.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClientOption mLocationOption;

    /**
     * A fix with error code 0 goes to getLocaMsg. Any other code sends, after 1.5 s, zero
     * coordinates and empty ids, with success still set to "true".
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.d(TAG, "onLocationChanged: ");
        // Fixes that arrive while the source is deactivated, or null fixes, are dropped without
        // any event.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                String locationStr = Utils.getLocationStr(amapLocation);
                Log.e(TAG, "onLocationChanged: " + locationStr.toString());
                getLocaMsg(amapLocation.getPoiName(), amapLocation.getAddress(), amapLocation.getLongitude(), amapLocation.getLatitude(), amapLocation.getCity(), amapLocation.getDistrict());
            } else {
                //记录错误信息，ErrCode是错误码，errInfo是错误信息
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                // The page is told about the failure only through the zero and empty values below,
                // not through the success flag.
                Log.e("AmapErr", errText);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1500);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("Nowlatitude", 0);
                            jsonObject.put("Nowlongitude", 0);
                            jsonObject.put("proId", "");
                            jsonObject.put("proName", "");
                            jsonObject.put("cityId", "");
                            jsonObject.put("cityName", "");
                            jsonObject.put("areaId", "");
                            jsonObject.put("areaName", "");
                            jsonObject.put("success", "true");
                            sendEventToHtml5("sendLocationInfo", jsonObject);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Builds the client on the first activation only, with a high-accuracy mode and this class as
     * listener. Later activations just replace mListener.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        Log.d(TAG, "activate: ");
        mListener = onLocationChangedListener;
        if (mlocationClient == null) {
            //创建高德地图定位客户端
            mlocationClient = new AMapLocationClient(this);
            //创建定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }
    }


    /**
     * Stops and destroys the client and nulls it, so the next activate starts from a new client.
     */
    @Override
    public void deactivate() {
        Log.d(TAG, "deactivate: ");
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * On a worker thread that first sleeps 1.5 s, it stores the coordinates, finds the city by
     * name, then the province and district. It sends sendLocationInfo with the coordinates and
     * success "true", plus ids when a district matched, and broadcasts SELECT_CITY_SUCCESS in that
     * case.
     */
    private void getLocaMsg(final String name, final String address, final double longitude, final double latitude, final String city, final String district) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                    JSONObject jsonObject = new JSONObject();
                    mLongitude = longitude;
                    mLatitude = latitude;
                    jsonObject.put("Nowlatitude", latitude);
                    jsonObject.put("Nowlongitude", longitude);
                    JSONObject json = new JSONObject(area_second);
                    AreaEntity areaEntity = AreaEntity.getInstanceFromJson(json);
                    mAllCities.addAll(areaEntity.cities);
                    // Removes every "市" from the name before comparing, so a name ending in that
                    // character matches a list entry stored without it.
                    String cityName = city.replace("市", "");
                    for (int i = 0; i < mAllCities.size(); i++) {
                        City citys = mAllCities.get(i);
                        // Requires an exact name match. No match leaves the ids out of the event,
                        // but the coordinates are still sent.
                        if (citys.getName().equals(cityName)) {
                            //获取省份json数据并解析
                            Provincial mProvincial = getProvincialjson(area_first, citys);

                            // The district must equal the fix's district name exactly, otherwise
                            // null is returned and neither ids nor the broadcast are produced.
                            CityZoon cityZoon = getCityZoonjson(area_three, citys, mProvincial, district);
                            if (cityZoon != null) {
                                jsonObject.put("proId", cityZoon.getProvincialId());
                                jsonObject.put("proName", cityZoon.getProvincialName());
                                jsonObject.put("cityId", cityZoon.getParentId());
                                jsonObject.put("cityName", cityZoon.getParentName());
                                jsonObject.put("areaId", cityZoon.getId());
                                jsonObject.put("areaName", cityZoon.getName());

                                Intent intent = new Intent("SELECT_CITY_SUCCESS");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("cityZoon", cityZoon);
                                bundle.putSerializable("city", citys);
                                intent.putExtras(bundle);
                                localBroadcastManager.sendBroadcast(intent);
                            }
                            break;
                        }
                    }
                    // Reached after any outcome of the search. A JSONException, for example from
                    // bad area text, skips the send entirely.
                    jsonObject.put("success", "true");
                    sendEventToHtml5("sendLocationInfo", jsonObject);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }).start();
    }

    /**
     * Reads the cache on every call, and callers do not keep the result. A blank entry gives a new
     * UserInfo, so callers use the result without a null check.
     */
    public UserInfo getUserInfo() {
        UserInfo userInfo = (UserInfo) MsgCache.get(ImApplication.getInstance())
                .getAsObject("user_info");
        if (CommonUtil.isBlank(userInfo)) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    /**
     * Only the local receiver is released here. mReceiver is unregistered by the printer dialog's
     * own paths.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        localBroadcastManager.unregisterReceiver(newMsgReceiver);
    }

    /**
     * Does nothing when cityData is blank. Otherwise the current point is re-read from cityData,
     * and invalid JSON keeps the previous coordinates. It sends upLocationArray with one distance
     * per input point, in the same order, after 1.5 s.
     */
    public void getDistance(final List<MapBean> mDistanceList) {
        if (!CommonUtil.isBlank(cityData)) {
            try {
                JSONObject jsonObject = new JSONObject(cityData);
                mLongitude = jsonObject.optDouble("Nowlongitude");
                mLatitude = jsonObject.optDouble("Nowlatitude");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // LatLng takes latitude first, while the MapBean values were built longitude first.
            final LatLng latlngCur = new LatLng(mLatitude, mLongitude);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    // Example: two inputs yield
                    // {"upLocationInfo":[{"distance":d0},{"distance":d1}]}, where each d is the
                    // straight-line distance from the current point.
                    for (int i = 0; i < mDistanceList.size(); i++) {
                        final LatLng latlngHotel = new LatLng(mDistanceList.get(i).getLatitude(), mDistanceList.get(i).getLongitude());
                        final double distance = AMapUtils.calculateLineDistance(latlngCur, latlngHotel);
                        JSONObject object = new JSONObject();
                        try {
                            // JSONObject.put rejects NaN, so an input with a missing coordinate
                            // leaves its entry as an empty object. The entry is still added,
                            // keeping the positions aligned.
                            object.put("distance", distance);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(object);
                    }
                    try {
                        jsonObject.put("upLocationInfo", jsonArray);
                        Thread.sleep(1500);
                        sendEventToHtml5("upLocationArray", jsonObject);
                        Log.e(TAG, "getDistance: jsonObject" + jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }

    }

    /**
     * Same calculation as getDistance. Only the event name upLocationArrays differs, which lets
     * the page tell the two requests apart.
     */
    public void getDistances(final List<MapBean> mDistanceList) {
        if (!CommonUtil.isBlank(cityData)) {
            try {
                JSONObject jsonObject = new JSONObject(cityData);
                mLongitude = jsonObject.optDouble("Nowlongitude");
                mLatitude = jsonObject.optDouble("Nowlatitude");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final LatLng latlngCur = new LatLng(mLatitude, mLongitude);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < mDistanceList.size(); i++) {
                        final LatLng latlngHotel = new LatLng(mDistanceList.get(i).getLatitude(), mDistanceList.get(i).getLongitude());
                        final double distance = AMapUtils.calculateLineDistance(latlngCur, latlngHotel);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("distance", distance);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(object);
                    }
                    try {
                        jsonObject.put("upLocationInfo", jsonArray);
                        Thread.sleep(1500);
                        // The log text names getDistance, but this event comes from getDistances.
                        sendEventToHtml5("upLocationArrays", jsonObject);
                        Log.e(TAG, "getDistance: jsonObject" + jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }

    }

    /**
     * Updates the coordinates at once and again on a worker thread. After 1.5 s it stores json as
     * the current city data and sends it to the page as sendLocationInfo.
     */
    public void upCurrentCityData(final JSONObject json) {
        mLongitude = json.optDouble("Nowlongitude");
        mLatitude = json.optDouble("Nowlatitude");
        // The copy is made only when no city data exists yet. Later calls rely on the assignment
        // in the thread.
        if (mCurrentCityData == null) {
            try {
                mCurrentCityData = new JSONObject(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "upCurrentCityData: " + mCurrentCityData.toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                    mLongitude = json.optDouble("Nowlongitude");
                    mLatitude = json.optDouble("Nowlatitude");
                    mCurrentCityData = json;
                    sendEventToHtml5("sendLocationInfo", json);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows a two-item chooser: index 0 opens the gallery and index 1 the camera. It also
     * registers the listener that carries the parent activity's results through cropping to
     * upload.
     */
    public void PhotoAlertDialog(int crop) {
        SubstantialActivity.crop = crop;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("");
        dialog.setItems(R.array.media_list_dialog,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            // 上传图片
                            case 0:
                                // When a permission is missing, only the request is made here,
                                // with the same code, and no picker opens on this tap.
                                if (checkPermissionsAll(PermissionUtils.STORAGE, RESULT_GALLERY))
                                    intentMedia(RESULT_GALLERY);
                                break;
                            // 拍照
                            case 1:
                                if (checkPermissionsAll(PermissionUtils.CAMERA, RESULT_CAMERA))
                                    intentMedia(RESULT_CAMERA);
                                break;

                            default:
                                break;
                        }
                    }
                });
        dialog.show();

        // Registered again on each call. The parent activity delivers gallery, camera and crop
        // results through it, which ends in UpdateTask with TASK_PUT_PICTURE.
        XxcMainActivity.setOnCropAndUpLoadListener(new XxcMainActivity.OnCropAndUpLoadListener() {
            // Kept in the listener object and overwritten by each gallery result.
            String filePath = "";

            @Override
            public void onGallery(Intent data) {
                // Resolves the picked image to a file path through the MediaStore DATA column,
                // then sends that path to ClipPictureActivity.
                Uri uri = CommonUtil.getPictureUri(data, SubstantialActivity.this);
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                filePath = cursor.getString(columnIndex);
                cursor.close();

                Intent intent = new Intent(SubstantialActivity.this, ClipPictureActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("filePath", filePath);
                intent.putExtras(bundle);
                getParent().startActivityForResult(intent, RESULT_CROP);
            }

            @Override
            public void onCamear(Intent data) {
                // Only a result whose "type" is "capture" goes on to cropping. Other camera
                // results are ignored.
                String mediaPath = data.getStringExtra("path");
                //拍照
                if (data.getStringExtra("type").equals("capture")) {
                    Intent intent = new Intent(SubstantialActivity.this, ClipPictureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("filePath", mediaPath);
                    intent.putExtras(bundle);
                    getParent().startActivityForResult(intent, RESULT_CROP);
                }
            }

            @Override
            public void onCrop(Intent intent) {
                // The cropped file path comes back in the "clipPicture" extra and is uploaded as a
                // single picture.
                String path = intent.getStringExtra("clipPicture");
                Log.e(TAG, "onCrop: clipPicture" + path);
                new UpdateTask(TASK_PUT_PICTURE).execute(path);
            }
        });
    }

    /**
     * On a worker thread, uploads the file to the user's upload URL and sends the returned "ok"
     * URL through sendPicturePath. A parse failure or a missing file hides the loading dialog.
     */
    private void uploadCover(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both the path and the user's upload URL must be non-blank. Otherwise the else
                // branch calls showLoadingDialog.
                if (!CommonUtil.isBlank(path) && !CommonUtil.isBlank(getUserInfo().getUploadImgUrl())) {
                    Log.d(TAG, "run: getUserInfo().getUploadImgUrl() " + getUserInfo().getUploadImgUrl());
                    Log.d(TAG, "run: path " + path);
                    File file = new File(path);
                    try {
                        ResultData result = FileUtils.uploadFile(getUserInfo().getUploadImgUrl(), file);
                        if (ResultManager.isOk(result)) {
                            //成功
                            Log.d(TAG, "onPostExecute: " + result.getData());
                            String url = null;
                            try {
                                JSONObject dataJson = new JSONObject((String) result.getData());
                                url = dataJson.getString("ok");
                                sendPicturePath(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingManager.getInstance(SubstantialActivity.this).hideLoadingDialog();
                                    }
                                });
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingManager.getInstance(SubstantialActivity.this).hideLoadingDialog();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingManager.getInstance(SubstantialActivity.this).showLoadingDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends the uploaded picture URL to the page as the PictureUpload event from its own thread.
     */
    private void sendPicturePath(final String url) {
        LogUtil.d(TAG, "sendPicturePath: picture " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject extra = new JSONObject();
                try {
                    // The key is "picture " with a trailing space, and the page has to read
                    // exactly that key.
                    extra.put("picture ", url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendEventToHtml5("PictureUpload", extra);
            }
        }).start();
    }

    /**
     * Below API 23 permissions are granted at install time, so this returns true. From API 23 on,
     * it returns true only when all are granted, otherwise it requests them with requestCode and
     * returns false.
     */
    public boolean checkPermissionsAll(String permissionAll, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isAllGranted = PermissionUtils.checkPermissionAllGranted(this, permissionAll);
            // 如果所有的权限都授予了, 直接执行预期操作
            if (isAllGranted) {
                return true;
            }
            // 弹出对话框请求所需要的一系列权限
            PermissionUtils.requestPermissions(this, permissionAll, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Sends {"urls": [...]} as uploadImgsListener from a new thread, keeping the order of the
     * successful uploads.
     */
    private void uploadImgsListener(final JSONArray urls) {
        Log.d(TAG, "uploadImgsListener: urls " + urls);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("urls", urls);
                    sendEventToHtml5("uploadImgsListener", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends {"url": ...} as openAlbumListener after a single upload.
     */
    private void openAlbumListener(final String url) {
        Log.d(TAG, "openAlbumListener: url " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", url);
                    sendEventToHtml5("openAlbumListener", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Starts the gallery picker or the camera screen from the parent activity, so the results
     * reach the parent. Codes other than RESULT_GALLERY and RESULT_CAMERA do nothing.
     */
    public void intentMedia(int requestCode) {
        switch (requestCode) {
            case RESULT_GALLERY:
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                photoPickerIntent.setType("image/*");
                getParent().startActivityForResult(photoPickerIntent, requestCode);
                break;
            case RESULT_CAMERA:
                Intent intent = new Intent(this, WXCameraActivity.class);
                // The camera screen receives a temporary file path and the type value 257.
                intent.putExtra("videoFile", FileUtils.getTempPath());
                intent.putExtra("type", 257);
                getParent().startActivityForResult(intent, requestCode);
                break;
            default:
                break;
        }
    }

    /**
     * 获取根据ID获取Provincial
     * 获取指定City的parentId获取Provincial
     */
    public Provincial getProvincialjson(String area, City citys) {
        // Parses the area text on each call. The province object is the entry keyed by the city's
        // parentId, so a city whose parentId is P reads the entry under P, and a missing key gives
        // null to Provincial.getInstanceFromJson.
        JSONObject json = null;
        try {
            json = new JSONObject(area);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //获取省份数据
        //根据指定CIty的parentId获取对应的Provincial对象
        JSONObject proJson = json.optJSONObject(citys.getParentId());
        // The returned Provincial is then passed to getCityZoonjson as context for building the
        // districts.
        Provincial mProvincial = Provincial.getInstanceFromJson(proJson);
        return mProvincial;
    }

    /**
     * 获取CItyZoon
     */
    public CityZoon getCityZoonjson(String area_three, City citys, Provincial mProvincial, String aoiName) {
        // Builds every district from area_three in the context of the given city and province and
        // returns the first one whose name equals aoiName exactly.
        List<CityZoon> mCityZoonList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(area_three);
            Log.e(TAG, "getStringjson: " + json.toString());
            // ZoonsEntity receives the city and province, which lets the returned CityZoon report
            // province and parent ids and names.
            ZoonsEntity areaEntity = ZoonsEntity.getInstanceFromJson(json, citys, mProvincial);
            mCityZoonList.addAll(areaEntity.cityZoons);
            for (int i = 0; i < mCityZoonList.size(); i++) {
                Log.e(TAG, "getCityZoonjson: " + aoiName);
                if (mCityZoonList.get(i).getName().equals(aoiName)) {
                    return mCityZoonList.get(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when no name matches or the text fails to parse, and callers treat null as no
        // district found.
        return null;
    }

    /**
     * The back key is consumed. It returns true without calling super, so the activity does not
     * handle back itself, and the page gets a keyCodeBack event instead. Other keys keep their
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        Log.d(TAG, "onKeyDown: ");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendEventToHtml5("keyCodeBack", null);
                }
            }).start();

        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Stores the chosen printer under "print_info". getPrintfo reads it back, which lets
     * NativePrint offer a direct print.
     */
    public void setPrinterInfo(PrintBean printBean) {
        MsgCache.get(getApplication()).put("print_info", printBean);
    }

    /**
     * Returns null when nothing usable is cached, which sends NativePrint down the settings path.
     */
    public PrintBean getPrintfo() {
        ImApplication imApplication = com.veltera.im.ImApplication.getInstance();
        PrintBean printBean = (PrintBean) MsgCache.get(imApplication).getAsObject("print_info");
        if (CommonUtil.isBlank(printBean)) {
            printBean = null;
        }
        return printBean;
    }

    /**
     * A list adapter for the printer dialog with its own Bluetooth adapter, socket, stream,
     * progress dialog and handler. These are separate from the activity's same-named fields. It
     * still uses the activity's setPrinterInfo, mReceiver and dialog.
     */
    public class PrintAdapter extends BaseAdapter {
        private static final String TAG = "PrintAdapter";
        private ArrayList<PrintBean> mBluetoothDevicesDatas;
        private Context mContext;
        private BluetoothAdapter mBluetoothAdapter;
        /**
         * Fixed at construction, so every print from this adapter sends the text that was current
         * when the dialog was built.
         */
        private String mPrintContent;
        private UUID uuid;
        private BluetoothSocket mmSocket;
        private OutputStream outputStream = null;


        public PrintAdapter(Context mContext, ArrayList<PrintBean> mBluetoothDevicesDatas, String printContent) {
            this.mBluetoothDevicesDatas = mBluetoothDevicesDatas;
            this.mContext = mContext;
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            this.mPrintContent = printContent;
            uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            Log.e(TAG, "PrintAdapter: " + mBluetoothDevicesDatas.size());
        }

        @Override
        public int getCount() {
            return mBluetoothDevicesDatas.size();
        }

        /**
         * Returns the position itself, not the PrintBean, so callers of getItem get an Integer.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.itme, null);
            View icon = view.findViewById(R.id.icon);
            TextView name = view.findViewById(R.id.name);
            TextView address = view.findViewById(R.id.address);
            TextView start = view.findViewById(R.id.start);
            final PrintBean dataBean = mBluetoothDevicesDatas.get(position);
            icon.setBackgroundResource(dataBean.getTypeIcon());
            name.setText(dataBean.name);

            // The address view shows the connection state rather than the device address, and the
            // start view shows the device type.
            address.setText(dataBean.isConnect ? "已连接" : "未连接");
            start.setText(dataBean.getDeviceType(start));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A connected printer prints at once. An unconnected printer is only bonded
                    // and saved, so a second tap is needed to print. Any other device gets a
                    // toast.
                    try {
                        // Printing also needs Bluetooth to be enabled. When it is, the printer is
                        // saved, mReceiver is unregistered and the dialog closes right after the
                        // print thread starts.
                        if (dataBean.isConnect && dataBean.getType() == PrintBean.PRINTER) {
                            if (mBluetoothAdapter.isEnabled()) {
                                new ConnectThread(mBluetoothAdapter.getRemoteDevice(dataBean.address)).start();
                                progressDialog = ProgressDialog.show(mContext, "提示", "正在打印...", true);
                                setPrinterInfo(dataBean);
                                if (mReceiver != null)
                                    unregisterReceiver(mReceiver);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(mContext, "蓝牙没有打开", Toast.LENGTH_SHORT).show();
                            }
                        } else if (dataBean.getType() == PrintBean.PRINTER) {
                            // setConnect marks the row as connected, so the next tap on it takes
                            // the print branch above.
                            setConnect(mBluetoothAdapter.getRemoteDevice(dataBean.address), position);
                            setPrinterInfo(dataBean);
                        } else {
                            Toast.makeText(mContext, "该设备不是打印机", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            return view;
        }

        /**
         * Calls BluetoothDevice.createBond through reflection. The row is marked connected as soon
         * as invoke returns without an exception, whatever the bonding outcome.
         */
        private void setConnect(BluetoothDevice device, int position) {
            Log.e(TAG, "setConnect: ");
            try {
                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                createBondMethod.invoke(device);
                // Changing the bean in the shared list and calling notifyDataSetChanged redraws
                // the row as connected.
                mBluetoothDevicesDatas.get(position).setConnect(true);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes mPrintContent as GBK and closes the stream. It dismisses the adapter's own
         * progress dialog, not the activity's.
         */
        public void send(String msg) {
            Log.e(TAG, "send: ");
            try {
                byte[] bs = msg.getBytes("gbk");

                outputStream.write(bs, 0, bs.length);
                outputStream.flush();
                outputStream.close();
                progressDialog.dismiss();
            } catch (IOException e1) {
                e1.printStackTrace();
                handler.sendEmptyMessage(exceptionCod);
            }
        }

        /**
         * Assigned in the click handler just after the print thread starts. The handler and send
         * dismiss this one.
         */
        ProgressDialog progressDialog = null;
        private final int exceptionCod = 100;
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case exceptionCod:
                        Toast.makeText(mContext, "打印发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        break;
                }
            }
        };

        /**
         * Same connect-and-send flow as the activity's ConnectThread, but it uses the adapter's
         * socket and stream and sends mPrintContent.
         */
        private class ConnectThread extends Thread {

            public ConnectThread(BluetoothDevice device) {
                Log.e(TAG, "ConnectThread: ");
                try {
                    mmSocket = device.createRfcommSocketToServiceRecord(uuid);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void run() {
                mBluetoothAdapter.cancelDiscovery();
                try {
                    mmSocket.connect();
                    outputStream = mmSocket.getOutputStream();
                    send(mPrintContent);
                } catch (Exception connectException) {
                    Log.e("test", "连接失败");
                    connectException.printStackTrace();
                    Message msg = new Message();
                    msg.what = exceptionCod;
                    handler.sendMessage(msg);
                    try {
                        mmSocket.close();
                    } catch (Exception closeException) {
                        closeException.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Parses the order JSON with Gson, then writes printer commands and text into a fresh byte
     * buffer. The order is a centered shop name, then time and id, a bold column header, one row
     * per item, postage, total, receiver details and a centered thank-you line. The bytes end up
     * in printContent.
     */
    private void initPrintContent(String content) {
        PrintEntity entity = new Gson().fromJson(content, PrintEntity.class);
        // PrintUtils writes to a static stream, so the buffer must be set before any command, and
        // each call starts from an empty buffer.
        PrintUtils.setOutputStream(new ByteArrayOutputStream());
        PrintUtils.selectCommand(PrintUtils.RESET);
        PrintUtils.selectCommand(PrintUtils.LINE_SPACING_DEFAULT);
        PrintUtils.selectCommand(PrintUtils.ALIGN_CENTER);
        PrintUtils.printText(entity.getSName() + "\n\n");
        PrintUtils.printText("--------------------------------\n");
        PrintUtils.selectCommand(PrintUtils.NORMAL);
        PrintUtils.selectCommand(PrintUtils.ALIGN_LEFT);
        PrintUtils.printText(PrintUtils.printTwoData("订餐时间:", entity.getTime() + "\n"));
        PrintUtils.printText(PrintUtils.printTwoData("订单Id:", entity.getId() + "\n"));
        PrintUtils.printText("--------------------------------\n");
        PrintUtils.selectCommand(PrintUtils.BOLD);
        PrintUtils.printText(PrintUtils.printThreeData("商品", "数量", "价格\n"));
        PrintUtils.printText("--------------------------------\n");
        PrintUtils.selectCommand(PrintUtils.BOLD_CANCEL);
        // Each item row is printThreeData("title(specs)", "x" + num, originalPrice). For example
        // title T, specs S, num 2 and price 9.5 give the columns "T(S)", "x2" and "9.5".
        if (entity.getOrderInfo().size() > 0) {
            for (PrintEntity.OrderInfoBean orderInfoBean : entity.getOrderInfo()) {
                PrintUtils.printText(PrintUtils.printThreeData(orderInfoBean.getTitle() + "(" + orderInfoBean.getSpecs() + ")", "x" + orderInfoBean.getNum(), orderInfoBean.getOriginalPrice() + "\n"));
            }
        }
        PrintUtils.printText("--------------------------------\n");
        PrintUtils.printText(PrintUtils.printTwoData("配送费:", entity.getPostagePrice() + "\n"));
        PrintUtils.printText(PrintUtils.printTwoData("总价:", entity.getTotalPrice() + "\n"));
        PrintUtils.printText("--------------------------------\n");
        PrintUtils.printText(PrintUtils.printTwoData("地址:", entity.getReceiverAddress() + "\n"));
        PrintUtils.printText(PrintUtils.printTwoData("电话:", entity.getReceiverPhone() + "\n"));
        PrintUtils.printText(PrintUtils.printTwoData("姓名:", entity.getReceiverName() + "\n"));
        PrintUtils.printText("--------------------------------\n");
        PrintUtils.selectCommand(PrintUtils.ALIGN_CENTER);
        PrintUtils.printText("谢谢惠顾，欢迎下次光临\n");
        try {
            // The collected bytes are decoded as UTF-8 here and later encoded as GBK by send. If
            // decoding throws, printContent keeps its previous value.
            printContent = new String(PrintUtils.getOutputStream().toByteArray(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
