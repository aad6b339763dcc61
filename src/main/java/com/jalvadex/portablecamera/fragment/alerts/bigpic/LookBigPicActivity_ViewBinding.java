/*
 * Connects the activity's annotated fields and its click handler to views in the inflated layout,
 * and undoes the connection on unbind. The constructor looks up each id under the source view and
 * stores fifteen views in the target. Four of them have click bindings: each gets a debouncing
 * listener that forwards to onViewClicked and is kept in a field. unbind clears the target's
 * fields and those listeners, and it may run only once.
 */
package com.jalvadex.portablecamera.fragment.alerts.bigpic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvadex.portablecamera.R;

public class LookBigPicActivity_ViewBinding implements Unbinder {
  private LookBigPicActivity target;

  /**
   * Views that received click listeners, kept so unbind can detach them.
   */
  private View rlBigPicView;
  private View llClickSaveView;
  private View llClickDeleteView;
  private View ivClickBackView;

  @UiThread
  public LookBigPicActivity_ViewBinding(LookBigPicActivity target) {
    // Binding to an activity searches from its window's decor view, which holds the whole content
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LookBigPicActivity_ViewBinding(final LookBigPicActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException naming the field from the description when
    // the id is absent from the layout, and castView does the same when the view has the wrong
    // type.
    target.ivLookPic = Utils.findRequiredViewAsType(source, R.id.iv_look_pic, "field 'ivLookPic'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_big_pic, "field 'rlBigPic' and method 'onViewClicked'");
    target.rlBigPic = Utils.castView(view, R.id.rl_big_pic, "field 'rlBigPic'", RelativeLayout.class);
    rlBigPicView = view;
    // DebouncingOnClickListener shares one enabled flag across all its instances. After a click it
    // ignores further clicks on any bound view until a reset posted to the main thread runs, so a
    // quick double tap on save or delete reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivClickSave = Utils.findRequiredViewAsType(source, R.id.iv_click_save, "field 'ivClickSave'", ImageView.class);
    target.tvClickSave = Utils.findRequiredViewAsType(source, R.id.tv_click_save, "field 'tvClickSave'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_click_save, "field 'llClickSave' and method 'onViewClicked'");
    target.llClickSave = Utils.castView(view, R.id.ll_click_save, "field 'llClickSave'", LinearLayout.class);
    llClickSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivClickShare = Utils.findRequiredViewAsType(source, R.id.iv_click_share, "field 'ivClickShare'", ImageView.class);
    target.tvClickShare = Utils.findRequiredViewAsType(source, R.id.tv_click_share, "field 'tvClickShare'", TextView.class);
    // The share row is bound as a field only; it has no click binding, so tapping it never reaches
    // onViewClicked.
    target.llClickShare = Utils.findRequiredViewAsType(source, R.id.ll_click_share, "field 'llClickShare'", LinearLayout.class);
    target.ivClickDelete = Utils.findRequiredViewAsType(source, R.id.iv_click_delete, "field 'ivClickDelete'", ImageView.class);
    target.tvClickDelete = Utils.findRequiredViewAsType(source, R.id.tv_click_delete, "field 'tvClickDelete'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_click_delete, "field 'llClickDelete' and method 'onViewClicked'");
    target.llClickDelete = Utils.castView(view, R.id.ll_click_delete, "field 'llClickDelete'", LinearLayout.class);
    llClickDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_click_back, "field 'ivClickBack' and method 'onViewClicked'");
    target.ivClickBack = Utils.castView(view, R.id.iv_click_back, "field 'ivClickBack'", ImageView.class);
    ivClickBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LookBigPicActivity target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLookPic = null;
    target.rlBigPic = null;
    target.ivClickSave = null;
    target.tvClickSave = null;
    target.llClickSave = null;
    target.ivClickShare = null;
    target.tvClickShare = null;
    target.llClickShare = null;
    target.ivClickDelete = null;
    target.tvClickDelete = null;
    target.llClickDelete = null;
    target.tvTip = null;
    target.ivClickBack = null;
    target.tvTitle = null;
    target.tvTime = null;

    // Detaching the listeners drops the references that the anonymous listener classes hold to the
    // activity.
    rlBigPicView.setOnClickListener(null);
    rlBigPicView = null;
    llClickSaveView.setOnClickListener(null);
    llClickSaveView = null;
    llClickDeleteView.setOnClickListener(null);
    llClickDeleteView = null;
    ivClickBackView.setOnClickListener(null);
    ivClickBackView = null;
  }
}
