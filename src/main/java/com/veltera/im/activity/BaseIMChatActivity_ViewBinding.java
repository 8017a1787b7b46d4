/*
 * Binds BaseIMChatActivity's imageGallery field to the view with that id, searching the window's
 * decor view by default. unbind clears the field and drops the target.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class BaseIMChatActivity_ViewBinding implements Unbinder {
  private BaseIMChatActivity target;

  @UiThread
  public BaseIMChatActivity_ViewBinding(BaseIMChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseIMChatActivity_ViewBinding(BaseIMChatActivity target, View source) {
    this.target = target;

    target.imageGallery = Utils.findRequiredView(source, R.id.imageGallery, "field 'imageGallery'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseIMChatActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageGallery = null;
  }
}
