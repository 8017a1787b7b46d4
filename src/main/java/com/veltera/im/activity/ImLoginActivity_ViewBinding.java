/*
 * Finds the view with id title under the given root, requires it to be a TextView, and stores it
 * in ImLoginActivity.title; unbind nulls that field.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class ImLoginActivity_ViewBinding implements Unbinder {
  private ImLoginActivity target;

  @UiThread
  public ImLoginActivity_ViewBinding(ImLoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImLoginActivity_ViewBinding(ImLoginActivity target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImLoginActivity target = this.target;
    // Because the first unbind nulls target, a second call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
