/*
 * Shows a static "资料设置" screen whose only action is going back. It binds the back view and the
 * title through ButterKnife after the layout is set.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.xingxingcao.R;

public class PersonalProfileActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.back)
    View back;
    @BindView(com.veltera.baseim.R.id.title)
    TextView title;


    private static final String TAG = "UserInfoActivity";
    private static final int TASK_GET_FRIEND_INFO = 100;
    private static final int TASK_BLOCK_FRIEND = 200;
    private static final int TASK_DELETE_FRIEND = 300;
    private static final int TASK_ADD_FRIENDS = 400;
    private static final int UPDATE_REMARK = 500;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.veltera.im.R.layout.activity_personal_profile);
        addActivity(this);
        ButterKnife.bind(this);
        title.setText("资料设置");
    }


    @Override
    @OnClick({R.id.back})
    public void onClick(View view) {
        int viewId = view.getId();
        // Back is the only click handled here. It closes the screen through onBackPressed.
        if (viewId == com.veltera.im.R.id.back) {
            onBackPressed();
        }
    }


}
