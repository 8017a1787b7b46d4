/*
 * Lets the signed-in user turn three built-in emotion packs on or off, keeping each choice in
 * shared preferences under a pack key plus the user's id. Each pack has a pair of views: one to
 * delete it and one to add it. initView reads the three stored flags and shows exactly one view of
 * each pair. Every add or delete click writes a new flag and then calls initView again, so the
 * screen always mirrors what is stored.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.utils.SharedPreferencesUtils;
import com.veltera.xingxingcao.R;

public class MyEmotionActivity extends BaseActivity {
    @BindView(R.id.back)
    View back;
    @BindView(com.veltera.baseim.R.id.title)
    TextView title;
    @BindView(com.veltera.im.R.id.sendrl)
    View deTu;
    @BindView(com.veltera.im.R.id.view)
    View deTuLayout;
    @BindView(com.veltera.im.R.id.standings)
    View deNewtu;
    @BindView(R.id.sendIcon)
    View deNewLayout;
    @BindView(R.id.openrl)
    View addTu;
    @BindView(R.id.tv_money)
    View addTuLayout;
    @BindView(R.id.tishi)
    View addNewtu;
    @BindView(R.id.red_money)
    View addNewLayout;
    @BindView(R.id.user_money)
    View deUp;
    @BindView(R.id.infoll)
    View deUpLayout;
    @BindView(R.id.tv_hint)
    View addUp;
    @BindView(R.id.update_pay_password)
    View addUpLayout;
    /**
     * Id of the logged-in user, used as the second part of every preference key so that each
     * account keeps its own pack choices.
     */
    private String master;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.veltera.im.R.layout.activity_my_emotion);
        addActivity(this);
        // Binding must come before the title is set, since the bound fields are null until
        // ButterKnife fills them.
        ButterKnife.bind(this);
        title.setText("我的表情");
        // Must be set before initView, because every preference read there is scoped by this id.
        master = getUserInfo().getId();
        initView();
    }

    /**
     * For each pack, a stored "0" hides the delete layout and shows the add layout. Any other
     * stored value, such as "1", shows the delete layout and hides the add layout, so each pair
     * always has exactly one visible view.
     */
    private void initView() {
        if (SharedPreferencesUtils.getEmotionSP("emotion_tu", master).equals("0")) {
            deTuLayout.setVisibility(View.GONE);
            addTuLayout.setVisibility(View.VISIBLE);
        } else {
            deTuLayout.setVisibility(View.VISIBLE);
            addTuLayout.setVisibility(View.GONE);
        }
        if (SharedPreferencesUtils.getEmotionSP("emotion_newtu", master).equals("0")) {
            deNewLayout.setVisibility(View.GONE);
            addNewLayout.setVisibility(View.VISIBLE);
        } else {
            deNewLayout.setVisibility(View.VISIBLE);
            addNewLayout.setVisibility(View.GONE);
        }
        if (SharedPreferencesUtils.getEmotionSP("emotion_up", master).equals("0")) {
            deUpLayout.setVisibility(View.GONE);
            addUpLayout.setVisibility(View.VISIBLE);
        } else {
            deUpLayout.setVisibility(View.VISIBLE);
            addUpLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Delete buttons store "0" and add buttons store "1", then initView re-reads storage rather
     * than toggling views directly. Example: tapping add_emotion_tu stores "1" under emotion_tu,
     * so the next initView shows deTuLayout and hides addTuLayout.
     */
    @OnClick({R.id.back, R.id.de_emotion_tu, R.id.de_emotion_newtu, R.id.de_emotion_up, R.id.add_emotion_tu, R.id.add_emotion_newtu, R.id.add_emotion_up})
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.veltera.im.R.id.back) {
            onBackPressed();
        } else if (id == com.veltera.im.R.id.de_emotion_tu) {
            SharedPreferencesUtils.setEmotionSP("emotion_tu", master, "0");
            initView();
        } else if (id == com.veltera.im.R.id.de_emotion_newtu) {
            SharedPreferencesUtils.setEmotionSP("emotion_newtu", master, "0");
            initView();
        } else if (id == com.veltera.im.R.id.de_emotion_up) {
            SharedPreferencesUtils.setEmotionSP("emotion_up", master, "0");
            initView();
        } else if (id == com.veltera.im.R.id.add_emotion_tu) {
            SharedPreferencesUtils.setEmotionSP("emotion_tu", master, "1");
            initView();
        } else if (id == com.veltera.im.R.id.add_emotion_newtu) {
            SharedPreferencesUtils.setEmotionSP("emotion_newtu", master, "1");
            initView();
        } else if (id == com.veltera.im.R.id.add_emotion_up) {
            SharedPreferencesUtils.setEmotionSP("emotion_up", master, "1");
            initView();
        }
    }
}
