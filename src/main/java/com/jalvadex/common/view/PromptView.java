package com.jalvadex.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalvadex.common.R;

/**
 * Bottom sheet offered when a camera is still recording the clip the user wants to play:
 * play again, watch live, stop recording, or cancel.
 */
public class PromptView extends PopupWindow {

    public PromptView(Context context, View.OnClickListener retryListener, View.OnClickListener liveListener,
                      View.OnClickListener stopRecordListener) {
        // With a null root, the layout's own root size is ignored, so the size comes from
        // MATCH_PARENT by WRAP_CONTENT here; true makes the window focusable.
        super(LayoutInflater.from(context).inflate(R.layout.view_prompt, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        // Only cancel dismisses here; the retry, live and stop listeners run as given, and the
        // sheet stays open unless they close it.
        view.findViewById(R.id.prompt_view_retry).setOnClickListener(retryListener);
        view.findViewById(R.id.prompt_view_live).setOnClickListener(liveListener);
        view.findViewById(R.id.prompt_view_stop_record).setOnClickListener(stopRecordListener);
        view.findViewById(R.id.prompt_view_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // PopupWindow closes on an outside touch only when it has a background, so a transparent
        // one is set to keep the layout's look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /** Closes the sheet (called by each action before it runs). */
    public void popupExit(Context context) {
        // Calling this while the sheet is hidden does nothing.
        if (isShowing()) {
            dismiss();
        }
    }
}
