/*
 * Binds a FriendInfoActivity to its layout: the user icon and name, the deleteChat and back views,
 * three SwitchButton toggles, a container view and the title are stored in the activity's fields,
 * and clicks on deleteChat and back go to its onClick. The switches get no listener here. unbind
 * clears every field and removes the two click listeners.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;
import com.veltera.im.view.SwitchButton;

public class FriendInfoActivity_ViewBinding implements Unbinder {
  private FriendInfoActivity target;

  private View view_deleteChat;

  private View view_back;

  @UiThread
  public FriendInfoActivity_ViewBinding(FriendInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FriendInfoActivity_ViewBinding(final FriendInfoActivity target, View source) {
    this.target = target;

    View view;
    target.userIcon = Utils.findRequiredViewAsType(source, R.id.userIcon, "field 'userIcon'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    // deleteChat is kept as a plain View with no type check, so any view type in the layout works
    // for it.
    view = Utils.findRequiredView(source, R.id.deleteChat, "field 'deleteChat' and method 'onClick'");
    target.deleteChat = view;
    view_deleteChat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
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
    // The screen field is bound to the view with id jieping, so the field name and the id name
    // differ here.
    target.screen = Utils.findRequiredViewAsType(source, R.id.jieping, "field 'screen'", SwitchButton.class);
    target.destroy = Utils.findRequiredViewAsType(source, R.id.destroy, "field 'destroy'", SwitchButton.class);
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.shield = Utils.findRequiredViewAsType(source, R.id.shield, "field 'shield'", SwitchButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendInfoActivity target = this.target;
    // A second unbind throws, since target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userIcon = null;
    target.userName = null;
    target.deleteChat = null;
    target.back = null;
    target.screen = null;
    target.destroy = null;
    target.container = null;
    target.title = null;
    target.shield = null;

    view_deleteChat.setOnClickListener(null);
    view_deleteChat = null;
    view_back.setOnClickListener(null);
    view_back = null;
  }
}
