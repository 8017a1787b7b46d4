/*
 * Shows and hides a menu view with a single 200 ms property animation that fades, scales and
 * slides it together. startMenuMainView makes the view visible and sets its width to half the
 * screen. It then animates the view into place from the screen's right edge and from half its
 * height above. removeMenuMainView runs the same values in reverse and sets the view GONE once the
 * animation ends.
 */
package com.veltera.im.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Log;
import android.view.View;

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.im.ImApplication;

/**
 * @des 属性动画管理类
 */

public class PropertyAnimatorManager {
    private static final String TAG = "PropertyAnimatorManager";

    /**
     *
     * @param view 需要设置动画的菜单主体view（其大小会跟随动画变化）
     */
    public static void startMenuMainView(View view) {
        // Visibility is set first, so a view that removeMenuMainView left GONE can animate in
        // again.
        view.setVisibility(View.VISIBLE);
        //获取屏幕总宽高
        final int mWidth = CommonUtil.getScreenWidth(ImApplication.getInstance());
        final int mHeight = CommonUtil.getScreenHeight(ImApplication.getInstance());

        //设置菜单宽度为屏幕的一半
        view.getLayoutParams().width = mWidth / 2;

        //view移动效果，从屏幕右上方移动到原位置
        final float x = CommonUtil.getScreenWidth(ImApplication.getInstance());
        // The division is done on integers before widening, so a view 301 px high gives 150.0; a
        // view not yet laid out has height 0 and slides only horizontally.
        final float y = view.getHeight() / 2;
        Log.d(TAG, "startMenuMainView: mWidth " + mWidth);
        Log.d(TAG, "startMenuMainView: mHeight " + mHeight);
        Log.d(TAG, "startMenuMainView: x " + x);
        Log.d(TAG, "startMenuMainView: y " + y);

        //动画集，包含透明度，平移，缩放3种动画效果
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder tlY = PropertyValuesHolder.ofFloat("translationY", -y, 0f);
        PropertyValuesHolder tlX = PropertyValuesHolder.ofFloat("translationX", x, 0f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);

        // All five holders run on one animator, so the fade, slide and scale share the same
        // duration and timing.
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, alpha, tlX, tlY, scaleX, scaleY);
        objectAnimator.setDuration(200).start();
        objectAnimator.start();

        //动画执行完成时结束的监听
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
    }

    public static void removeMenuMainView(View view) {
        final int mWidth = CommonUtil.getScreenWidth(ImApplication.getInstance());
        final int mHeight = CommonUtil.getScreenHeight(ImApplication.getInstance());

        final float x = CommonUtil.getScreenWidth(ImApplication.getInstance());
        final float y = view.getHeight() / 2;
        Log.d(TAG, "startMenuMainView: mWidth " + mWidth);
        Log.d(TAG, "startMenuMainView: mHeight " + mHeight);
        Log.d(TAG, "startMenuMainView: x " + x);
        Log.d(TAG, "startMenuMainView: y " + y);

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        PropertyValuesHolder tlY = PropertyValuesHolder.ofFloat("translationY", 0f, -y);
        PropertyValuesHolder tlX = PropertyValuesHolder.ofFloat("translationX", 0f, x);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, alpha, tlX, tlY, scaleX, scaleY);
        objectAnimator.setDuration(200).start();
        objectAnimator.start();

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding at the end takes the shrunk, transparent view out of layout; its alpha,
                // scale and translation keep their end values until startMenuMainView animates
                // them back.
                view.setVisibility(View.GONE);
            }
        });
    }
}
