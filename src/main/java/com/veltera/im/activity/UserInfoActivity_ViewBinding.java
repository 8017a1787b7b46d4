/*
 * Binds a UserInfoActivity's profile views. Back, the menu icon, the avatar, send-message and
 * add-friend get click listeners, and all of them call the activity's one onClick. The remaining
 * labels, the sex icon, the container and the popup area are only found and stored. The five
 * clickable views are also kept in this binding, so unbind can clear their listeners after nulling
 * all sixteen activity fields.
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

public class UserInfoActivity_ViewBinding implements Unbinder {
  private UserInfoActivity target;

  private View view_back;

  private View view_sendMsg;

  private View view_addFriend;

  private View view_ivmenu;

  private View view_avatar;

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    // Looks views up from the window's decor view; call it only after setContentView, or the first
    // required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = view;
    view_back = view;
    // Debounced: a click landing right after another debounced click is ignored, so a quick double
    // tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivmenu, "field 'ivmenu' and method 'onClick'");
    target.ivmenu = Utils.castView(view, R.id.ivmenu, "field 'ivmenu'", ImageView.class);
    view_ivmenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // container, like back and rlPopup, is stored as a plain View, so no type check is made for
    // it.
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onClick'");
    // avatar is both a field and a click source; castView throws if the view with this id is not
    // an ImageView.
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", ImageView.class);
    view_avatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.uid = Utils.findRequiredViewAsType(source, R.id.uid, "field 'uid'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sendMsg, "field 'sendMsg' and method 'onClick'");
    target.sendMsg = Utils.castView(view, R.id.sendMsg, "field 'sendMsg'", TextView.class);
    view_sendMsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.addFriend, "field 'addFriend' and method 'onClick'");
    target.addFriend = Utils.castView(view, R.id.addFriend, "field 'addFriend'", TextView.class);
    view_addFriend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
    target.rlPopup = Utils.findRequiredView(source, R.id.rlPopup, "field 'rlPopup'");
    target.sex = Utils.findRequiredViewAsType(source, R.id.sex, "field 'sex'", TextView.class);
    target.userSex = Utils.findRequiredViewAsType(source, R.id.userSex, "field 'userSex'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    // Every label lookup is required: a missing id throws IllegalStateException naming the field,
    // and no later lookups run.
    target.diamond = Utils.findRequiredViewAsType(source, R.id.diamond, "field 'diamond'", TextView.class);
    target.remark = Utils.findRequiredViewAsType(source, R.id.remark, "field 'remark'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a second unbind throws at the check above.
    this.target = null;

    target.back = null;
    target.ivmenu = null;
    target.container = null;
    target.avatar = null;
    target.username = null;
    target.uid = null;
    target.sendMsg = null;
    target.addFriend = null;
    target.info = null;
    target.rlPopup = null;
    target.sex = null;
    target.userSex = null;
    target.title = null;
    target.phone = null;
    target.diamond = null;
    target.remark = null;

    // Listeners are removed in field order rather than binding order; any order works, since each
    // view is cleared on its own.
    view_back.setOnClickListener(null);
    view_back = null;
    view_sendMsg.setOnClickListener(null);
    view_sendMsg = null;
    view_addFriend.setOnClickListener(null);
    view_addFriend = null;
    view_ivmenu.setOnClickListener(null);
    view_ivmenu = null;
    view_avatar.setOnClickListener(null);
    view_avatar = null;
  }
}
