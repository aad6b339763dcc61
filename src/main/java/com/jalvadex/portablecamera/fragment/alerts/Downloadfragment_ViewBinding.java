/*
 * ButterKnife binding for Downloadfragment: the constructor looks up four views by id in the
 * inflated layout and assigns them to the fragment's fields. unbind sets those fields to null and
 * drops the target, so a second call fails.
 */
package com.jalvadex.portablecamera.fragment.alerts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.jalvadex.common.view.RecyclerViewForEmpty;
import com.jalvadex.portablecamera.R;

public class Downloadfragment_ViewBinding implements Unbinder {
  private Downloadfragment target;

  @UiThread
  public Downloadfragment_ViewBinding(Downloadfragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at once when an id is missing from the layout or the view has a
    // different type; the field name is passed in for the error message.
    target.rcyContent = Utils.findRequiredViewAsType(source, R.id.rcy_content, "field 'rcyContent'", RecyclerViewForEmpty.class);
    target.mSrfLayout = Utils.findRequiredViewAsType(source, R.id.srf_layout, "field 'mSrfLayout'", SmartRefreshLayout.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", LinearLayout.class);
    target.tvVideos = Utils.findRequiredViewAsType(source, R.id.tv_videos, "field 'tvVideos'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Downloadfragment target = this.target;
    // The target is cleared first, so this check makes any later call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcyContent = null;
    target.mSrfLayout = null;
    target.empty = null;
    target.tvVideos = null;
  }
}
