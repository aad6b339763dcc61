/*
 * Callbacks for a web page host: show or hide the page, progress bar and full-screen video, and
 * wire image clicks.
 */
package com.jalvadex.common.interfaceclass;

import android.view.View;

public interface InWebView {

    void addImageClickListener();

    void hindVideoFullView();

    void showVideoFullView();

    void fullViewAddView(View view);

    void startProgress();

    void progressChanged(int newProgress);

    void hindProgressBar();

    void hindWebView();

    void showWebView();
}
