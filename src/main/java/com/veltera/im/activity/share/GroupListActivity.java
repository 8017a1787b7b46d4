package com.veltera.im.activity.share;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltera.im.R;
import com.veltera.im.activity.BaseActivity;
import com.veltera.im.fragment.GroupListFragment;

/**
 * 群聊列表 (Bundle type "type_chat_group"): the groups I created, then the groups I joined, each a
 * GroupListFragment.
 */
public class GroupListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("群聊");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.createList, fragment(1))
                    .add(R.id.joinList, fragment(0))
                    .commit();
        }
    }

    /**
     * type 1: chat/getChatGroupList (my groups), type 0: chat/myJoinChatGroup.
     */
    private GroupListFragment fragment(int type) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", getUserInfo().getId());
        bundle.putString("token", getUserInfo().getToken());
        bundle.putInt("type", type);
        GroupListFragment fragment = new GroupListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
