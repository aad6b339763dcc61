/*
 * Connects Main_fragment_2's view fields to the inflated layout. The constructor finds three
 * required views by id, casts them into the fragment's fields, and gives the function button a
 * debouncing listener that calls onViewClicked. unbind undoes all of this.
 */
package com.jalvadex.portablecamera.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvadex.portablecamera.R;

public class Main_fragment_2_ViewBinding implements Unbinder {
  private Main_fragment_2 target;

  private View ivClickFunctionView;

  @UiThread
  public Main_fragment_2_ViewBinding(final Main_fragment_2 target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_click_function, "field 'ivClickFunction' and method 'onViewClicked'");
    target.ivClickFunction = Utils.castView(view, R.id.iv_click_function, "field 'ivClickFunction'", LinearLayout.class);
    ivClickFunctionView = view;
    // The debouncing listener drops rapid repeat taps, so the selection dialog is not opened
    // several times in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);
    target.tvVideoType = Utils.findRequiredViewAsType(source, R.id.tv_video_type, "field 'tvVideoType'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Main_fragment_2 target = this.target;
    // Clearing target first makes a second unbind call throw instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClickFunction = null;
    target.rlHead = null;
    target.tvVideoType = null;

    // The listener is removed through the saved view, since the fragment field was nulled just
    // above.
    ivClickFunctionView.setOnClickListener(null);
    ivClickFunctionView = null;
  }
}
