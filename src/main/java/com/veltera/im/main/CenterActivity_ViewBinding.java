/*
 * Butter Knife binding for CenterActivity: the constructor looks up each view by id, stores it in
 * the activity's field and sends clicks on nine views to target.onClick, while unbind clears the
 * fields and those listeners. The view_ fields hold each clickable view apart from the activity's
 * fields, so the listeners can still be removed after the fields are nulled.
 */
package com.veltera.im.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class CenterActivity_ViewBinding implements Unbinder {
  private CenterActivity target;

  /**
   * One reference per view given a click listener; my_vip has only this one, since the activity
   * has no field for it.
   */
  private View view_feedback;

  private View view_iv_setting;

  private View view_custom_service;

  private View view_avatar;

  private View view_my_wallet;

  private View view_identification;

  private View view_invite_friends;

  private View view_print;

  private View view_my_vip;

  /**
   * Binds against the window's decor view, so it must run after setContentView has inflated the
   * layout.
   */
  @UiThread
  public CenterActivity_ViewBinding(CenterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CenterActivity_ViewBinding(final CenterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; castView then checks the type the field needs,
    // naming the field in its error.
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'iv_setting' and method 'onClick'");
    target.iv_setting = Utils.castView(view, R.id.iv_setting, "field 'iv_setting'", ImageView.class);
    view_iv_setting = view;
    // Every listener forwards to the one onClick, which tells the views apart by the view passed
    // in; the debouncing base drops further clicks until the current one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onClick'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", ImageView.class);
    view_avatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Text fields are looked up and type-checked in one step and get no listener.
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.identity = Utils.findRequiredViewAsType(source, R.id.identity, "field 'identity'", TextView.class);
    target.userVip = Utils.findRequiredViewAsType(source, R.id.userVip, "field 'userVip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.my_wallet, "field 'myWallet' and method 'onClick'");
    target.myWallet = view;
    view_my_wallet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.identification, "field 'identification' and method 'onClick'");
    target.identification = view;
    view_identification = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "field 'feedback' and method 'onClick'");
    target.feedback = view;
    view_feedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.custom_service, "field 'custom_service' and method 'onClick'");
    target.custom_service = Utils.castView(view, R.id.custom_service, "field 'custom_service'", TextView.class);
    view_custom_service = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_friends, "field 'invite_friends' and method 'onClick'");
    target.invite_friends = view;
    view_invite_friends = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.print, "field 'print' and method 'onClick'");
    target.print = view;
    view_print = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // rlPopup is bound as a plain View with no listener.
    target.rlPopup = Utils.findRequiredView(source, R.id.rlPopup, "field 'rlPopup'");
    // The description names only the method because this view is bound for its click alone.
    view = Utils.findRequiredView(source, R.id.my_vip, "method 'onClick'");
    view_my_vip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CenterActivity target = this.target;
    // A second unbind fails here, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Field clearing covers the twelve fields set in the constructor; the listener removal below
    // covers the nine clickable views in its own order.
    target.iv_setting = null;
    target.avatar = null;
    target.username = null;
    target.identity = null;
    target.userVip = null;
    target.myWallet = null;
    target.identification = null;
    target.feedback = null;
    target.custom_service = null;
    target.invite_friends = null;
    target.print = null;
    target.rlPopup = null;

    // Removing the listeners drops the references to the activity that the views held through the
    // anonymous classes.
    view_feedback.setOnClickListener(null);
    view_feedback = null;
    view_iv_setting.setOnClickListener(null);
    view_iv_setting = null;
    view_custom_service.setOnClickListener(null);
    view_custom_service = null;
    view_avatar.setOnClickListener(null);
    view_avatar = null;
    view_my_wallet.setOnClickListener(null);
    view_my_wallet = null;
    view_identification.setOnClickListener(null);
    view_identification = null;
    view_invite_friends.setOnClickListener(null);
    view_invite_friends = null;
    view_print.setOnClickListener(null);
    view_print = null;
    view_my_vip.setOnClickListener(null);
    view_my_vip = null;
  }
}
