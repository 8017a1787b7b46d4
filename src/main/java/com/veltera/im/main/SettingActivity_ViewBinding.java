/*
 * Butter Knife binding for SettingActivity: it stores two views in the activity's fields and sends
 * clicks on seven views to target.onClick. Each clicked view is kept in a view_ field so unbind
 * can remove its listener.
 */
package com.veltera.im.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View view_update_login_password;

  private View view_logout;

  private View view_back;

  private View view_clear_cache;

  private View view_setting_pay_password;

  private View view_update_pay_password;

  private View view_switch_account;

  /**
   * Binds against the decor view of the activity's window, so the layout must already be set.
   */
  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // clear_cache and back are both fields and click targets; findRequiredView throws if either id
    // is missing.
    view = Utils.findRequiredView(source, R.id.clear_cache, "field 'clear_cache' and method 'onClick'");
    target.clear_cache = view;
    view_clear_cache = view;
    // Each listener forwards to the single onClick, which must tell the views apart by the view it
    // receives; the debouncing base drops further clicks until the current one is handled.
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
    // The five views from here on are bound only for clicks, so the activity has no fields for
    // them and only the view_ fields keep them.
    view = Utils.findRequiredView(source, R.id.update_login_password, "method 'onClick'");
    view_update_login_password = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "method 'onClick'");
    view_logout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_pay_password, "method 'onClick'");
    view_setting_pay_password = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.update_pay_password, "method 'onClick'");
    view_update_pay_password = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_account, "method 'onClick'");
    view_switch_account = view;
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
    SettingActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the two fields set in the constructor are nulled; the click-only views were never
    // stored in the activity.
    target.clear_cache = null;
    target.back = null;

    // All seven listeners are removed so the views stop referencing the activity through them.
    view_update_login_password.setOnClickListener(null);
    view_update_login_password = null;
    view_logout.setOnClickListener(null);
    view_logout = null;
    view_back.setOnClickListener(null);
    view_back = null;
    view_clear_cache.setOnClickListener(null);
    view_clear_cache = null;
    view_setting_pay_password.setOnClickListener(null);
    view_setting_pay_password = null;
    view_update_pay_password.setOnClickListener(null);
    view_update_pay_password = null;
    view_switch_account.setOnClickListener(null);
    view_switch_account = null;
  }
}
