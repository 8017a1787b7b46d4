/*
 * Drives a password reset by phone number through three server round trips. The send-code button
 * posts the phone to get a picture code, and the returned image bytes are shown in a dialog.
 * Confirming that dialog posts the phone with the typed picture code to have a text code sent, and
 * success starts a 60-second countdown on the button. The reset button posts phone, new password
 * and text code. Every request runs through ForgotRasswordTask, keyed by a TASK_ constant, and the
 * phone field set on each click is reused later by the dialog and as the key of the stored
 * countdown state.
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

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ImForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText ed_phone,ed_password,ed_code;
    private TextView sendCode;
    private Button forgot;
    private View back;
    /**
     * Copied from the inputs on each click; phone is read again later by the picture-code dialog
     * and as the key for the saved countdown state, so it must be set before those run.
     */
    private String phone,password,code;
    /**
     * Holds the one running countdown; a new start cancels it first, and onDestroy cancels it so
     * no ticks run after the screen goes away.
     */
    private Timer timer;

    private static final String TAG = "ImForgotPasswordActivity";
    //修改密码请求
    private static final int TASK_USER_FORGOT_RASSWORD = 100;
    //获取图形验证码请求
    private static final int TASK_VERIFY_CODE = 200;
    //发送验证码请求
    private static final int TASK_CTRATE_AUCODE = 300;

    //倒计时开始
    private static final int WHAT_START_TIME = 100;
    //倒计时更新
    private static final int WHAT_UPDATE_TIME = 200;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_forgot_password);
        addActivity(this);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_password = (EditText) findViewById(R.id.ed_password);
        ed_code = (EditText) findViewById(R.id.ed_code);
        sendCode = (TextView) findViewById(R.id.bt_send_code);
        forgot = (Button) findViewById(R.id.bt_forgot);
        back = findViewById(R.id.back);

        sendCode.setOnClickListener(this);
        forgot.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        int i = view.getId();
        if (i == R.id.back) {
            onBackPressed();
        } else if (i == R.id.bt_send_code) {
            // Only the phone is needed to request the picture code; password and code are checked
            // only when the reset itself is sent.
            phone = ed_phone.getText().toString().trim();
            if (CommonUtil.isBlank(phone)){
                ToastUtils.showShort(getApplication(),"手机号不能为空");
            }else {
                // Starts the chain: the reply is an image, which onPostExecute hands to
                // getVerifyCode.
                new ForgotRasswordTask(TASK_VERIFY_CODE).execute(phone);
            }

        } else if (i == R.id.bt_forgot) {
            phone = ed_phone.getText().toString().trim();
            password = ed_password.getText().toString().trim();
            code = ed_code.getText().toString().trim();
            if (CommonUtil.isBlank(phone)){
                ToastUtils.showShort(getApplication(),"手机号不能为空");
            }else if (CommonUtil.isBlank(password)){
                ToastUtils.showShort(getApplication(),"密码不能为空");
            }else if (CommonUtil.isBlank(code)){
                ToastUtils.showShort(getApplication(),"验证码不能为空");
            }else {
                // Argument order must match the indexes read in doInBackground: phone at 0,
                // password at 1, code at 2.
                new ForgotRasswordTask(TASK_USER_FORGOT_RASSWORD).execute(phone,password,code);
            }

        }

    }

    //找回密码相关请求
    private class ForgotRasswordTask extends MyLoadingAsyncTask<Object, Void, ResultData> {

        /**
         * Chooses both the request built in doInBackground and how onPostExecute reads its reply;
         * -1 matches no case, so doInBackground would return null.
         */
        private int task = -1;

        public ForgotRasswordTask(int task) {
            super(ImForgotPasswordActivity.this);
            this.task = task;
        }


        @Override
        protected ResultData doInBackground(Object... objects) {

            ResultData rd = null;

            // Each case posts a form map to its own URL; the objects array is read by position, so
            // callers must pass values in the order each case reads them.
            switch (task) {

                case TASK_USER_FORGOT_RASSWORD: {

                    HashMap<String, String> value = new HashMap<>();

                    value.put("phone", (String) objects[0]);
                    value.put("password", (String) objects[1]);
                    value.put("code", (String) objects[2]);

                    String url = APIUrls.URL_POST_USER_FORGOT_PASSWORD;

                    rd = APIHttp.post(url, value);

                }
                break;

                case TASK_VERIFY_CODE: {

                    HashMap<String, String> values = new HashMap<>();
                    values.put("phone", (String) objects[0]);

                    // This reply is read as image bytes through getMbyte in onPostExecute, not as
                    // JSON like the other two.
                    String url = APIUrls.URL_POST_USER_VERIFY_CODE;
                    /**
                     * 根据验证码请求接口地址请求图片
                     */

                    rd = APIHttp.post(url, values);

                }
                break;
                case TASK_CTRATE_AUCODE: {

                    HashMap<String, String> v = new HashMap<>();
                    v.put("phone", (String) objects[0]);
                    // verifyCode is the text the user typed from the picture shown by
                    // getVerifyCode.
                    v.put("verifyCode", (String) objects[1]);

                    String url = APIUrls.URL_POST_USER_CREATE_AUTHCODE;
                    rd = APIHttp.post(url, v);

                }
                break;
            }

            // Stays null when task matches no case.
            return rd;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);

            // Any reply ResultManager rejects gets the same generic error toast whatever the task;
            // the cases below only run on an accepted reply.
            if (ResultManager.isOk(resultData)) {
                switch (task) {
                    //修改密码请求
                    case TASK_USER_FORGOT_RASSWORD: {

                        if (ResultManager.isOk(resultData)) {

                            try {
                                // The body is JSON with a boolean success and, on failure, a msg
                                // string shown to the user as is; a missing key throws
                                // JSONException, which is only printed.
                                JSONObject json = new JSONObject(resultData.getData().toString());
                                boolean status = json.getBoolean("success");
                                if (status) {

                                    ToastUtils.showShort(getApplication(),"修改成功");
                                    // After success the screen closes and returns to whichever
                                    // screen opened it.
                                    onBackPressed();
                                } else {
                                    String msg = json.getString("msg");
                                    ToastUtils.showShort(getApplication(),msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                    //获取图形验证码请求
                    case TASK_VERIFY_CODE: {
                        /**
                         * 获取图片
                         */
                        byte[] result = resultData.getMbyte();
                        // Decodes the whole byte array into the bitmap shown in the dialog.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                        getVerifyCode(bitmap);


                    }
                    break;
                    //发送验证码请求
                    case TASK_CTRATE_AUCODE: {

                        try {
                            // Same success and msg shape as the reset reply.
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean status = json.getBoolean("success");
                            if (status) {
                                /**
                                 * 验证码发送成功
                                 */
                               ToastUtils.showShort(getApplication(),"已发验证码，注意查收");
                               // The countdown only starts once the server confirms the send, so a
                               // failed send leaves the button enabled.
                               daojishi();

                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(),msg);                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                }

            } else {

                ToastUtils.showShort(getApplication(),"访问出错");

            }
        }
    }


    /**
     * 获取验证码 弹框显示图片
     */
    private void getVerifyCode(Bitmap bmp) {
        // The dialog is shown first and then its window content is replaced with the picture-code
        // layout, so every view below is looked up on the window rather than on the activity.
        final AlertDialog dialog = new AlertDialog.Builder(ImForgotPasswordActivity.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.view_verify_code_dialog_alert);

        window.getDecorView().setBackgroundColor(ImForgotPasswordActivity.this.getResources().getColor(R.color.transparent));
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText inside this
        // dialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        ImageView image = (ImageView)window.findViewById(R.id.image);
        final EditText editText = (EditText) window.findViewById(R.id.code);
        TextView cancel = (TextView)window.findViewById(R.id.cancel);
        TextView confirm = (TextView)window.findViewById(R.id.confirm);

        image.setImageBitmap(bmp);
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
                // A blank entry keeps the dialog open with a toast; a filled one sends the
                // text-code request with the phone saved by the last send-code click and closes
                // the dialog at once, before the reply arrives.
                if (!CommonUtil.isBlank(code)){
                    new ForgotRasswordTask(TASK_CTRATE_AUCODE).execute(phone,code);
                    dialog.cancel();
                }else {
                    ToastUtils.showShort(getApplication(),"验证码不能为空");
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
     * 60秒倒计时handler
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread, which created this handler, so both cases may touch
            // sendCode; the TimerTask below reaches it from the timer thread by sending messages.
            switch (msg.what) {

                case WHAT_START_TIME: {
                    // msg.obj must be a decimal string of the seconds left, as daojishi sends it.
                    final int time = Integer.parseInt((String) msg.obj);
                    /**
                     * 保存开始时间
                     */
                   if (time == 60){
                       // Only a full 60-second start records the current time in milliseconds
                       // under this phone; a resumed countdown keeps the earlier start so daojishi
                       // keeps measuring from it.
                       CommonUtil.setCountDown(getApplication(),phone,String.valueOf(System.currentTimeMillis()));
                   }
                    // Cancelling first keeps a single ticking timer when the countdown is
                    // restarted.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    // Fires at once and then every 1000 ms; t is this task's own copy of the start
                    // value, so starting from 45 the label shows 45 down to 1 and the 46th tick
                    // ends it.
                    timer.schedule(new TimerTask() {
                        int t = time;

                        @Override
                        public void run() {
                            if (t <= 0) {
                                //结束
                                timer.cancel();
                                // The timer runs on its own thread, so the button is reset through
                                // runOnUiThread; storing "60" marks that no countdown is in
                                // progress for this phone.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendCode.setText("获取验证码");
                                        sendCode.setEnabled(true);
                                        /**
                                         * 重置为60
                                         */
                                        CommonUtil.setCountDown(getApplication(),phone,"60");
                                    }
                                });

                            } else {

                                //更新
                                Message msg = new Message();
                                msg.what = WHAT_UPDATE_TIME;
                                // The seconds travel as a string with a trailing space, which
                                // WHAT_UPDATE_TIME shows followed by s, e.g. "45 s".
                                msg.obj = t + " ";
                                handler.sendMessage(msg);
                                t--;
                            }
                        }
                    }, 0, 1000);

                }
                break;

                case WHAT_UPDATE_TIME: {
                  sendCode.setText((String) msg.obj+"s");
                }
                break;
            }
        }
    };

    //按钮置灰 更新状态
    private void daojishi() {
        // Reads the phone again and disables the button at once, so it cannot be pressed while the
        // countdown starts.
        phone = ed_phone.getText().toString().trim();
        sendCode.setEnabled(false);
        // The stored value is either "60", meaning no countdown in progress, or the start time in
        // milliseconds saved by the handler.
        String time = CommonUtil.getCountDown(getApplication(),phone);
        if (!time.equals("60")){
            try {
                Date currentTime = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                String oldTime = CommonUtil.getDateToString(time);
                Date oldData = formatter.parse(oldTime);
                // The saved start is turned into a formatted string and parsed back with seconds
                // precision, then subtracted from now to get the elapsed milliseconds.
                long diff = currentTime.getTime() - oldData.getTime();
                long min = diff / 1000 / 60;
                // Within the first minute the remaining seconds are resumed: a start 15000 ms ago
                // gives 15000/1000 = 15 and a time of 45; a minute or more gives a fresh 60.
                if (min < 1){
                    time = String.valueOf(60-(diff/1000));
                }else {
                    time = "60";
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Message m = new Message();
        m.what = WHAT_START_TIME;
        m.obj = time;
        // The handler turns this value into the running countdown and, for 60, saves a new start
        // time.
        handler.sendMessage(m);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
