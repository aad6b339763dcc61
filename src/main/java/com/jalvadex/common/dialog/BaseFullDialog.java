/*
 * Builds a dialog from a layout. The Builder inflates the view, the caller fills texts and click
 * handlers through it, and build hands context, style and view to the private constructor. Order
 * matters: setlayout must come before setText, addViewClick or any getter, because until then
 * mView is null and those calls throw. When shown, onCreate stretches the window to the full width
 * with the height wrapping the content.
 */
package com.jalvadex.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialog built from a layout by its Builder, shown across the full width of the screen.
 */
public class BaseFullDialog extends Dialog {

    private BaseFullDialog(Builder builder) {
        // If style() was never called, mStyle is 0, and Dialog then falls back to the context's
        // default dialog theme.
        super(builder.mContext, builder.mStyle);
        // The Builder's view becomes the content view itself. Changes made through the Builder's
        // getters after build still appear in the dialog.
        setContentView(builder.mView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // This runs in onCreate, which happens on the first show, so it overrides the width
            // the theme would give. MATCH_PARENT spans the screen and WRAP_CONTENT keeps the
            // height to the layout.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Call setlayout first: the other setters and getters work on the views of that layout.
     */
    public static class Builder {
        private final Context mContext;
        private View mView;
        private int mStyle;

        public Builder(Context context) {
            mContext = context;
        }

        /** Inflates the dialog's layout. */
        public Builder setlayout(int layoutId) {
            // The layout is inflated without a parent, so its root layout params are dropped. That
            // is why the window size is set in onCreate.
            mView = LayoutInflater.from(mContext).inflate(layoutId, null);
            return this;
        }

        /** Theme of the dialog window, e.g. R.style.common_alert_dialog. */
        public Builder style(int styleId) {
            mStyle = styleId;
            return this;
        }

        public Builder setText(int viewId, String text) {
            getTextView(viewId).setText(text);
            return this;
        }

        public Builder addViewClick(int viewId, View.OnClickListener listener) {
            // An id not found in the layout gives null here, and the call throws.
            mView.findViewById(viewId).setOnClickListener(listener);
            return this;
        }

        public BaseFullDialog build() {
            return new BaseFullDialog(this);
        }

        public TextView getTextView(int viewId) {
            // The getters cast blindly. A view of another type throws ClassCastException, and a
            // missing id returns null.
            return (TextView) mView.findViewById(viewId);
        }

        public EditText getEditText(int viewId) {
            return (EditText) mView.findViewById(viewId);
        }

        public ImageView getImageView(int viewId) {
            return (ImageView) mView.findViewById(viewId);
        }

        public Button getButton(int viewId) {
            return (Button) mView.findViewById(viewId);
        }

        public ProgressBar getProssbar(int viewId) {
            return (ProgressBar) mView.findViewById(viewId);
        }
    }
}
