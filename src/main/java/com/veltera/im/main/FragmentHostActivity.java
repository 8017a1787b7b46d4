package com.veltera.im.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.veltera.im.activity.BaseActivity;

/**
 * Shows one fragment, named by the Intent extra "fragment" (HomeFragment, CenterFragment): the
 * fragments have no other host.
 */
public class FragmentHostActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, Fragment.instantiate(this, getIntent().getStringExtra("fragment")))
                    .commit();
        }
    }
}
