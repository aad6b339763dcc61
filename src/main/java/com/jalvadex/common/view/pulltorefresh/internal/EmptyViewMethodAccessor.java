package com.jalvadex.common.view.pulltorefresh.internal;

import android.view.View;

/**
 * Gives access to the empty view setters of a list view.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the empty view.
	 *
	 * @param emptyView - Empty View to show
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Sets the empty view internally.
	 *
	 * @param emptyView - Empty View to show
	 */
	public void setEmptyViewInternal(View emptyView);

}
