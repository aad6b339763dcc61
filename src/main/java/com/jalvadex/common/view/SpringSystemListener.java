/*
 * Hooks that run just before and just after a spring system integrates.
 */
package com.jalvadex.common.view;

public interface SpringSystemListener {
	
	void onBeforeIntegrate(BaseSpringSystem springSystem);

	void onAfterIntegrate(BaseSpringSystem springSystem);
}
