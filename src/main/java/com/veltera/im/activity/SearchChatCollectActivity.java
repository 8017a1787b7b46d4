/*
 * Shows a bare title bar captioned 搜索 whose back button returns to the previous screen; nothing
 * else is laid out or wired.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltera.im.R;

/**
 * 搜索: opened from ImNoticeActivity's search icon with no extras; shows its title bar.
 */
public class SearchChatCollectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_title_bar);
        addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("搜索");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
