/*
 * Binds a FriendListActivity to its layout: it fills the title, list, search, sidebar and rlView
 * fields from the source view. Only back gets a click listener, and that listener forwards to the
 * activity's onClick. unbind nulls those fields, removes that listener and can run only once.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;
import com.veltera.im.view.Sidebar;

public class FriendListActivity_ViewBinding implements Unbinder {
  private FriendListActivity target;

  private View view_back;

  @UiThread
  public FriendListActivity_ViewBinding(FriendListActivity target) {
    // Views are looked up from the decor view, which holds them only after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FriendListActivity_ViewBinding(final FriendListActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = view;
    view_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // mListView is bound to the view with id list and rlView to rlview; the field names and ids
    // differ, so both sides must change together.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", ListView.class);
    target.search = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'search'", EditText.class);
    // Sidebar is this app's view class, and findRequiredViewAsType throws if the view with id
    // sidebar is of another type.
    target.sidebar = Utils.findRequiredViewAsType(source, R.id.sidebar, "field 'sidebar'", Sidebar.class);
    target.rlView = Utils.findRequiredView(source, R.id.rlview, "field 'rlView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.back = null;
    target.mListView = null;
    target.search = null;
    target.sidebar = null;
    target.rlView = null;

    view_back.setOnClickListener(null);
    view_back = null;
  }
}
