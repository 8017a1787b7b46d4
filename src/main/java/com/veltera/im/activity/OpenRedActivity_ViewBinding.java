/*
 * Binds an OpenRedActivity to eleven views of its layout. Only the back button gets a click
 * listener, which forwards to the activity's onClick, so the other ten are plain references the
 * activity reads or updates. unbind nulls all eleven fields, then detaches that one listener, and
 * throws if called a second time.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class OpenRedActivity_ViewBinding implements Unbinder {
  private OpenRedActivity target;

  private View view_back;

  @UiThread
  public OpenRedActivity_ViewBinding(OpenRedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OpenRedActivity_ViewBinding(final OpenRedActivity target, View source) {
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
    // findRequiredViewAsType both locates and casts, so a layout element of the wrong class, such
    // as a sendIcon that is not an ImageView, fails at bind time rather than at first use.
    target.sendIcon = Utils.findRequiredViewAsType(source, R.id.sendIcon, "field 'sendIcon'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.red_money = Utils.findRequiredViewAsType(source, R.id.red_money, "field 'red_money'", TextView.class);
    // openrl, status_bar and infoll are kept as plain View with no cast, so any element type is
    // accepted for them.
    target.openrl = Utils.findRequiredView(source, R.id.openrl, "field 'openrl'");
    target.status_bar = Utils.findRequiredView(source, R.id.status_bar, "field 'status_bar'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.tishi = Utils.findRequiredViewAsType(source, R.id.tishi, "field 'tishi'", TextView.class);
    target.user_money = Utils.findRequiredViewAsType(source, R.id.user_money, "field 'user_money'", TextView.class);
    target.infoll = Utils.findRequiredView(source, R.id.infoll, "field 'infoll'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenRedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.sendIcon = null;
    target.userName = null;
    target.red_money = null;
    target.openrl = null;
    target.status_bar = null;
    target.recyclerView = null;
    target.tishi = null;
    target.user_money = null;
    target.infoll = null;

    // view_back is the only view this binding listened to, so it is the only listener to remove.
    view_back.setOnClickListener(null);
    view_back = null;
  }
}
