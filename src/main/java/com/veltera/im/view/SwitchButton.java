package com.veltera.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.veltera.im.R;

/**
 * 开关: 按状态显示开/关, 点击时不自己切换, 由调用者的 OnClickListener 读取 isSwitchOpen() 后设置
 */
public class SwitchButton extends View {

    private boolean open;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        closeSwitch();
    }

    public void openSwitch() {
        open = true;
        setBackgroundResource(R.drawable.switch_button_open);
    }

    public void closeSwitch() {
        open = false;
        setBackgroundResource(R.drawable.switch_button_close);
    }

    public boolean isSwitchOpen() {
        return open;
    }
}
