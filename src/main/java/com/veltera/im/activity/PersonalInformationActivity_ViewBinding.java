/*
 * Binds a PersonalInformationActivity to eighteen views and forwards clicks on nine of them (back,
 * avatar, llsex, llnickName, llavatar, llaccountNum, llinfo, edit_info and album) to its one
 * onClick. The rest are bound as plain references: the four profile text views, the two icon
 * TextViews, accountNum, album_number and customRv. Each listened view is also held in a view_
 * field, so unbind can still remove its listener after it has nulled the activity fields; a second
 * unbind throws.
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

public class PersonalInformationActivity_ViewBinding implements Unbinder {
  private PersonalInformationActivity target;

  /**
   * The view_ fields are read only by unbind and hold the same objects as the matching activity
   * fields.
   */
  private View view_back;

  private View view_avatar;

  private View view_llsex;

  private View view_llnickName;

  private View view_llavatar;

  private View view_llaccountNum;

  private View view_llinfo;

  private View view_edit_info;

  private View view_album;

  /**
   * Uses the window's decor view as root, so the content view must already be set or the lookups
   * throw.
   */
  @UiThread
  public PersonalInformationActivity_ViewBinding(PersonalInformationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalInformationActivity_ViewBinding(final PersonalInformationActivity target, View source) {
    this.target = target;

    View view;
    // The four profile text views are bound before any listener is attached; a missing or
    // non-TextView element among them stops the binding with an exception.
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickName'", TextView.class);
    target.sex = Utils.findRequiredViewAsType(source, R.id.sex, "field 'sex'", TextView.class);
    target.age_constellation = Utils.findRequiredViewAsType(source, R.id.age_constellation, "field 'age_constellation'", TextView.class);
    target.interest = Utils.findRequiredViewAsType(source, R.id.interest, "field 'interest'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = view;
    view_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // avatar is cast to ImageView for the activity, while the uncast reference keeps the listener;
    // both point to one view.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onClick'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", ImageView.class);
    view_avatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llsex, "field 'llsex' and method 'onClick'");
    target.llsex = view;
    view_llsex = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llnickName, "field 'llnickName' and method 'onClick'");
    target.llnickName = view;
    view_llnickName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // accountNum is kept as a plain View with no listener, whereas the llaccountNum row bound next
    // is clickable.
    target.accountNum = Utils.findRequiredView(source, R.id.accountNum, "field 'accountNum'");
    view = Utils.findRequiredView(source, R.id.llavatar, "field 'llavatar' and method 'onClick'");
    target.llavatar = view;
    view_llavatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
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
    // icon_nickName and icon_info must be TextView; they are bound but get no listener from this
    // binding.
    target.icon_nickName = Utils.findRequiredViewAsType(source, R.id.icon_nickName, "field 'icon_nickName'", TextView.class);
    target.icon_info = Utils.findRequiredViewAsType(source, R.id.icon_info, "field 'icon_info'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edit_info, "field 'edit_info' and method 'onClick'");
    target.edit_info = Utils.castView(view, R.id.edit_info, "field 'edit_info'", ImageView.class);
    view_edit_info = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // album must be a LinearLayout in this layout or castView throws; the activity field is typed
    // LinearLayout, not plain View.
    view = Utils.findRequiredView(source, R.id.album, "field 'album' and method 'onClick'");
    target.album = Utils.castView(view, R.id.album, "field 'album'", LinearLayout.class);
    view_album = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.album_number = Utils.findRequiredViewAsType(source, R.id.album_number, "field 'album_number'", TextView.class);
    // customRv is looked up last, so a missing id here throws after the earlier listeners have
    // already been set.
    target.customRv = Utils.findRequiredViewAsType(source, R.id.customRv, "field 'customRv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalInformationActivity target = this.target;
    // The null check runs before anything is cleared, so a second unbind throws instead of
    // touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nickName = null;
    target.sex = null;
    target.age_constellation = null;
    target.interest = null;
    target.back = null;
    target.avatar = null;
    target.llsex = null;
    target.llnickName = null;
    target.accountNum = null;
    target.llavatar = null;
    target.llaccountNum = null;
    target.llinfo = null;
    target.icon_nickName = null;
    target.icon_info = null;
    target.edit_info = null;
    target.album = null;
    target.album_number = null;
    target.customRv = null;

    // Dropping each listener also releases the anonymous listener object, which captured the
    // activity as target.
    view_back.setOnClickListener(null);
    view_back = null;
    view_avatar.setOnClickListener(null);
    view_avatar = null;
    view_llsex.setOnClickListener(null);
    view_llsex = null;
    view_llnickName.setOnClickListener(null);
    view_llnickName = null;
    view_llavatar.setOnClickListener(null);
    view_llavatar = null;
    view_llaccountNum.setOnClickListener(null);
    view_llaccountNum = null;
    view_llinfo.setOnClickListener(null);
    view_llinfo = null;
    view_edit_info.setOnClickListener(null);
    view_edit_info = null;
    view_album.setOnClickListener(null);
    view_album = null;
  }
}
