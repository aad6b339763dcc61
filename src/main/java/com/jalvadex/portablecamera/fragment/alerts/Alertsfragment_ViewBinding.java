/*
 * Connects an Alertsfragment to its layout. The constructor finds each required view under source
 * by ID, checks its type and stores it in a field of the fragment. Four views get a debouncing
 * click listener that forwards to the fragment's single onViewClicked: the previous-month arrow,
 * the next-month arrow, the device selector and the add-device row. onViewClicked has to tell them
 * apart by the clicked view. The clickable views are also kept here, so unbind can detach their
 * listeners and null out every bound field. unbind may run only once per binding.
 */
package com.jalvadex.portablecamera.fragment.alerts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.haibin.calendarview.CalendarView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.jalvadex.common.view.RecyclerViewForEmpty;
import com.jalvadex.common.view.calendarview.MyCalendarLayout;
import com.jalvadex.portablecamera.R;

public class Alertsfragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, and that null is the flag that rejects a second unbind.
   */
  private Alertsfragment target;

  /**
   * Kept here rather than read back from the fragment because unbind nulls the fragment's fields
   * before it detaches these listeners.
   */
  private View tvClickBackMonthView;
  private View tvClickNextMonthView;
  private View llClickSelectView;
  private View llClickAddDeviceView;

  @UiThread
  public Alertsfragment_ViewBinding(final Alertsfragment target, View source) {
    this.target = target;

    View view;
    target.mCalendarView = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'mCalendarView'", CalendarView.class);
    target.rcyContent = Utils.findRequiredViewAsType(source, R.id.rcy_content, "field 'rcyContent'", RecyclerViewForEmpty.class);
    target.calendarLayout = Utils.findRequiredViewAsType(source, R.id.calendarLayout, "field 'calendarLayout'", MyCalendarLayout.class);
    // The uncast view is kept so the listener can be attached and the view saved for unbind.
    // castView then checks it against ImageView.
    view = Utils.findRequiredView(source, R.id.tv_click_back_month, "field 'tvClickBackMonth' and method 'onViewClicked'");
    target.tvClickBackMonth = Utils.castView(view, R.id.tv_click_back_month, "field 'tvClickBackMonth'", ImageView.class);
    tvClickBackMonthView = view;
    // DebouncingOnClickListener ignores a further click that arrives before the previous one has
    // been handled, so a quick double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view. All four listeners call the same method, so the fragment has to
        // use p0's ID to choose the action.
        target.onViewClicked(p0);
      }
    });
    // Only looked up, with no listener, so nothing needs to be detached for it in unbind.
    target.tvMonth = Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'tvMonth'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_click_next_month, "field 'tvClickNextMonth' and method 'onViewClicked'");
    target.tvClickNextMonth = Utils.castView(view, R.id.tv_click_next_month, "field 'tvClickNextMonth'", ImageView.class);
    tvClickNextMonthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mSrfLayout = Utils.findRequiredViewAsType(source, R.id.srf_layout, "field 'mSrfLayout'", SmartRefreshLayout.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", LinearLayout.class);
    target.tvWeekNow = Utils.findRequiredViewAsType(source, R.id.tv_week_now, "field 'tvWeekNow'", TextView.class);
    target.tvSelectDevice = Utils.findRequiredViewAsType(source, R.id.tv_select_device, "field 'tvSelectDevice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_click_select, "field 'llClickSelect' and method 'onViewClicked'");
    target.llClickSelect = Utils.castView(view, R.id.ll_click_select, "field 'llClickSelect'", LinearLayout.class);
    llClickSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_click_add_device, "field 'llClickAddDevice' and method 'onViewClicked'");
    target.llClickAddDevice = Utils.castView(view, R.id.ll_click_add_device, "field 'llClickAddDevice'", LinearLayout.class);
    llClickAddDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and clearing the field first means a second call throws instead of
    // nulling fields again.
    Alertsfragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these lets the fragment outlive its view hierarchy without holding on to the
    // destroyed views.
    target.mCalendarView = null;
    target.rcyContent = null;
    target.calendarLayout = null;
    target.tvClickBackMonth = null;
    target.tvMonth = null;
    target.tvClickNextMonth = null;
    target.mSrfLayout = null;
    target.empty = null;
    target.tvWeekNow = null;
    target.tvSelectDevice = null;
    target.llClickSelect = null;
    target.llClickAddDevice = null;

    // Each anonymous listener captures target, so leaving them attached would keep the fragment
    // reachable from the views.
    tvClickBackMonthView.setOnClickListener(null);
    tvClickBackMonthView = null;
    tvClickNextMonthView.setOnClickListener(null);
    tvClickNextMonthView = null;
    llClickSelectView.setOnClickListener(null);
    llClickSelectView = null;
    llClickAddDeviceView.setOnClickListener(null);
    llClickAddDeviceView = null;
  }
}
