/*
 * Binds a ThirdLoginBindPhoneActivity to its phone and auth-code inputs and to the tv_sendAuthCode
 * and tv_bind_phone texts. Clicks on both texts go to the activity's onClick. unbind nulls the
 * four fields and removes both listeners.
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

public class ThirdLoginBindPhoneActivity_ViewBinding implements Unbinder {
  private ThirdLoginBindPhoneActivity target;

  /**
   * Only the two clickable views are kept here; the inputs get no listener and so need no tracking
   * for unbind.
   */
  private View view_tv_sendAuthCode;

  private View view_tv_bind_phone;

  @UiThread
  public ThirdLoginBindPhoneActivity_ViewBinding(ThirdLoginBindPhoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ThirdLoginBindPhoneActivity_ViewBinding(final ThirdLoginBindPhoneActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when no view has this id, so a layout
    // without the field fails at bind time rather than later.
    target.etAuthcode = Utils.findRequiredViewAsType(source, R.id.etAuthcode, "field 'etAuthcode'", EditText.class);
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_sendAuthCode, "field 'tvSendAuthCode' and method 'onClick'");
    target.tvSendAuthCode = Utils.castView(view, R.id.tv_sendAuthCode, "field 'tvSendAuthCode'", TextView.class);
    view_tv_sendAuthCode = view;
    // Both clickable texts share target.onClick, which receives the tapped view p0 to decide what
    // to run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bind_phone, "field 'tv_bind_phone' and method 'onClick'");
    target.tv_bind_phone = Utils.castView(view, R.id.tv_bind_phone, "field 'tv_bind_phone'", TextView.class);
    view_tv_bind_phone = view;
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
    ThirdLoginBindPhoneActivity target = this.target;
    // Throws on a second call, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAuthcode = null;
    target.et_phone = null;
    target.tvSendAuthCode = null;
    target.tv_bind_phone = null;

    view_tv_sendAuthCode.setOnClickListener(null);
    view_tv_sendAuthCode = null;
    view_tv_bind_phone.setOnClickListener(null);
    view_tv_bind_phone = null;
  }
}
