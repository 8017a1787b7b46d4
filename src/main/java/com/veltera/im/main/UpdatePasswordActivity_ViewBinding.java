/*
 * Binds UpdatePasswordActivity to its views and its click handler. The constructor looks up the
 * two password EditTexts and the delete view and stores them in the activity's fields. Clicks on
 * delete, cancel and save all go to the activity's one onClick, through debounced listeners.
 * unbind reverses this once: it clears the fields and detaches the listeners, and a second call
 * throws.
 */
package com.veltera.im.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class UpdatePasswordActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is set to null by unbind, which is how a second unbind is detected.
   */
  private UpdatePasswordActivity target;

  /**
   * Each view_ field keeps its view so unbind can remove the listener. Cancel and save have no
   * activity field, so these fields are the only references to them.
   */
  private View view_delete;

  private View view_cancel_updata_password;

  private View view_save_updata_password;

  @UiThread
  public UpdatePasswordActivity_ViewBinding(UpdatePasswordActivity target) {
    // The lookups search the window's decor view, so the activity's content view must be set
    // before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdatePasswordActivity_ViewBinding(final UpdatePasswordActivity target, View source) {
    this.target = target;

    View view;
    target.mNewPasswordEditText = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'mNewPasswordEditText'", EditText.class);
    target.mComfirmPasswordEditText = Utils.findRequiredViewAsType(source, R.id.et_comfirm_password, "field 'mComfirmPasswordEditText'", EditText.class);
    // A required lookup throws when the layout has no view with this id; the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.delete, "field 'delete' and method 'onClick'");
    target.delete = view;
    view_delete = view;
    // The debouncing listener ignores clicks that arrive before the re-enable posted after the
    // last click has run. A quick double tap then reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_updata_password, "method 'onClick'");
    view_cancel_updata_password = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_updata_password, "method 'onClick'");
    view_save_updata_password = view;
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
    UpdatePasswordActivity target = this.target;
    // The null check plus clearing target makes unbind usable only once. A second call fails fast
    // instead of touching views that are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNewPasswordEditText = null;
    target.mComfirmPasswordEditText = null;
    target.delete = null;

    // Removing the listeners drops the anonymous classes' references to the activity, so the views
    // no longer reach it after unbind.
    view_delete.setOnClickListener(null);
    view_delete = null;
    view_cancel_updata_password.setOnClickListener(null);
    view_cancel_updata_password = null;
    view_save_updata_password.setOnClickListener(null);
    view_save_updata_password = null;
  }
}
