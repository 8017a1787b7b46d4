/*
 * Shows and edits a group announcement. The extras give the group id, the current text and the
 * group's creator. The creator gets an editable field with a 完成 button, while any other user sees
 * a read-only panel with the creator's avatar, name and the text. The button stays disabled until
 * the field is edited; it then asks for confirmation and posts the text on a worker thread. On
 * success the new text goes back to the caller as the announ extra with RESULT_OK, and the screen
 * closes.
 */
package com.veltera.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.manager.DialogManager;
import com.veltera.im.utils.GlideLoader;
import com.veltera.xingxingcao.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupaAnnounActivity extends BaseActivity {
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.back)
    View back;
    @BindView(R.id.content)
    EditText content;
    @BindView(R.id.et_view)
    View et_view;
    @BindView(R.id.conter)
    View conter;
    @BindView(R.id.menu)
    TextView menu;
    @BindView(R.id.userIcon)
    ImageView userIcon;
    @BindView(R.id.userName)
    TextView userName;
    @BindView(R.id.announ)
    TextView tv_announ;
    private String cgid;
    private String announ;
    /**
     * Group creator as passed in; its id decides whether the current user may edit.
     */
    private UserInfo creatUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupa_announ);
        addActivity(this);
        ButterKnife.bind(this);
        title.setText("群公告");
        menu.setText("完成");
        // Starts disabled and grey; the watcher below enables it on the first edit.
        menu.setEnabled(false);
        menu.setTextColor(getResources().getColor(R.color.title_color_normal_g));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cgid = bundle.getString("cgid");
            announ = bundle.getString("announ");
            creatUser = (UserInfo) bundle.getSerializable("creatUser");
            // The initial text is set before the watcher is attached at the end of onCreate, so
            // loading it does not enable the button.
            content.setText(announ);
            content.setSelection(content.getText().length());
            // Anyone whose id differs from the creator's loses the button and editor and sees the
            // read-only panel instead.
            if (!getUserInfo().id.equals(creatUser.id)) {
                menu.setVisibility(View.GONE);
                et_view.setVisibility(View.GONE);
                conter.setVisibility(View.VISIBLE);
                GlideLoader.LoderAvatar(this, creatUser.getIcon(), userIcon);
                userName.setText(creatUser.getName());
                tv_announ.setText(announ);
            }
        } else {
            this.finish();
        }

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Enables on the first edit of any kind, deletions included, and stays enabled
                // even if the text later returns to the original.
                menu.setEnabled(true);
                menu.setTextColor(getResources().getColor(R.color.title_color_select_g));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick({
            R.id.menu,
            R.id.back,
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu:
                // The text is trimmed first, so whitespace-only input counts as blank. Blank input
                // takes the delete-announcement confirmation, with the empty and cancel labels,
                // and sends an empty notify. Other input takes the publish confirmation. Both
                // paths send only from the dialog's onConfirm callback.
                final String notify = content.getText().toString().trim();
                if (!CommonUtil.isBlank(notify)) {
                    DialogManager.showConfirmDialog(this, R.string.str_group_notify, new DialogManager.ConfirmOnClickListener() {
                        @Override
                        public void onConfirm() {
                            sendNotify(notify);
                        }
                    });
                } else {
                    DialogManager.showConfirmDialog(this, R.string.str_group_delete_notify, getResources().getString(R.string.action_empty),
                            getResources().getString(R.string.action_cancel), new DialogManager.ConfirmOnClickListener() {
                                @Override
                                public void onConfirm() {
                                    sendNotify(notify);
                                }
                            });
                }
                break;
            case R.id.back:
                onBackPressed();
            default:
                break;
        }
    }

    /**
     * Shows a loading dialog, posts token, cgid and the text on a worker thread, and hides the
     * dialog after the request whether it succeeded, failed or returned bad JSON. On success it
     * sets the result and finishes before hiding the dialog; on success false it shows the server
     * msg.
     */
    private void sendNotify(final String notify) {
        showLoadingDialog("正在保存...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> values = new HashMap<>();
                values.put("token", getUserInfo().getToken());
                values.put("cgid", cgid);
                values.put("notify", notify);
                ResultData resultData = APIHttp.post(APIUrls.URL_POST_CHAT_PUBLISH_NOTIFY, values);
                if (ResultManager.isOk(resultData)) {
                    try {
                        JSONObject json = new JSONObject(resultData.getData().toString());
                        boolean success = json.getBoolean("success");
                        if (success) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("announ", notify);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            GroupaAnnounActivity.this.finish();
                        } else {
                            String msg = json.getString("msg");
                            ToastUtils.showShort(getApplication(), "" + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                hideLoadingDialog();
            }
        }).start();
    }
}
