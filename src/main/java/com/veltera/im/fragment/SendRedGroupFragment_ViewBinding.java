/*
 * Finds each fragment view by id, casts it into the matching fragment field, and wires the sendRed
 * and tvfriend views to the fragment's single onClick. unbind reverses this by nulling the fields
 * and detaching both listeners. unbind may run only once.
 */
package com.veltera.im.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class SendRedGroupFragment_ViewBinding implements Unbinder {
  private SendRedGroupFragment target;

  /**
   * Keeps the sendRed view so unbind can detach its listener.
   */
  private View view2131755467;

  /**
   * Keeps the tvfriend view for the same reason.
   */
  private View view2131755466;

  @UiThread
  public SendRedGroupFragment_ViewBinding(final SendRedGroupFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view has the wrong
    // type, and the message names the field.
    target.redmoney = Utils.findRequiredViewAsType(source, R.id.redmoney, "field 'redmoney'", EditText.class);
    target.leaveWord = Utils.findRequiredViewAsType(source, R.id.leaveWord, "field 'leaveWord'", EditText.class);
    target.tv_money = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tv_money'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sendRed, "field 'sendRed' and method 'onClick'");
    target.sendRed = Utils.castView(view, R.id.sendRed, "field 'sendRed'", Button.class);
    view2131755467 = view;
    // DebouncingOnClickListener collapses rapid repeated taps, so one burst of taps reaches
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlfriend = Utils.findRequiredView(source, R.id.rlfriend, "field 'rlfriend'");
    view = Utils.findRequiredView(source, R.id.tvfriend, "field 'tvfriend' and method 'onClick'");
    target.tvfriend = Utils.castView(view, R.id.tvfriend, "field 'tvfriend'", TextView.class);
    view2131755466 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlRedNum = Utils.findRequiredView(source, R.id.rlRedNum, "field 'rlRedNum'");
    target.redNum = Utils.findRequiredViewAsType(source, R.id.redNum, "field 'redNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendRedGroupFragment target = this.target;
    // A second unbind throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.redmoney = null;
    target.leaveWord = null;
    target.tv_money = null;
    target.sendRed = null;
    target.rlfriend = null;
    target.tvfriend = null;
    target.rlRedNum = null;
    target.redNum = null;

    // Removing the listeners stops the views from keeping the fragment reachable through target.
    view2131755467.setOnClickListener(null);
    view2131755467 = null;
    view2131755466.setOnClickListener(null);
    view2131755466 = null;
  }
}
