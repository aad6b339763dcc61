package com.jalvadex.common.view;

import android.app.Activity;

/**
 * Take-photo / choose-picture dialog of the face screen; the same dialog as ShowMySelectDialog.
 */
public class CameraDialog extends ShowMySelectDialog {

    /**
     * Adds nothing: the face screen gets the same dialog under its own name.
     */
    public CameraDialog(Activity context) {
        super(context);
    }
}
