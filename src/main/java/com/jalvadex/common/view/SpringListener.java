/*
 * Callbacks that report a spring's updates, rest, activation and end-state changes.
 */
package com.jalvadex.common.view;

public interface SpringListener {
	
	void onSpringUpdate(Spring spring);

	void onSpringAtRest(Spring spring);

	void onSpringActivate(Spring spring);

	void onSpringEndStateChange(Spring spring);
}
