/*
 * Binds ApplyFriendActivity's title, back and menu views from its layout and routes clicks on back
 * and menu to the activity's onClick; unbind undoes all of it and may be called once.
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

public class ApplyFriendActivity_ViewBinding implements Unbinder {
  private ApplyFriendActivity target;

  private View view_back;

  private View view_menu;

  @UiThread
  public ApplyFriendActivity_ViewBinding(ApplyFriendActivity target) {
    // Without an explicit root, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ApplyFriendActivity_ViewBinding(final ApplyFriendActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Fails with the given description when the layout lacks the id.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = view;
    view_back = view;
    // The debouncing listener drops a click that follows another too quickly, so a double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu, "field 'menu' and method 'onClick'");
    target.menu = Utils.castView(view, R.id.menu, "field 'menu'", TextView.class);
    view_menu = view;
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
    ApplyFriendActivity target = this.target;
    // A second unbind throws, since target is cleared first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.back = null;
    target.menu = null;

    // Removing the listeners ends their hold on the activity.
    view_back.setOnClickListener(null);
    view_back = null;
    view_menu.setOnClickListener(null);
    view_menu = null;
  }
}
