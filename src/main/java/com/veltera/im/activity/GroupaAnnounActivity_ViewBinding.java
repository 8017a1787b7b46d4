/*
 * Binds a GroupaAnnounActivity to its layout: it fills the activity's title, content editor,
 * et_view, conter, menu, user icon, user name and tv_announ fields, and forwards clicks on back
 * and menu to the activity's single onClick. The two clickable views are also kept here, so unbind
 * can detach their listeners after it has nulled the activity's fields. unbind throws when run a
 * second time.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class GroupaAnnounActivity_ViewBinding implements Unbinder {
  private GroupaAnnounActivity target;

  private View view_back;

  private View view_menu;

  @UiThread
  public GroupaAnnounActivity_ViewBinding(GroupaAnnounActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupaAnnounActivity_ViewBinding(final GroupaAnnounActivity target, View source) {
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
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", EditText.class);
    // et_view and conter are stored as plain views without a type check.
    target.et_view = Utils.findRequiredView(source, R.id.et_view, "field 'et_view'");
    target.conter = Utils.findRequiredView(source, R.id.conter, "field 'conter'");
    view = Utils.findRequiredView(source, R.id.menu, "field 'menu' and method 'onClick'");
    // menu must be a TextView or castView throws, and its listener is set only after the cast
    // passes.
    target.menu = Utils.castView(view, R.id.menu, "field 'menu'", TextView.class);
    view_menu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.userIcon = Utils.findRequiredViewAsType(source, R.id.userIcon, "field 'userIcon'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    // tv_announ is bound to the view with id announ, so the field name and the id name differ.
    target.tv_announ = Utils.findRequiredViewAsType(source, R.id.announ, "field 'tv_announ'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupaAnnounActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.back = null;
    target.content = null;
    target.et_view = null;
    target.conter = null;
    target.menu = null;
    target.userIcon = null;
    target.userName = null;
    target.tv_announ = null;

    // The listeners are removed through the saved views, since the activity's back and menu fields
    // were cleared just above.
    view_back.setOnClickListener(null);
    view_back = null;
    view_menu.setOnClickListener(null);
    view_menu = null;
  }
}
