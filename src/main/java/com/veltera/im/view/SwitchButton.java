package com.veltera.im.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关: drawn from its state; a tap does not toggle it, the caller sets the state.
 */
public class SwitchButton extends View {

    private boolean open;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        closeSwitch();
    }

    public void openSwitch() {
        open = true;
        setBackgroundColor(Color.parseColor("#2E9B5F"));
    }

    public void closeSwitch() {
        open = false;
        setBackgroundColor(Color.LTGRAY);
    }

    public boolean isSwitchOpen() {
        return open;
    }
}
