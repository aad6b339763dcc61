package com.jalvadex.common.view;

/**
 * The spring system that SpringSystemListener is told about; nothing in the app runs one, so it holds no state.
 */
public class BaseSpringSystem {
}
