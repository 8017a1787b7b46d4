/*
 * Attaches a LocationActivity to views in its layout: the constructor finds the back button, the
 * title TextView and the add_emotion_up view, stores them in the activity's fields and sends
 * clicks on back and add_emotion_up to the activity's one onClick. unbind reverses this and can
 * run only once.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class LocationActivity_ViewBinding implements Unbinder {
  private LocationActivity target;

  private View view_back;

  private View view_add_emotion_up;

  /**
   * Looks views up under the window's decor view, so the activity's content view must already be
   * set or each required lookup throws.
   */
  @UiThread
  public LocationActivity_ViewBinding(LocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocationActivity_ViewBinding(final LocationActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = view;
    view_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The add_emotion_up view is kept twice: cast to TextView as the activity's menu, and uncast
    // here so unbind can drop its listener.
    view = Utils.findRequiredView(source, R.id.add_emotion_up, "field 'menu' and method 'onClick'");
    target.menu = Utils.castView(view, R.id.add_emotion_up, "field 'menu'", TextView.class);
    view_add_emotion_up = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationActivity target = this.target;
    // A repeated unbind throws here, before any view is touched again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.menu = null;

    view_back.setOnClickListener(null);
    view_back = null;
    view_add_emotion_up.setOnClickListener(null);
    view_add_emotion_up = null;
  }
}
