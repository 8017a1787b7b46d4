/*
 * Butter Knife binding for CenterFragment: the constructor fills the fragment's view fields from
 * the inflated layout, and unbind clears them again. It only binds fields, with no click
 * listeners.
 */
package com.veltera.im.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class CenterFragment_ViewBinding implements Unbinder {
  private CenterFragment target;

  /**
   * Each findRequired call throws if the id is missing from source, naming the field in its
   * message; the AsType variants also check the view's class.
   */
  @UiThread
  public CenterFragment_ViewBinding(CenterFragment target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.logout = Utils.findRequiredView(source, R.id.logout, "field 'logout'");
    target.wallet = Utils.findRequiredView(source, R.id.wallet, "field 'wallet'");
    target.myGroup = Utils.findRequiredView(source, R.id.myGroup, "field 'myGroup'");
    target.myCollect = Utils.findRequiredView(source, R.id.myCollect, "field 'myCollect'");
    target.block = Utils.findRequiredView(source, R.id.block, "field 'block'");
    target.emotion = Utils.findRequiredView(source, R.id.emotion, "field 'emotion'");
    target.center = Utils.findRequiredView(source, R.id.center, "field 'center'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.setting = Utils.findRequiredView(source, R.id.setting, "field 'setting'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CenterFragment target = this.target;
    // unbind may run only once; a second call fails here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the fragment holds no views after unbinding.
    target.avatar = null;
    target.logout = null;
    target.wallet = null;
    target.myGroup = null;
    target.myCollect = null;
    target.block = null;
    target.emotion = null;
    target.center = null;
    target.title = null;
    target.setting = null;
  }
}
