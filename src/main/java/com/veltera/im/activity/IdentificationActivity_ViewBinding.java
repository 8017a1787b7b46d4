/*
 * Connects an IdentificationActivity's view fields to the views in its layout and sends clicks on
 * all four of them to the activity's one onClick method, then undoes this in unbind. For each id,
 * the binding constructor finds the view under the source root, stores it on the target, and keeps
 * its own reference so the listener can be detached later. It also attaches a
 * DebouncingOnClickListener that passes the clicked view along. Call unbind on the UI thread after
 * construction, and only once; a second call throws.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class IdentificationActivity_ViewBinding implements Unbinder {
  private IdentificationActivity target;

  private View view_take_photo_face;

  private View view_take_photo_emblem;

  private View view_back;

  private View view_upload_identify;

  @UiThread
  public IdentificationActivity_ViewBinding(IdentificationActivity target) {
    // The window's decor view is the search root, so the activity must already have its content
    // view set, or every required lookup below fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IdentificationActivity_ViewBinding(final IdentificationActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if no view has this id; the description string names the field and
    // method, and is used only in that error.
    view = Utils.findRequiredView(source, R.id.take_photo_face, "field 'take_photo_face' and method 'onClick'");
    // castView throws, citing the description, if the found view is not an ImageView.
    target.take_photo_face = Utils.castView(view, R.id.take_photo_face, "field 'take_photo_face'", ImageView.class);
    // The binding keeps its own reference because unbind nulls the activity's field and still
    // needs the view to remove its listener.
    view_take_photo_face = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four views call the same onClick, so the activity must tell them apart by the id of
        // p0.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.take_photo_emblem, "field 'take_photo_emblem' and method 'onClick'");
    target.take_photo_emblem = Utils.castView(view, R.id.take_photo_emblem, "field 'take_photo_emblem'", ImageView.class);
    view_take_photo_emblem = view;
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
    view = Utils.findRequiredView(source, R.id.upload_identify, "field 'upload_identify' and method 'onClick'");
    target.upload_identify = view;
    view_upload_identify = view;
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
    IdentificationActivity target = this.target;
    // The first unbind nulls target, so any later call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.take_photo_face = null;
    target.take_photo_emblem = null;
    target.back = null;
    target.upload_identify = null;

    // Removing each listener drops the anonymous listener's hold on the activity, so the views no
    // longer keep it alive.
    view_take_photo_face.setOnClickListener(null);
    view_take_photo_face = null;
    view_take_photo_emblem.setOnClickListener(null);
    view_take_photo_emblem = null;
    view_back.setOnClickListener(null);
    view_back = null;
    view_upload_identify.setOnClickListener(null);
    view_upload_identify = null;
  }
}
