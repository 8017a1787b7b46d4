/*
 * Connects a ShowAlbumActivity to its views. It finds the back view and the grid view by id,
 * stores them in the activity's fields and routes back-view clicks to the activity's onClick.
 * unbind later reverses all of it.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class ShowAlbumActivity_ViewBinding implements Unbinder {
  private ShowAlbumActivity target;

  private View view_back;

  @UiThread
  public ShowAlbumActivity_ViewBinding(ShowAlbumActivity target) {
    // Searches the window's decor view, so it must run after the activity's layout is set;
    // otherwise the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowAlbumActivity_ViewBinding(final ShowAlbumActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = view;
    view_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.grid_view = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'grid_view'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowAlbumActivity target = this.target;
    // A second unbind throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.grid_view = null;

    view_back.setOnClickListener(null);
    view_back = null;
  }
}
