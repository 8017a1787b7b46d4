/*
 * Lets the user turn the join-approval setting of one group on or off with a single switch.
 * onCreate reads the group id and the current setting from the extras, closes the screen if the
 * extras are absent, and sets the switch to match. A tap sends the opposite value to the server on
 * a worker thread. On success the new value is broadcast on EventBus as a JoinCheck MessageBus and
 * the switch is flipped on the UI thread.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.model.MessageBus;
import com.veltera.im.view.SwitchButton;
import com.veltera.xingxingcao.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManagerActivity extends BaseActivity {
    private static final String TAG = "GroupManagerActivity";
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.back)
    View back;
    @BindView(R.id.checkJoin)
    SwitchButton checkJoin;
    private String cgid;
    /**
     * Setting as received: "0" shows the switch off, and any other value shows it on.
     */
    private String check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager);
        addActivity(this);
        ButterKnife.bind(this);
        title.setText("群管理");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cgid = bundle.getString("cgid");
            check = bundle.getString("check");
            LogUtil.d(TAG, "onCreate: " + check);
        } else {
            this.finish();
            // Returns so that check, which is still null here, is not read below.
            return;
        }

        if (check.equals("0")) {
            checkJoin.closeSwitch();
        } else {
            checkJoin.openSwitch();
        }

        checkJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: ");
                // The value sent is the inverse of the current state: open sends "0", closed sends
                // "1". This code moves the switch only after the server accepts the change.
                if (checkJoin.isSwitchOpen()) {
                    setCheckJoin("0");
                } else {
                    setCheckJoin("1");
                }
            }
        });
    }

    @OnClick(R.id.back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void setCheckJoin(final String strCheck) {
        LogUtil.d(TAG, "setCheckJoin: " + strCheck);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> values = new HashMap<>();
                values.put("token", getUserInfo().getToken());
                values.put("cgid", cgid);
                values.put("check", strCheck);
                ResultData resultData = APIHttp.post(APIUrls.URL_POST_CHAT_CHECK_JOIN, values);
                // A failed request, or a response with success false, leaves the switch as it was;
                // only the second case shows the server msg.
                if (ResultManager.isOk(resultData)) {
                    try {
                        JSONObject json = new JSONObject(resultData.getData().toString());
                        boolean success = json.getBoolean("success");
                        if (success) {
                            EventBus.getDefault().post(new MessageBus("JoinCheck", strCheck));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Toggles rather than setting the state from strCheck, so it
                                    // relies on the switch still being in the state it had when it
                                    // was tapped.
                                    if (checkJoin.isSwitchOpen()) {
                                        checkJoin.closeSwitch();
                                    } else {
                                        checkJoin.openSwitch();
                                    }
                                }
                            });
                        } else {
                            String msg = json.getString("msg");
                            ToastUtils.showShort(getApplication(), "" + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
