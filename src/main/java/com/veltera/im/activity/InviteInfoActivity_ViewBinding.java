/*
 * Binds InviteInfoActivity's eight view fields to layout views by id and sends clicks on
 * consentJoin and back to the activity's onClick. Plain lookups fill userIcon, userName,
 * tv_friendNum, tv_inviteInfo, title and recyclerView with a type check and no listener. The two
 * clickable views are also kept here so unbind can clear their listeners after nulling all eight
 * fields. unbind throws if run a second time.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class InviteInfoActivity_ViewBinding implements Unbinder {
  private InviteInfoActivity target;

  private View view_consentJoin;

  private View view_back;

  @UiThread
  public InviteInfoActivity_ViewBinding(InviteInfoActivity target) {
    // With the decor view as the root, the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InviteInfoActivity_ViewBinding(final InviteInfoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.consentJoin, "field 'consentJoin' and method 'onClick'");
    // consentJoin must be a Button, or castView throws.
    target.consentJoin = Utils.castView(view, R.id.consentJoin, "field 'consentJoin'", Button.class);
    view_consentJoin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All clicks share one onClick, so the activity must dispatch on the id of p0.
        target.onClick(p0);
      }
    });
    target.userIcon = Utils.findRequiredViewAsType(source, R.id.userIcon, "field 'userIcon'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    // The field name tv_friendNum differs from the id friendNum; the error text names the field,
    // not the id.
    target.tv_friendNum = Utils.findRequiredViewAsType(source, R.id.friendNum, "field 'tv_friendNum'", TextView.class);
    // As above, the field tv_inviteInfo is filled from the id inviteInfo.
    target.tv_inviteInfo = Utils.findRequiredViewAsType(source, R.id.inviteInfo, "field 'tv_inviteInfo'", TextView.class);
    // Looked up in the same way as consentJoin, but stored as a plain View with no cast.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = view;
    view_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteInfoActivity target = this.target;
    // Once target has been cleared, any further unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.consentJoin = null;
    target.userIcon = null;
    target.userName = null;
    target.tv_friendNum = null;
    target.tv_inviteInfo = null;
    target.back = null;
    target.title = null;
    target.recyclerView = null;

    // Listeners go last; the private references still reach the views after the activity's fields
    // have been nulled.
    view_consentJoin.setOnClickListener(null);
    view_consentJoin = null;
    view_back.setOnClickListener(null);
    view_back = null;
  }
}
