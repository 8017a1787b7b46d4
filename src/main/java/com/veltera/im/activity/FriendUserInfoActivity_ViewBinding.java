/*
 * Binds a FriendUserInfoActivity's profile layout to the activity. The constructor finds each view
 * in the source view and stores it in the matching activity field. For eleven of those views it
 * also installs a debounced listener that calls the activity's one onClick. Each clicked view is
 * saved in a private view_ field, and unbind first nulls the activity's fields and then uses those
 * saved views to remove the listeners. Adding a clickable view therefore means adding it to the
 * binding, to the field clearing and to the listener removal.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class FriendUserInfoActivity_ViewBinding implements Unbinder {
  private FriendUserInfoActivity target;

  private View view_avatar;

  private View view_back;

  private View view_ivmenu;

  private View view_album;

  private View view_sendMsg;

  private View view_llavatar;

  private View view_addFriend;

  private View view_rlPopup;

  private View view_llnickName;

  private View view_llaccountNum;

  private View view_llinfo;

  @UiThread
  public FriendUserInfoActivity_ViewBinding(FriendUserInfoActivity target) {
    // The decor view is the lookup root, so this constructor only works once setContentView has
    // run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FriendUserInfoActivity_ViewBinding(final FriendUserInfoActivity target, View source) {
    this.target = target;

    View view;
    // accountNum is stored as a plain View without a type check; findRequiredView still throws
    // IllegalStateException if the layout lacks the id.
    target.accountNum = Utils.findRequiredView(source, R.id.accountNum, "field 'accountNum'");
    target.age_constellation = Utils.findRequiredViewAsType(source, R.id.age_constellation, "field 'age_constellation'", TextView.class);
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onClick'");
    // castView throws if the view with id avatar is not an ImageView, so the listener below is
    // only set after the type is confirmed.
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", ImageView.class);
    view_avatar = view;
    // Each DebouncingOnClickListener drops a repeat click that comes before the previous one has
    // been handled and then calls target.onClick with the clicked view, so onClick must branch on
    // the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // llavatar gets its own listener besides avatar, so onClick receives either id and must handle
    // both.
    view = Utils.findRequiredView(source, R.id.llavatar, "field 'llavatar' and method 'onClick'");
    target.llavatar = view;
    view_llavatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.icon_nickName = Utils.findRequiredViewAsType(source, R.id.icon_nickName, "field 'icon_nickName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llnickName, "field 'llnickName' and method 'onClick'");
    target.llnickName = view;
    view_llnickName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivmenu, "field 'ivmenu' and method 'onClick'");
    target.ivmenu = Utils.castView(view, R.id.ivmenu, "field 'ivmenu'", ImageView.class);
    view_ivmenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // llsex is bound but gets no click listener, unlike the other rows.
    target.llsex = Utils.findRequiredView(source, R.id.llsex, "field 'llsex'");
    target.sex = Utils.findRequiredViewAsType(source, R.id.sex, "field 'sex'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llaccountNum, "field 'llaccountNum' and method 'onClick'");
    target.llaccountNum = view;
    view_llaccountNum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llinfo, "field 'llinfo' and method 'onClick'");
    target.llinfo = view;
    view_llinfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.icon_info = Utils.findRequiredViewAsType(source, R.id.icon_info, "field 'icon_info'", TextView.class);
    target.interest = Utils.findRequiredViewAsType(source, R.id.interest, "field 'interest'", TextView.class);
    view = Utils.findRequiredView(source, R.id.addFriend, "field 'addFriend' and method 'onClick'");
    target.addFriend = Utils.castView(view, R.id.addFriend, "field 'addFriend'", TextView.class);
    view_addFriend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sendMsg, "field 'sendMsg' and method 'onClick'");
    target.sendMsg = Utils.castView(view, R.id.sendMsg, "field 'sendMsg'", TextView.class);
    view_sendMsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // customRv is only found and stored here; no adapter is attached.
    target.customRv = Utils.findRequiredViewAsType(source, R.id.customRv, "field 'customRv'", RecyclerView.class);
    target.album_number = Utils.findRequiredViewAsType(source, R.id.album_number, "field 'album_number'", TextView.class);
    view = Utils.findRequiredView(source, R.id.album, "field 'album' and method 'onClick'");
    // album is cast to LinearLayout, so the view with id album must be one, or castView throws.
    target.album = Utils.castView(view, R.id.album, "field 'album'", LinearLayout.class);
    view_album = view;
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
    // rlPopup is bound last; because each lookup throws on a missing id, binding stops at the
    // first missing view and the later fields stay unset.
    view = Utils.findRequiredView(source, R.id.rlPopup, "field 'rlPopup' and method 'onClick'");
    target.rlPopup = view;
    view_rlPopup = view;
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
    FriendUserInfoActivity target = this.target;
    // unbind throws IllegalStateException on a second call, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are nulled first; the listeners are then detached through the saved
    // view_ fields, which still hold the views.
    target.accountNum = null;
    target.age_constellation = null;
    target.avatar = null;
    target.llavatar = null;
    target.icon_nickName = null;
    target.llnickName = null;
    target.nickName = null;
    target.ivmenu = null;
    target.llsex = null;
    target.sex = null;
    target.llaccountNum = null;
    target.llinfo = null;
    target.icon_info = null;
    target.interest = null;
    target.addFriend = null;
    target.sendMsg = null;
    target.customRv = null;
    target.album_number = null;
    target.album = null;
    target.back = null;
    target.rlPopup = null;

    // Removing each listener lets go of the anonymous listener, which holds the activity through
    // the captured final target.
    view_avatar.setOnClickListener(null);
    view_avatar = null;
    view_back.setOnClickListener(null);
    view_back = null;
    view_ivmenu.setOnClickListener(null);
    view_ivmenu = null;
    view_album.setOnClickListener(null);
    view_album = null;
    view_sendMsg.setOnClickListener(null);
    view_sendMsg = null;
    view_llavatar.setOnClickListener(null);
    view_llavatar = null;
    view_addFriend.setOnClickListener(null);
    view_addFriend = null;
    view_rlPopup.setOnClickListener(null);
    view_rlPopup = null;
    view_llnickName.setOnClickListener(null);
    view_llnickName = null;
    view_llaccountNum.setOnClickListener(null);
    view_llaccountNum = null;
    view_llinfo.setOnClickListener(null);
    view_llinfo = null;
  }
}
