/*
 * Connects a UserLoginActivity to its login screen. This covers phone, password and auth-code
 * inputs, the hint and show-password views, three containers and ten clickable views. Every click
 * goes through a debounced listener into the activity's single onClick, which must dispatch on the
 * view it receives. unbind nulls the sixteen activity fields and detaches all ten listeners.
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

public class UserLoginActivity_ViewBinding implements Unbinder {
  private UserLoginActivity target;

  /**
   * Ten click sources are held here. The login_weixin and login_qq views exist only here, because
   * the activity has no field for them.
   */
  private View view_tv_loginOrRegister;

  private View view_tv_login;

  private View view_tv_login_authCode;

  private View view_tv_authLogin;

  private View view_iv_delete;

  private View view_iv_delete_password;

  private View view_tv_resetPassword;

  private View view_tv_sendAuthCode;

  private View view_login_weixin;

  private View view_login_qq;

  @UiThread
  public UserLoginActivity_ViewBinding(UserLoginActivity target) {
    // Searches from the decor view, so it has to run after setContentView; otherwise the first
    // required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserLoginActivity_ViewBinding(final UserLoginActivity target, View source) {
    this.target = target;

    View view;
    // The description string appears only in the exception message, thrown when the id is missing
    // or, in castView, when the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.tv_loginOrRegister, "field 'tvLoginOrRegister' and method 'onClick'");
    target.tvLoginOrRegister = Utils.castView(view, R.id.tv_loginOrRegister, "field 'tvLoginOrRegister'", TextView.class);
    view_tv_loginOrRegister = view;
    // All ten listeners forward the clicked view, so the activity tells the sources apart by id.
    // The debounce drops a second click that arrives right after another.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Containers are stored as plain View, so any layout type with these ids is accepted.
    target.loginPasswordContainer = Utils.findRequiredView(source, R.id.loginPassword_container, "field 'loginPasswordContainer'");
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onClick'");
    target.tvLogin = Utils.castView(view, R.id.tv_login, "field 'tvLogin'", TextView.class);
    view_tv_login = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_authCode, "field 'tvLoginAuthCode' and method 'onClick'");
    target.tvLoginAuthCode = Utils.castView(view, R.id.tv_login_authCode, "field 'tvLoginAuthCode'", TextView.class);
    // tvLoginAuthCode and tvAuthLogin are separate click sources with separate ids, but both land
    // in the same onClick.
    view_tv_login_authCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.loginAuthCodeContainer = Utils.findRequiredView(source, R.id.loginAuthCode_container, "field 'loginAuthCodeContainer'");
    view = Utils.findRequiredView(source, R.id.tv_authLogin, "field 'tvAuthLogin' and method 'onClick'");
    target.tvAuthLogin = Utils.castView(view, R.id.tv_authLogin, "field 'tvAuthLogin'", TextView.class);
    view_tv_authLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onClick'");
    target.ivDelete = Utils.castView(view, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
    view_iv_delete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete_password, "field 'ivDeletePassword' and method 'onClick'");
    target.ivDeletePassword = Utils.castView(view, R.id.iv_delete_password, "field 'ivDeletePassword'", ImageView.class);
    view_iv_delete_password = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The inputs and the hint are looked up without listeners. As with every required lookup, a
    // missing id aborts binding with an exception.
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    target.etAuthcode = Utils.findRequiredViewAsType(source, R.id.etAuthcode, "field 'etAuthcode'", EditText.class);
    // ivShowPassword gets no listener here, so taps on it are not routed to onClick by this
    // binding.
    target.ivShowPassword = Utils.findRequiredViewAsType(source, R.id.iv_show_password, "field 'ivShowPassword'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_resetPassword, "field 'tvResetPassword' and method 'onClick'");
    target.tvResetPassword = Utils.castView(view, R.id.tv_resetPassword, "field 'tvResetPassword'", TextView.class);
    view_tv_resetPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sendAuthCode, "field 'tvSendAuthCode' and method 'onClick'");
    target.tvSendAuthCode = Utils.castView(view, R.id.tv_sendAuthCode, "field 'tvSendAuthCode'", TextView.class);
    view_tv_sendAuthCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.loginContainer = Utils.findRequiredView(source, R.id.login_container, "field 'loginContainer'");
    // login_weixin and login_qq are looked up for their click only. No activity field receives
    // them, so unbind just clears their listeners.
    view = Utils.findRequiredView(source, R.id.login_weixin, "method 'onClick'");
    view_login_weixin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_qq, "method 'onClick'");
    view_login_qq = view;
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
    UserLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the check above instead of touching
    // the activity twice.
    this.target = null;

    target.tvLoginOrRegister = null;
    target.loginPasswordContainer = null;
    target.tvLogin = null;
    target.tvLoginAuthCode = null;
    target.loginAuthCodeContainer = null;
    target.tvAuthLogin = null;
    target.ivDelete = null;
    target.ivDeletePassword = null;
    target.etPhone = null;
    target.etPassword = null;
    target.tvHint = null;
    target.etAuthcode = null;
    target.ivShowPassword = null;
    target.tvResetPassword = null;
    target.tvSendAuthCode = null;
    target.loginContainer = null;

    // The binding's view fields are used here because the activity's references were already
    // nulled. For the two buttons without an activity field, these are the only references.
    view_tv_loginOrRegister.setOnClickListener(null);
    view_tv_loginOrRegister = null;
    view_tv_login.setOnClickListener(null);
    view_tv_login = null;
    view_tv_login_authCode.setOnClickListener(null);
    view_tv_login_authCode = null;
    view_tv_authLogin.setOnClickListener(null);
    view_tv_authLogin = null;
    view_iv_delete.setOnClickListener(null);
    view_iv_delete = null;
    view_iv_delete_password.setOnClickListener(null);
    view_iv_delete_password = null;
    view_tv_resetPassword.setOnClickListener(null);
    view_tv_resetPassword = null;
    view_tv_sendAuthCode.setOnClickListener(null);
    view_tv_sendAuthCode = null;
    view_login_weixin.setOnClickListener(null);
    view_login_weixin = null;
    view_login_qq.setOnClickListener(null);
    // After this line every field of the binding is null, so the binding cannot be reused.
    view_login_qq = null;
  }
}
