/*
 * Wires a MyEmotionActivity to fourteen views of its layout and feeds clicks on seven of them (the
 * back button and the de_/add_emotion tu, newtu and up views) into the activity's single onClick,
 * which has to tell them apart by the clicked view. Each clickable view is also stored in a view_
 * field here, because unbind clears the activity's fields first and still needs those references
 * to remove the listeners. The six Layout views and the title are bound without a listener.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class MyEmotionActivity_ViewBinding implements Unbinder {
  private MyEmotionActivity target;

  /**
   * Each view_ field holds the same object as the matching activity field and is read only in
   * unbind, after the activity fields are already null.
   */
  private View view_back;

  private View view_de_emotion_tu;

  private View view_de_emotion_newtu;

  private View view_de_emotion_up;

  private View view_add_emotion_tu;

  private View view_add_emotion_newtu;

  private View view_add_emotion_up;

  /**
   * Uses the window's decor view as the search root; if the content view is not yet set, the first
   * required lookup throws.
   */
  @UiThread
  public MyEmotionActivity_ViewBinding(MyEmotionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyEmotionActivity_ViewBinding(final MyEmotionActivity target, View source) {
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
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Every clickable view follows one pattern: find it (throwing if the id is absent), store it
    // in the activity, remember it here, then attach a debouncing listener that forwards to
    // onClick.
    view = Utils.findRequiredView(source, R.id.de_emotion_tu, "field 'deTu' and method 'onClick'");
    target.deTu = view;
    view_de_emotion_tu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The Layout containers are stored as plain View with no type check and get no listener from
    // this binding.
    target.deTuLayout = Utils.findRequiredView(source, R.id.deTuLayout, "field 'deTuLayout'");
    view = Utils.findRequiredView(source, R.id.de_emotion_newtu, "field 'deNewtu' and method 'onClick'");
    target.deNewtu = view;
    view_de_emotion_newtu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.deNewLayout = Utils.findRequiredView(source, R.id.deNewLayout, "field 'deNewLayout'");
    view = Utils.findRequiredView(source, R.id.add_emotion_tu, "field 'addTu' and method 'onClick'");
    target.addTu = view;
    view_add_emotion_tu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.addTuLayout = Utils.findRequiredView(source, R.id.addTuLayout, "field 'addTuLayout'");
    view = Utils.findRequiredView(source, R.id.add_emotion_newtu, "field 'addNewtu' and method 'onClick'");
    target.addNewtu = view;
    view_add_emotion_newtu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.addNewLayout = Utils.findRequiredView(source, R.id.addNewLayout, "field 'addNewLayout'");
    view = Utils.findRequiredView(source, R.id.de_emotion_up, "field 'deUp' and method 'onClick'");
    target.deUp = view;
    view_de_emotion_up = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.deUpLayout = Utils.findRequiredView(source, R.id.deUpLayout, "field 'deUpLayout'");
    view = Utils.findRequiredView(source, R.id.add_emotion_up, "field 'addUp' and method 'onClick'");
    target.addUp = view;
    view_add_emotion_up = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.addUpLayout = Utils.findRequiredView(source, R.id.addUpLayout, "field 'addUpLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MyEmotionActivity target = this.target;
    // Checked before anything is cleared, so a second unbind throws rather than calling
    // setOnClickListener on fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.deTu = null;
    target.deTuLayout = null;
    target.deNewtu = null;
    target.deNewLayout = null;
    target.addTu = null;
    target.addTuLayout = null;
    target.addNewtu = null;
    target.addNewLayout = null;
    target.deUp = null;
    target.deUpLayout = null;
    target.addUp = null;
    target.addUpLayout = null;

    // Removing the listeners also releases the anonymous listener objects, each of which captured
    // the activity as target.
    view_back.setOnClickListener(null);
    view_back = null;
    view_de_emotion_tu.setOnClickListener(null);
    view_de_emotion_tu = null;
    view_de_emotion_newtu.setOnClickListener(null);
    view_de_emotion_newtu = null;
    view_de_emotion_up.setOnClickListener(null);
    view_de_emotion_up = null;
    view_add_emotion_tu.setOnClickListener(null);
    view_add_emotion_tu = null;
    view_add_emotion_newtu.setOnClickListener(null);
    view_add_emotion_newtu = null;
    view_add_emotion_up.setOnClickListener(null);
    view_add_emotion_up = null;
  }
}
