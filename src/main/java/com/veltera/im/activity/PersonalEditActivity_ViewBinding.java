/*
 * Binds a PersonalEditActivity to fourteen views and sends clicks on nine of them (back, sex, age,
 * accountNum, album, llnickName, llaccountNum, llinfo and save_info) to the activity's one
 * onClick. The two EditText fields, customRv, album_number and llsex are bound without listeners.
 * Each listened view is mirrored in a view_ field of this class. unbind, which may run only once,
 * nulls the activity's fields and then uses those mirrors to remove the listeners.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class PersonalEditActivity_ViewBinding implements Unbinder {
  private PersonalEditActivity target;

  /**
   * The view_ fields mirror the clickable views one to one and are read only in unbind.
   */
  private View view_back;

  private View view_sex;

  private View view_age;

  private View view_accountNum;

  private View view_album;

  private View view_llnickName;

  private View view_llaccountNum;

  private View view_llinfo;

  private View view_save_info;

  /**
   * Delegates with the window's decor view as root, so the content view must be set before this
   * runs or the first required lookup throws.
   */
  @UiThread
  public PersonalEditActivity_ViewBinding(PersonalEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalEditActivity_ViewBinding(final PersonalEditActivity target, View source) {
    this.target = target;

    View view;
    // customRv is bound before back, so a missing RecyclerView id stops the whole binding before
    // any listener is attached.
    target.customRv = Utils.findRequiredViewAsType(source, R.id.customRv, "field 'customRv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = view;
    view_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickName'", EditText.class);
    // For sex, age and accountNum, the found view is cast to TextView for the activity field,
    // while the uncast reference is what gets the listener; both are the same object.
    view = Utils.findRequiredView(source, R.id.sex, "field 'sex' and method 'onClick'");
    target.sex = Utils.castView(view, R.id.sex, "field 'sex'", TextView.class);
    view_sex = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.age, "field 'age' and method 'onClick'");
    target.age = Utils.castView(view, R.id.age, "field 'age'", TextView.class);
    view_age = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.accountNum, "field 'accountNum' and method 'onClick'");
    target.accountNum = Utils.castView(view, R.id.accountNum, "field 'accountNum'", TextView.class);
    view_accountNum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // info and nickName must be EditText; a layout that uses another widget for either fails at
    // bind time with an exception naming the field.
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", EditText.class);
    view = Utils.findRequiredView(source, R.id.album, "field 'album' and method 'onClick'");
    target.album = view;
    view_album = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.album_number = Utils.findRequiredViewAsType(source, R.id.album_number, "field 'album_number'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llnickName, "field 'llnickName' and method 'onClick'");
    target.llnickName = view;
    view_llnickName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // llsex is only looked up and stored; unlike the other ll rows, it gets no listener from this
    // binding.
    target.llsex = Utils.findRequiredView(source, R.id.llsex, "field 'llsex'");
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
    // save_info is stored as a plain View, so any element type works for it.
    view = Utils.findRequiredView(source, R.id.save_info, "field 'save_info' and method 'onClick'");
    target.save_info = view;
    view_save_info = view;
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
    PersonalEditActivity target = this.target;
    // A second call throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customRv = null;
    target.back = null;
    target.nickName = null;
    target.sex = null;
    target.age = null;
    target.accountNum = null;
    target.info = null;
    target.album = null;
    target.album_number = null;
    target.llnickName = null;
    target.llsex = null;
    target.llaccountNum = null;
    target.llinfo = null;
    target.save_info = null;

    view_back.setOnClickListener(null);
    view_back = null;
    view_sex.setOnClickListener(null);
    view_sex = null;
    view_age.setOnClickListener(null);
    view_age = null;
    view_accountNum.setOnClickListener(null);
    view_accountNum = null;
    view_album.setOnClickListener(null);
    view_album = null;
    view_llnickName.setOnClickListener(null);
    view_llnickName = null;
    view_llaccountNum.setOnClickListener(null);
    view_llaccountNum = null;
    view_llinfo.setOnClickListener(null);
    view_llinfo = null;
    view_save_info.setOnClickListener(null);
    view_save_info = null;
  }
}
