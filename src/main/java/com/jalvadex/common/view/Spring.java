package com.jalvadex.common.view;

/**
 * A spring that SpringListener is told about; nothing in the app animates one, so it holds no state.
 */
public class Spring {
}
