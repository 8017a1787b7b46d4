package com.veltera.im.main;

import android.app.TabActivity;

/**
 * The main screen: the tab host of the app's four tab activities.
 */
public class XxcMainActivity extends TabActivity {
}
