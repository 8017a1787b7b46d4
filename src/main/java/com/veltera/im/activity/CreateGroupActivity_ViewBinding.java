/*
 * Binds a CreateGroupActivity to its layout: it looks up the search and group-name edit fields,
 * the menu and groupLiset text views, the rlUser container, back and title, and points the three
 * clickable ones at the activity's onClick. The clicked views are kept in private fields, so
 * unbind can remove their listeners after it has cleared the activity's fields.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class CreateGroupActivity_ViewBinding implements Unbinder {
  private CreateGroupActivity target;

  private View view_add_emotion_up;

  private View view_groupLiset;

  private View view_back;

  @UiThread
  public CreateGroupActivity_ViewBinding(CreateGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateGroupActivity_ViewBinding(final CreateGroupActivity target, View source) {
    this.target = target;

    View view;
    target.search = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'search'", EditText.class);
    // The menu field is bound to the view with id add_emotion_up, so the layout id and the field
    // name differ; a missing view raises an error whose message names both the field and the
    // method.
    view = Utils.findRequiredView(source, R.id.add_emotion_up, "field 'menu' and method 'onClick'");
    target.menu = Utils.castView(view, R.id.add_emotion_up, "field 'menu'", TextView.class);
    view_add_emotion_up = view;
    // The DebouncingOnClickListener wrapper drops a rapid repeat click before it reaches onClick,
    // so one tap is handled once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.groupName = Utils.findRequiredViewAsType(source, R.id.groupName, "field 'groupName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.groupLiset, "field 'groupLiset' and method 'onClick'");
    target.groupLiset = Utils.castView(view, R.id.groupLiset, "field 'groupLiset'", TextView.class);
    view_groupLiset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlUser = Utils.findRequiredView(source, R.id.rlUser, "field 'rlUser'");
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
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateGroupActivity target = this.target;
    // Calling unbind twice throws IllegalStateException, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.search = null;
    target.menu = null;
    target.groupName = null;
    target.groupLiset = null;
    target.rlUser = null;
    target.back = null;
    target.title = null;

    view_add_emotion_up.setOnClickListener(null);
    view_add_emotion_up = null;
    view_groupLiset.setOnClickListener(null);
    view_groupLiset = null;
    view_back.setOnClickListener(null);
    view_back = null;
  }
}
