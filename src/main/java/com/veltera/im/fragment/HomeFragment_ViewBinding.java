/*
 * Butter Knife binding for HomeFragment: it fills four view fields and routes clicks on rlcity and
 * emptyView to target.onClick, then undoes both in unbind.
 */
package com.veltera.im.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * The clickable views are kept here so unbind can remove their listeners even after the
   * fragment's own fields are nulled.
   */
  private View view_rlcity;

  private View view_emptyView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rlcity, "field 'rlcity' and method 'onClick'");
    target.rlcity = view;
    view_rlcity = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled, then
    // calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvCity = Utils.findRequiredViewAsType(source, R.id.tvCity, "field 'tvCity'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.emptyView, "field 'emptyView' and method 'onClick'");
    target.emptyView = view;
    view_emptyView = view;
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
    HomeFragment target = this.target;
    // Only one unbind is allowed; target is cleared before anything else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlcity = null;
    target.tvCity = null;
    target.scrollView = null;
    target.emptyView = null;

    // Removing the listeners stops the views from referencing the fragment through the anonymous
    // listeners.
    view_rlcity.setOnClickListener(null);
    view_rlcity = null;
    view_emptyView.setOnClickListener(null);
    view_emptyView = null;
  }
}
