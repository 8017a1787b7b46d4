/*
 * Fills ImNoticeActivity's emptyView, back, ivmenu, title and recyclerView fields from the layout
 * and sends clicks on back and ivmenu to the activity's onClick. Only those two clickable views
 * are kept in private fields, since only they have listeners to detach. unbind nulls all five
 * activity fields, then removes the two listeners, and throws if called again.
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

public class ImNoticeActivity_ViewBinding implements Unbinder {
  private ImNoticeActivity target;

  private View view_ivmenu;

  private View view_back;

  @UiThread
  public ImNoticeActivity_ViewBinding(ImNoticeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImNoticeActivity_ViewBinding(final ImNoticeActivity target, View source) {
    this.target = target;

    View view;
    // emptyView only has to exist; it is stored as a plain View with no cast, so any widget type
    // with this id is accepted.
    target.emptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = view;
    view_back = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap does not call onClick
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivmenu, "field 'ivmenu' and method 'onClick'");
    // ivmenu must be an ImageView, or castView throws.
    target.ivmenu = Utils.castView(view, R.id.ivmenu, "field 'ivmenu'", ImageView.class);
    view_ivmenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The view must be the support-library RecyclerView, or the type check throws.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImNoticeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyView = null;
    target.back = null;
    target.ivmenu = null;
    target.title = null;
    target.recyclerView = null;

    // Listeners are cleared after the fields are nulled; this works because the private copies
    // still hold the views.
    view_ivmenu.setOnClickListener(null);
    view_ivmenu = null;
    view_back.setOnClickListener(null);
    view_back = null;
  }
}
