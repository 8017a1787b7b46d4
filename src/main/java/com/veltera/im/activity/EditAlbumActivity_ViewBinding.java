/*
 * Binds an EditAlbumActivity to its layout: it finds the back view, the grid_view GridView and the
 * upLoadAlbum Button (id upload_album), and sends clicks on back and on the button to the
 * activity's onClick. unbind clears the three fields and both listeners, and it may run only once.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class EditAlbumActivity_ViewBinding implements Unbinder {
  private EditAlbumActivity target;

  private View view_back;

  private View view_upload_album;

  @UiThread
  public EditAlbumActivity_ViewBinding(EditAlbumActivity target) {
    // The decor view is the lookup root, so construct this only after setContentView; a missing id
    // makes findRequiredView throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditAlbumActivity_ViewBinding(final EditAlbumActivity target, View source) {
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
    view = Utils.findRequiredView(source, R.id.upload_album, "field 'upLoadAlbum' and method 'onClick'");
    // castView fails with an exception if the view under upload_album is not a Button.
    target.upLoadAlbum = Utils.castView(view, R.id.upload_album, "field 'upLoadAlbum'", Button.class);
    view_upload_album = view;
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
    EditAlbumActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.grid_view = null;
    target.upLoadAlbum = null;

    // The listeners are removed through the saved views, because the activity's fields were
    // already nulled above.
    view_back.setOnClickListener(null);
    view_back = null;
    view_upload_album.setOnClickListener(null);
    view_upload_album = null;
  }
}
