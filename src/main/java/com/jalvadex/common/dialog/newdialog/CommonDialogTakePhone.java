package com.jalvadex.common.dialog.newdialog;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.jalvadex.common.view.ShowMySelectDialog;

/**
 * "Take photo / choose from album" dialog of the avatar and face screens. It is
 * ShowMySelectDialog (same layout, same permission requests and request codes) with the
 * create/show(FragmentManager, tag) calls its callers use for dialog fragments. The listener
 * reports which action was chosen; when a permission was missing, the host starts the action
 * from onRequestPermissionsResult.
 */
public class CommonDialogTakePhone extends ShowMySelectDialog {

    /**
     * Private; instances come only from create.
     */
    private CommonDialogTakePhone(Activity activity) {
        super(activity);
    }

    public static CommonDialogTakePhone create(Activity activity) {
        return new CommonDialogTakePhone(activity);
    }

    /** Shows the dialog; it is a plain dialog, so the manager and tag are not needed. */
    public void show(FragmentManager manager, String tag) {
        // The manager and tag are ignored.
        show();
    }

    /**
     * Always null: there is no fragment, so there is no tag.
     */
    public String getTag() {
        return null;
    }
}
