/*
 * Wires a SwitchAccountActivity to its layout. It looks up the back text, two avatar-and-id pairs,
 * two login labels and the delete-account text, and assigns them to the activity's fields. Clicks
 * on back, both avatars and delete-account all go to the single onClick method, which must tell
 * them apart by the view passed in. The four clickable views are also kept here, so unbind can
 * detach their listeners after it nulls the activity's fields.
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

public class SwitchAccountActivity_ViewBinding implements Unbinder {
  private SwitchAccountActivity target;

  /**
   * Clickable views are held in these fields, apart from the activity's, so unbind can still reach
   * them after the activity's references are nulled.
   */
  private View view_back;

  private View view_userIcon1;

  private View view_userIcon2;

  private View view_deleteAccount;

  @UiThread
  public SwitchAccountActivity_ViewBinding(SwitchAccountActivity target) {
    // Uses the decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SwitchAccountActivity_ViewBinding(final SwitchAccountActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    // castView throws if the view with this id is not a TextView, naming the field in the message.
    target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
    view_back = view;
    // DebouncingOnClickListener drops a click that arrives right after another debounced click, so
    // a double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.userIcon1, "field 'userIcon1' and method 'onClick'");
    target.userIcon1 = Utils.castView(view, R.id.userIcon1, "field 'userIcon1'", ImageView.class);
    view_userIcon1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.userId1 = Utils.findRequiredViewAsType(source, R.id.userId1, "field 'userId1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.userIcon2, "field 'userIcon2' and method 'onClick'");
    target.userIcon2 = Utils.castView(view, R.id.userIcon2, "field 'userIcon2'", ImageView.class);
    view_userIcon2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.userId2 = Utils.findRequiredViewAsType(source, R.id.userId2, "field 'userId2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.deleteAccount, "field 'deleteAccount' and method 'onClick'");
    target.deleteAccount = Utils.castView(view, R.id.deleteAccount, "field 'deleteAccount'", TextView.class);
    view_deleteAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.login1 = Utils.findRequiredViewAsType(source, R.id.login1, "field 'login1'", TextView.class);
    target.login2 = Utils.findRequiredViewAsType(source, R.id.login2, "field 'login2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SwitchAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw instead of nulling the fields again.
    this.target = null;

    target.back = null;
    target.userIcon1 = null;
    target.userId1 = null;
    target.userIcon2 = null;
    target.userId2 = null;
    target.deleteAccount = null;
    target.login1 = null;
    target.login2 = null;

    view_back.setOnClickListener(null);
    view_back = null;
    view_userIcon1.setOnClickListener(null);
    view_userIcon1 = null;
    view_userIcon2.setOnClickListener(null);
    view_userIcon2 = null;
    view_deleteAccount.setOnClickListener(null);
    view_deleteAccount = null;
  }
}
