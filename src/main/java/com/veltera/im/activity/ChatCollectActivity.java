package com.veltera.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltera.im.R;

/**
 * 我的收藏: opened from CenterFragment's row with no extras, so it shows only its title.
 */
public class ChatCollectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_title_bar);
        ((TextView) findViewById(R.id.title)).setText("我的收藏");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
