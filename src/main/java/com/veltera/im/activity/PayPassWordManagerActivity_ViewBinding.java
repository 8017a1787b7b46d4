/*
 * Binds the activity's view fields by id and clears them later. The constructor looks up each id
 * in a root view, which the one-argument form takes as the window's decor view, and stores it in
 * the matching field, failing when a required view is missing. unbind() nulls every field and can
 * run only once.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltera.im.R;
import com.veltera.im.view.PayPwdEditText;

public class PayPassWordManagerActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private PayPassWordManagerActivity target;

  @UiThread
  public PayPassWordManagerActivity_ViewBinding(PayPassWordManagerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayPassWordManagerActivity_ViewBinding(PayPassWordManagerActivity target,
      View source) {
    this.target = target;

    // Each id must exist in the view tree under source, and the view must have the named type.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.tv_hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tv_hint'", TextView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.et_paypwd, "field 'editText'", PayPwdEditText.class);
    target.update_pay_password = Utils.findRequiredView(source, R.id.update_pay_password, "field 'update_pay_password'");
    target.setting_pay_password = Utils.findRequiredView(source, R.id.setting_pay_password, "field 'setting_pay_password'");
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    target.tvSendAuthCode = Utils.findRequiredViewAsType(source, R.id.tv_sendAuthCode, "field 'tvSendAuthCode'", TextView.class);
    target.et_authcode = Utils.findRequiredViewAsType(source, R.id.et_authcode, "field 'et_authcode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayPassWordManagerActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the activity release these views.
    target.title = null;
    target.tv_hint = null;
    target.editText = null;
    target.update_pay_password = null;
    target.setting_pay_password = null;
    target.phone = null;
    target.tvSendAuthCode = null;
    target.et_authcode = null;
  }
}
