/*
 * Shows the signed-in user's profile summary and a set of entries that each open another screen.
 * onCreateView binds the views with ButterKnife, looks up the two text fields by hand and wires
 * the click handlers. onResume then fills the avatar, ID and name from getUserInfo().
 * onHiddenChanged starts a background refresh of the account whenever the fragment becomes visible
 * again.
 */
package com.veltera.im.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.im.Account;
import com.veltera.im.OnClickListener;
import com.veltera.im.activity.BaseFragment;
import com.veltera.im.activity.BlockFriendsActivity;
import com.veltera.im.activity.ChatCollectActivity;
import com.veltera.im.activity.ChatGroupNewActivity;
import com.veltera.im.activity.MyEmotionActivity;
import com.veltera.im.activity.PersonalEditActivity;
import com.veltera.im.main.SettingActivity;
import com.veltera.im.utils.GlideLoader;
import com.veltera.xingxingcao.R;

public class CenterFragment extends BaseFragment {
    private static final String TAG = "CenterFragment";
    /**
     * Looked up in onCreateView rather than bound by annotation, and written only in onResume.
     */
    private TextView username;
    private TextView userId;


    @BindView(R.id.avatar)
    ImageView avatar;
    @BindView(R.id.login1)
    View logout;
    @BindView(R.id.redNum)
    View wallet;
    @BindView(R.id.num)
    View myGroup;

    @BindView(R.id.hms_message_text)
    View myCollect;

    @BindView(R.id.hms_progress_text)
    View block;


    @BindView(R.id.emotion)
    View emotion;

    @BindView(R.id.center)
    View center;
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.gridview_hot_city)
    View setting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_center, null);
        // Binding must come before any listener is set below, because the annotated fields stay
        // null until then.
        ButterKnife.bind(this, rootView);

        username = (TextView) rootView.findViewById(R.id.username);
        userId = (TextView) rootView.findViewById(R.id.userId);
        // This entry and the ones below, except wallet, each open one activity through the base
        // class's openActivity.
        center.setOnClickListener(new OnClickListener() {
            @Override
            public void OnClickListener(View view) {
                openActivity(PersonalEditActivity.class);
            }
        });

        // Unlike the other entries, this uses the utils listener type and only logs, and only when
        // isDoubleClick() returns false.
        wallet.setOnClickListener(new com.veltera.im.utils.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDoubleClick()) {
                    Log.d(TAG, "onClick: ");
                }
            }
        });

        myGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void OnClickListener(View view) {
                openActivity(ChatGroupNewActivity.class);
            }
        });

        myCollect.setOnClickListener(new OnClickListener() {
            @Override
            public void OnClickListener(View view) {
                openActivity(ChatCollectActivity.class);
            }
        });

        block.setOnClickListener(new OnClickListener() {
            @Override
            public void OnClickListener(View view) {
                openActivity(BlockFriendsActivity.class);
            }
        });

        emotion.setOnClickListener(new OnClickListener() {
            @Override
            public void OnClickListener(View view) {
                openActivity(MyEmotionActivity.class);
            }
        });
        setting.setOnClickListener(new OnClickListener() {
            @Override
            public void OnClickListener(View view) {
                openActivity(SettingActivity.class);
            }
        });

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged: " + hidden);
        // Refreshes only on becoming visible, on a new thread so the main thread is not blocked;
        // it does not touch the views, which are filled in onResume.
        if (!hidden){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Account.refreshUserInfo();
                }
            }).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Without a user id every view keeps what it showed before. For example, number "1234"
        // gives the app_name_num text followed by ": 1234"; a blank number falls back to "ID: "
        // plus the id, and a blank name falls back to the phone.
        if (!CommonUtil.isBlank(getUserInfo().getId())) {
            GlideLoader.LoderAvatar(getContext(), getUserInfo().getIcon(), avatar);

            if (!CommonUtil.isBlank(getUserInfo().getNumber())){
                userId.setText(getResources().getString(R.string.app_name_num)+": "+getUserInfo().getNumber());
            }else {
                userId.setText("ID: "+getUserInfo().getId());
            }

            if (!CommonUtil.isBlank(getUserInfo().getName())) {
                username.setText(getUserInfo().getName());
            } else {
                username.setText(getUserInfo().getPhone());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }


}
