/*
 * Runs phone registration in two network stages, with a countdown before the code can be requested
 * again. Tapping the send-code button posts the phone number and gets back image bytes, which are
 * shown in a dialog. Entering that image code posts the phone and the image code, and a successful
 * reply starts the SMS countdown. Tapping register posts the phone, password and SMS code and
 * leaves the screen on success. Every request goes through RegisterTask, and the countdown passes
 * through the handler, a Timer and a per-username start time kept by CommonUtil, where the string
 * "60" marks that no countdown is running.
 */
package com.veltera.im.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltera.im.R;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ImRegisterActivity extends BaseActivity implements View.OnClickListener {
    @BindView(com.veltera.baseim.R.id.title)
    TextView title;
    private static final String TAG = "ImRegisterActivity";
    /**
     * Task codes pass into the RegisterTask constructor and pick both the request in
     * doInBackground and the reply handling in onPostExecute; they share numbers with the WHAT_
     * codes, but the two sets are compared in different switches.
     */
    private static final int TASK_VERIFY_CODE = 200;
    private static final int TASK_USER_REGISTER = 100;
    private static final int TASK_CTRATE_AUCODE = 300;
    /**
     * Handler message codes: start a countdown from a given number of seconds, or show one tick of
     * it.
     */
    private static final int WHAT_START_TIME = 100;
    private static final int WHAT_UPDATE_TIME = 200;
    private EditText ed_username;
    private EditText ed_password;
    private EditText ed_code;
    /**
     * Last values read from the inputs; username is also read by the image-code dialog and the
     * countdown code, which tie the SMS request and the stored countdown to that number.
     */
    private String username;
    private String password;
    private String code;
    private Button register;
    private TextView sendCode;
    private View back;
    /**
     * Only one countdown timer is kept, and the handler cancels the previous one before starting a
     * new one, so ticks from an earlier countdown stop.
     */
    private Timer timer;//定时器


    /**
     * Adds the activity to BaseActivity's list, binds the title through ButterKnife and routes all
     * three clickable views to onClick.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_register);
        addActivity(this);
        ButterKnife.bind(this);
        title.setText("注册账号");
        ed_username = (EditText) findViewById(R.id.ed_username);
        ed_password = (EditText) findViewById(R.id.ed_password);
        ed_code = (EditText) findViewById(R.id.ed_code);
        sendCode = (TextView) findViewById(R.id.bt_send_code);
        register = (Button) findViewById(R.id.bt_register);
        back = findViewById(R.id.back);
        sendCode.setOnClickListener(this);
        register.setOnClickListener(this);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its timer thread stops posting ticks once the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        } else if (v.getId() == R.id.bt_send_code) {//获取验证码
            // A blank number stops here with a toast; otherwise the image code is requested for
            // it.
            username = ed_username.getText().toString().trim();
            if (CommonUtil.isBlank(username)) {
                ToastUtils.showShort(getApplication(), "用户名不能为空");
            } else {
                new RegisterTask(TASK_VERIFY_CODE).execute(username);
            }
        } else if (v.getId() == R.id.bt_register) {//注册
            username = ed_username.getText().toString().trim();
            password = ed_password.getText().toString().trim();
            code = ed_code.getText().toString().trim();
            // Fields are checked in order and only the first blank one is reported; the task gets
            // them positionally as phone, password and code, matching the indexes read in
            // doInBackground.
            if (CommonUtil.isBlank(username)) {
                ToastUtils.showShort(getApplication(), "用户名不能为空");
            } else if (CommonUtil.isBlank(password)) {
                ToastUtils.showShort(getApplication(), "密码不能为空");
            } else if (CommonUtil.isBlank(code)) {
                ToastUtils.showShort(getApplication(), "验证码不能为空");
            } else {
                new RegisterTask(TASK_USER_REGISTER).execute(username, password, code);
            }
        }
    }

    private void getVerifyCode(Bitmap bitmap) {
        // A non-blank entry in this dialog is sent with the current username as TASK_CTRATE_AUCODE
        // and closes the dialog, while a blank entry keeps the dialog open with a toast.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        // The custom layout is set after show() because AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        window.setContentView(R.layout.view_verify_code_dialog_alert);
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.transparent));
        // Without clearing this flag, an EditText inside an AlertDialog does not bring up the soft
        // keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ImageView image = (ImageView) window.findViewById(R.id.image);
        final EditText editText = (EditText) window.findViewById(R.id.code);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        TextView confirm = (TextView) window.findViewById(R.id.confirm);
        image.setImageBitmap(bitmap);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ");
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editText.getText().toString().trim();
                if (!CommonUtil.isBlank(code)) {
                    new RegisterTask(TASK_CTRATE_AUCODE).execute(username, code);
                    dialog.cancel();
                } else {
                    ToastUtils.showShort(getApplication(), "验证码不能为空");
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


    }

    /**
     * Each instance runs one request on a background thread, and onPostExecute handles the reply
     * on the UI thread after the superclass has run.
     */
    private class RegisterTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        private int task = -1;

        public RegisterTask(int task) {
            super(ImRegisterActivity.this);
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            // Stays null for a task code that has no case.
            ResultData resultData = null;
            switch (task) {
                case TASK_USER_REGISTER:
                    //注册用户
                    HashMap<String, String> value = new HashMap<>();
                    // Positions follow the execute call in onClick: phone, password, SMS code.
                    value.put("phone", (String) params[0]);
                    value.put("password", (String) params[1]);
                    value.put("code", (String) params[2]);
                    Log.d(TAG, "doInBackground: " + params[0] + " " + params[2]);
                    resultData = APIHttp.post(APIUrls.URL_POST_USER_PHONE_REGISTER, value);
                    break;
                case TASK_VERIFY_CODE:
                    //验证码
                    HashMap<String, String> values = new HashMap<>();
                    values.put("phone", (String) params[0]);
                    resultData = APIHttp.post(APIUrls.URL_POST_USER_VERIFY_CODE, values);
                    break;
                case TASK_CTRATE_AUCODE:
                    HashMap<String, String> v = new HashMap<>();
                    // Positions follow the dialog's execute call: phone, then the image code typed
                    // by the user.
                    v.put("phone", (String) params[0]);
                    v.put("verifyCode", (String) params[1]);
                    resultData = APIHttp.post(APIUrls.URL_POST_USER_CREATE_AUTHCODE, v);
                    break;
            }

            return resultData;


        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // A reply that ResultManager rejects, for any task, ends in the same generic error
            // toast.
            if (ResultManager.isOk(resultData)) {
                switch (task) {
                    case TASK_USER_REGISTER:
                        if (ResultManager.isOk(resultData)) {
                            try {
                                // The body is JSON with a boolean success and, on failure, a
                                // server message shown as is; a JSONException is only logged, so
                                // the user sees no message in that case.
                                JSONObject json = new JSONObject(resultData.getData().toString());
                                boolean success = json.getBoolean("success");
                                if (success) {
                                    ToastUtils.showShort(getApplication(), "注册成功");
                                    onBackPressed();
                                } else {
                                    String msg = json.getString("msg");
                                    ToastUtils.showShort(getApplication(), msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case TASK_VERIFY_CODE:
                        //验证码
                        byte[] buffer = resultData.getMbyte();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                        getVerifyCode(bitmap);
                        break;
                    case TASK_CTRATE_AUCODE:
                        //获取验证码
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                ToastUtils.showShort(getApplication(), "已发验证码，注意查收");
                                // The countdown starts only after the server confirms the SMS was
                                // sent.
                                daojishi();
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                }

            } else {
                ToastUtils.showShort(getApplication(), "访问出错");
            }
        }
    }

    /**
     * Disables the send-code button and works out how many seconds remain before this username may
     * request again, then hands that number to the handler as WHAT_START_TIME.
     */
    private void daojishi() {
        username = ed_username.getText().toString().trim();
        sendCode.setEnabled(false);
        String time = CommonUtil.getCountDown(getApplication(), username);
        // A stored value other than "60" is the start time that the handler saved, which
        // CommonUtil turns into the yy-MM-dd HH:mm:ss form parsed here.
        if (!time.equals("60")) {
            try {
                Date date = new Date();
                DateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                String oldtime = CommonUtil.getDateToString(time);
                Date codeTime = df.parse(oldtime);
                long diff = date.getTime() - codeTime.getTime();
                // Under a minute since the start keeps the remainder: a start 20 s ago gives diff
                // 20000 ms and time "40"; a minute or more gives a full "60".
                if ((diff / (1000 * 60)) < 1) {
                    time = String.valueOf(60 - (diff / 1000));
                } else {
                    time = "60";
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Message msg = new Message();
        msg.what = WHAT_START_TIME;
        msg.obj = time;
        handler.sendMessage(msg);
    }

    /**
     * Created on the main thread, so handleMessage runs there and can touch views; the timer
     * thread reaches the views only through this handler or runOnUiThread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_START_TIME:
                    int time = Integer.parseInt((String) msg.obj);
                    // A full 60 means a fresh countdown, so its start is saved for the username; a
                    // resumed countdown keeps the earlier start, so the remaining time keeps
                    // shrinking when the screen is reopened.
                    if (time == 60) {
                        CommonUtil.setCountDown(getApplication(), username, String.valueOf(System.currentTimeMillis()));
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    // Ticks every 1000 ms starting now: from 60 it shows 60 down to 1 over 60
                    // ticks, and the next tick, at 0, cancels the timer, re-enables the button and
                    // stores "60" so the next daojishi starts fresh.
                    timer.schedule(new TimerTask() {
                        int t = time;

                        @Override
                        public void run() {
                            if (t <= 0) {
                                timer.cancel();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendCode.setText("获取验证码");
                                        sendCode.setEnabled(true);
                                        CommonUtil.setCountDown(getApplication(), username, "60");
                                    }
                                });
                            } else {
                                Message msg = new Message();
                                msg.what = WHAT_UPDATE_TIME;
                                // The trailing space sits before the "s" that WHAT_UPDATE_TIME
                                // appends, so a tick of 40 reads "40 s".
                                msg.obj = t + " ";
                                handler.sendMessage(msg);
                                t--;
                            }
                        }
                    }, 0, 1000);
                    break;

                case WHAT_UPDATE_TIME:
                    sendCode.setText((String) msg.obj + "s");
                    break;
            }
        }
    };
}
