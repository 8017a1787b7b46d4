/*
 * Attaches an UpdateInfoActivity to its title bar and edit form. The back view and menu text get
 * debounced click listeners that call the activity's onClick. The content, text and title views
 * are only looked up and stored. unbind nulls all five fields and detaches both listeners.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class UpdateInfoActivity_ViewBinding implements Unbinder {
  private UpdateInfoActivity target;

  private View view_menu;

  private View view_back;

  @UiThread
  public UpdateInfoActivity_ViewBinding(UpdateInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateInfoActivity_ViewBinding(final UpdateInfoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    // back is kept as a plain View, so no cast check runs for it, unlike menu below.
    target.back = view;
    view_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", EditText.class);
    view = Utils.findRequiredView(source, R.id.menu, "field 'menu' and method 'onClick'");
    // The menu id must resolve to a TextView; castView throws otherwise.
    target.menu = Utils.castView(view, R.id.menu, "field 'menu'", TextView.class);
    view_menu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields, so a repeated unbind fails on the check above.
    this.target = null;

    target.back = null;
    target.content = null;
    target.menu = null;
    target.text = null;
    target.title = null;

    // Listeners are removed after the activity's fields are cleared; this works because the
    // binding still holds these views in its own fields.
    view_menu.setOnClickListener(null);
    view_menu = null;
    view_back.setOnClickListener(null);
    view_back = null;
  }
}
