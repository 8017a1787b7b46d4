/*
 * Binds a GroupManagerActivity to its layout: it stores the title, back and checkJoin views in the
 * activity's fields and forwards back clicks to the activity's onClick. checkJoin, a SwitchButton,
 * gets no listener here. unbind clears the fields and the back listener, and it throws if called
 * again.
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
import com.veltera.im.view.SwitchButton;

public class GroupManagerActivity_ViewBinding implements Unbinder {
  private GroupManagerActivity target;

  private View view_back;

  @UiThread
  public GroupManagerActivity_ViewBinding(GroupManagerActivity target) {
    // Views are looked up from the decor view, so call this after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupManagerActivity_ViewBinding(final GroupManagerActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = view;
    view_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // findRequiredViewAsType throws if the checkJoin view is missing or is not a SwitchButton.
    target.checkJoin = Utils.findRequiredViewAsType(source, R.id.checkJoin, "field 'checkJoin'", SwitchButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.back = null;
    target.checkJoin = null;

    view_back.setOnClickListener(null);
    view_back = null;
  }
}
