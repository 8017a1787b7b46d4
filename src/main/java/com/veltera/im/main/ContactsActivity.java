/*
 * Shows the contacts page by inflating activity_contacts2, with no behaviour beyond BaseActivity's
 * own.
 */
package com.veltera.im.main;

import android.os.Bundle;

import com.veltera.im.R;
import com.veltera.im.activity.BaseActivity;

//通讯录页面
public class ContactsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_contacts2);


    }
}
