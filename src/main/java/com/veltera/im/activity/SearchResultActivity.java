package com.veltera.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltera.im.R;

/**
 * 添加朋友: opened from ApplyFriendActivity's menu with no extras; shows its title bar.
 */
public class SearchResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_title_bar);
        addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("添加朋友");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
