/*
 * Collects an amount, an optional title and either a chosen friend or a packet count, then asks
 * for a payment password in a dialog and checks it with the server on a background thread. When
 * the check succeeds, it posts a "SendRed" MessageBus event carrying a JSON payload and the title,
 * then finishes the host activity. The redType argument picks the mode: 0 shows the friend row and
 * sends to the chosen friend, 1 shows the count row and requires a positive count. The friend
 * choice comes back from ChoiceFriendActivity as a "ChoiceFriend" EventBus event, so the fragment
 * subscribes in onCreate and unsubscribes in onDestroy.
 */
package com.veltera.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.activity.BaseFragment;
import com.veltera.im.activity.ChoiceFriendActivity;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.manager.DialogManager;
import com.veltera.im.model.MessageBus;
import com.veltera.xingxingcao.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SendRedGroupFragment extends BaseFragment {
    private static final String TAG = "SendRedGroupFragment";

    @BindView(R.id.filesize)
    EditText redmoney;
    @BindView(R.id.version)
    EditText leaveWord;
    @BindView(R.id.save_info)
    TextView tv_money;
    @BindView(R.id.shareLayout)
    Button sendRed;//发红包

    @BindView(R.id.versionCode)
    View rlfriend;
    @BindView(R.id.logins)
    TextView tvfriend;//选择好友

    @BindView(com.veltera.im.R.id.right_btn)
    View rlRedNum;
    @BindView(com.veltera.im.R.id.linear_icons)
    TextView redNum;
    /**
     * Mode flag read from the arguments. 0 means single-recipient mode and 1 means count mode. Any
     * other value shows the count row, but onClick then skips both validation branches.
     */
    private int redType = 0;
    /**
     * Forwarded to ChoiceFriendActivity. It stays "" when the fragment has no arguments.
     */
    private String cgid = "";
    /**
     * Uid set by the ChoiceFriend event and sent as getUid. It is "" until a friend is chosen;
     * onClick turns a blank value into "0" in mode 0 and always sets "0" in mode 1.
     */
    private String friend = "";


    private static final String ARG_TYPE = "type";
    private static final String ARG_CGID = "cgid";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SendRedGroupFragment.
     */
    public static SendRedGroupFragment newInstance(String cgid, int redtype) {
        SendRedGroupFragment fragment = new SendRedGroupFragment();
        // The values go into the argument Bundle so they survive fragment recreation; onCreate
        // reads them back.
        Bundle args = new Bundle();
        args.putString(ARG_CGID, cgid);
        args.putInt(ARG_TYPE, redtype);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay: cgid "" and redType 0.
        if (getArguments() != null) {
            cgid = getArguments().getString(ARG_CGID);
            redType = getArguments().getInt(ARG_TYPE);
        }
        // Registering here and unregistering in onDestroy keeps the subscriber alive while
        // ChoiceFriendActivity is on top.
        EventBus.getDefault().register(this);//订阅
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(com.veltera.im.R.layout.fragment_send_red_group, container, false);
        ButterKnife.bind(this, rootView);
        // Mode 0 hides the count row. Every other mode shows the count row and hides the friend
        // row.
        if (redType == 0) {
            rlRedNum.setVisibility(View.GONE);
        } else {
            rlRedNum.setVisibility(View.VISIBLE);
            rlfriend.setVisibility(View.GONE);
        }

        // Mirrors the raw amount text into the tv_money preview without formatting, so "12.5"
        // shows as "¥ 12.5" and empty text shows "¥ 0.00".
        redmoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                LogUtil.d(TAG, "onTextChanged: " + charSequence.toString());
                String chatText = charSequence.toString();
                if (charSequence.toString().equals("")) {
                    tv_money.setText("¥ 0.00");
                } else {
                    tv_money.setText("¥ " + chatText);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only logs; the preview is updated in onTextChanged.
                editable.toString();
                LogUtil.d(TAG, "afterTextChanged: " + editable.toString());
            }
        });
        return rootView;

    }


    @OnClick({R.id.sendRed, R.id.tvfriend})
    public void onClick(View view) {
        // Both bound views route here, and the view id picks the action.
        switch (view.getId()) {
            case R.id.sendRed:
                CommonUtil.hideSoftInput(getActivity());
                final String money = redmoney.getText().toString().trim();
                String word = leaveWord.getText().toString().trim();
                String number = redNum.getText().toString().trim();

                // The amount is only checked for blankness and is sent as the trimmed string.
                if (CommonUtil.isBlank(money)) {
                    ToastUtils.showShort(getActivity(), "请输入金额");
                    return;
                }

                // In mode 0, number is forced to "0" and a missing friend becomes "0". In mode 1
                // the count must parse to an int above zero ("3" passes, "0" is rejected) and
                // friend is forced to "0".
                if (redType == 0) {
                    if (CommonUtil.isBlank(friend)) {
                        friend = "0";
                    }
                    number = "0";
                } else if (redType == 1) {
                    Log.d(TAG, "onClick: number " + number);
                    if (CommonUtil.isBlank(number) || Integer.parseInt(number) <= 0) {
                        ToastUtils.showShort(getActivity(), "请输入包数");
                        return;
                    }
                    friend = "0";
                }
                // A blank title is replaced by a fixed default, so the payload title is never
                // empty.
                if (CommonUtil.isBlank(word)) {
                    word = "恭喜发财，大吉大利";
                }
                // Final copies let the anonymous dialog listener capture values that were
                // reassigned above.
                final String finalWord = word;
                final String finalNumber = number;
                // The dialog shows the user's icon and the amount, and it hands the entered
                // password to the callback.
                DialogManager.showInputDialog(getActivity(), getUserInfo().icon, money, new DialogManager.InputDialogOnClickListener() {
                    @Override
                    public void onClick(String password) {
                        // The payload is built before the password is verified. It carries the
                        // upper-cased payMD5 hash of the password and a fixed redId of "1". It is
                        // not posted here; it travels inside the SendRed event.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("title", finalWord);
                            jsonObject.put("money", money);
                            jsonObject.put("getUid", friend);
                            jsonObject.put("redId", "1");
                            jsonObject.put("redNum", finalNumber);
                            jsonObject.put("redType", redType);
                            jsonObject.put("password", CommonUtil.payMD5(password).toUpperCase());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        checkPayPassword(password, finalWord, jsonObject.toString());
                    }
                });
                break;
            case R.id.tvfriend:
                Intent intent = new Intent(getActivity(), ChoiceFriendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("cgid", cgid);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * APIHttp.post returns its result directly, so the call runs on a new thread. The thread sends
     * the token and the hashed password. The event is posted and the activity finished only when
     * ResultManager.isOk and the data's success flag are both true. A false flag shows the server
     * msg, and a failed result does nothing.
     */
    private void checkPayPassword(final String password, final String word, final String object) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> param = new HashMap<>();
                param.put("token", getUserInfo().getToken());
                param.put("password", CommonUtil.payMD5(password).toUpperCase());
                ResultData result = APIHttp.post(APIUrls.URL_POST_USER_CHECK_PAYPWD, param);
                if (ResultManager.isOk(result)) {
                    Log.d(TAG, "onPostExecute: " + (String) result.getData());
                    try {
                        JSONObject dataObject = new JSONObject(result.getData().toString());
                        boolean success = dataObject.getBoolean("success");
                        if (success) {
                            // The event arguments are the code type, the JSON payload and the
                            // title, in that order.
                            EventBus.getDefault().post(new MessageBus("SendRed", object, word));
                            getActivity().finish();
                        } else {
                            String msg = dataObject.getString("msg");
                            ToastUtils.showShort(getActivity(), "" + msg);
                        }
                    } catch (Exception e) {
                        // A malformed response or a missing key is only printed.
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Delivered on the main thread, so tvfriend can be set directly. Only ChoiceFriend events are
     * handled: param1 is the uid and param2 is the display name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageBus messageBus) {
        LogUtil.d(TAG, "onEvent: ");
        if (messageBus.getCodeType().equals("ChoiceFriend")) {
            friend = (String) messageBus.getParam1();
            String friendName = (String) messageBus.getParam2();
            tvfriend.setText("" + friendName);
            Log.d(TAG, "onEvent: " + friend + "   " + friendName);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no events arrive after destruction.
        EventBus.getDefault().unregister(this);
    }
}
