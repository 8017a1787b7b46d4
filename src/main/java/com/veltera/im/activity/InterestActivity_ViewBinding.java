/*
 * Binds InterestActivity's confirm, back and keyword_fl fields to layout views. Clicks on confirm
 * and back go to the activity's shared onClick. Only those two clickable views are also held here,
 * so unbind can remove their listeners after it has nulled the activity's fields. unbind throws if
 * the bindings were already cleared.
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
import com.veltera.im.custom.ZFlowLayout;

public class InterestActivity_ViewBinding implements Unbinder {
  private InterestActivity target;

  private View view_confirm;

  private View view_back;

  @UiThread
  public InterestActivity_ViewBinding(InterestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InterestActivity_ViewBinding(final InterestActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.confirm, "field 'confirm' and method 'onClick'");
    // confirm must be a TextView, or castView throws with the field description.
    target.confirm = Utils.castView(view, R.id.confirm, "field 'confirm'", TextView.class);
    view_confirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both clickable views call the same onClick; the activity tells them apart by the view
        // passed in.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = view;
    view_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // keyword_fl has no listener, so the binding keeps no reference to it; the view must be a
    // ZFlowLayout.
    target.keyword_fl = Utils.findRequiredViewAsType(source, R.id.keyword_fl, "field 'keyword_fl'", ZFlowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InterestActivity target = this.target;
    // target is null after the first unbind, so calling it twice fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.confirm = null;
    target.back = null;
    target.keyword_fl = null;

    // Detaching the listeners stops the views from holding listeners that still reference the
    // activity.
    view_confirm.setOnClickListener(null);
    view_confirm = null;
    view_back.setOnClickListener(null);
    view_back = null;
  }
}
