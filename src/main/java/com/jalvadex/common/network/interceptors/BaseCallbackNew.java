/*
 * Subscriber base for ApiModel responses that splits handling between this class and a subclass.
 * onNext dispatches by err_code to _onNext, to _onError or to a logout. onError shows a toast if
 * the device is offline, dismisses the activity's dialog and calls _onError with an empty string.
 */
package com.jalvadex.common.network.interceptors;

import com.jalvadex.common.R;
import com.jalvadex.common.baseActivity.PermissionBaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.SharedPrefConfig;

import rx.Subscriber;

public abstract class BaseCallbackNew<T extends ApiModel> extends Subscriber<T> {
    private SharedPrefConfig mSpConfig;

    public BaseCallbackNew() {
    }

    public abstract void _onNext(T model);

    public abstract void _onError(String error);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.i("zxcacc","onError: "+e.getMessage());
        // With no PermissionBaseActivity.instanced the whole block is skipped, so _onError is not
        // called for that failure.
        if (PermissionBaseActivity.instanced != null) {
            if (!CommonUtil.isNetworkConnected(PermissionBaseActivity.instanced)) {
                PermissionBaseActivity.instanced.showToast(PermissionBaseActivity.instanced.getString(R.string.toast_common_networkerror));
            }
            PermissionBaseActivity.instanced.dismissDialog();
            _onError("");
        }

    }

    @Override
    public void onNext(T model) {
        // Only code 0 reaches _onNext. The four listed codes end in doLogOut with no subclass
        // callback, and every other code forwards err_msg to _onError.
        switch (model.getErr_code()) {
            case 0:
                _onNext(model);
                break;
            case 10002:
            case 10004:
            case 20004:
            case 20012:
                RunningContext.doLogOut();
                break;
            default:
                _onError(model.getErr_msg());
                break;
        }
    }
}
