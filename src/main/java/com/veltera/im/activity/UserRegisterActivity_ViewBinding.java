/*
 * Binds a UserRegisterActivity to its hint text, auth-code and password inputs, password icons and
 * container. It also binds the tv_sendAuthCode, tv_next and tv_register texts as click sources.
 * Those three clicks reach the activity's onClick through debounced listeners. unbind nulls the
 * nine activity fields and removes the three listeners.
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

public class UserRegisterActivity_ViewBinding implements Unbinder {
  private UserRegisterActivity target;

  private View view_tv_sendAuthCode;

  private View view_tv_next;

  private View view_tv_register;

  @UiThread
  public UserRegisterActivity_ViewBinding(UserRegisterActivity target) {
    // Looks views up from the decor view, so the layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserRegisterActivity_ViewBinding(final UserRegisterActivity target, View source) {
    this.target = target;

    View view;
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    target.etAuthcode = Utils.findRequiredViewAsType(source, R.id.etAuthcode, "field 'etAuthcode'", EditText.class);
    // ivDeletePassword and ivShowPassword are bound without listeners, so taps on them do not
    // reach onClick through this binding.
    target.ivDeletePassword = Utils.findRequiredViewAsType(source, R.id.iv_delete_password, "field 'ivDeletePassword'", ImageView.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.ivShowPassword = Utils.findRequiredViewAsType(source, R.id.iv_show_password, "field 'ivShowPassword'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_sendAuthCode, "field 'tvSendAuthCode' and method 'onClick'");
    // castView throws if tv_sendAuthCode is not a TextView, and the field name in the string
    // appears in that message.
    target.tvSendAuthCode = Utils.castView(view, R.id.tv_sendAuthCode, "field 'tvSendAuthCode'", TextView.class);
    view_tv_sendAuthCode = view;
    // Debounced: a click right after another debounced click is dropped, so a double tap calls
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Stored as a plain View, so the container's layout type is not checked.
    target.registerPasswordContainer = Utils.findRequiredView(source, R.id.registerPassword_container, "field 'registerPasswordContainer'");
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onClick'");
    target.tvNext = Utils.castView(view, R.id.tv_next, "field 'tvNext'", TextView.class);
    view_tv_next = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register, "field 'tvRegister' and method 'onClick'");
    target.tvRegister = Utils.castView(view, R.id.tv_register, "field 'tvRegister'", TextView.class);
    view_tv_register = view;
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
    UserRegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // With target nulled first, a second unbind throws at the check above.
    this.target = null;

    target.tvHint = null;
    target.etAuthcode = null;
    target.ivDeletePassword = null;
    target.etPassword = null;
    target.ivShowPassword = null;
    target.tvSendAuthCode = null;
    target.registerPasswordContainer = null;
    target.tvNext = null;
    target.tvRegister = null;

    // The binding's own view fields are still usable here, because only the activity's fields were
    // nulled above.
    view_tv_sendAuthCode.setOnClickListener(null);
    view_tv_sendAuthCode = null;
    view_tv_next.setOnClickListener(null);
    view_tv_next = null;
    view_tv_register.setOnClickListener(null);
    view_tv_register = null;
  }
}
