/*
 * Base RxJava subscriber for DevieSnModel responses. onNext uses err_code to choose between the
 * subclass's _onNext, its _onError with the server message, or a logout. onError logs the
 * throwable and reports it to _onError, then handles the offline toast and the dialog when an
 * activity is current.
 */
package com.jalvadex.common.network.interceptors;

import com.jalvadex.common.R;
import com.jalvadex.common.baseActivity.PermissionBaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.netapi.DevieSnModel;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.SharedPrefConfig;

import rx.Subscriber;

public abstract class BaseCallback_3<T extends DevieSnModel> extends Subscriber<T> {
    private SharedPrefConfig mSpConfig;

    public BaseCallback_3() {
    }

    public abstract void _onNext(T model);

    public abstract void _onError(String error);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.i("zxcacc","onError: "+e.getMessage());
        // This runs whatever PermissionBaseActivity.instanced holds, so the subclass is notified
        // of every failure, and it runs before any toast or dialog change.
        _onError("");

        if (PermissionBaseActivity.instanced != null) {
            if (!CommonUtil.isNetworkConnected(PermissionBaseActivity.instanced)) {
                PermissionBaseActivity.instanced.showToast(PermissionBaseActivity.instanced.getString(R.string.toast_common_networkerror));
            }
            PermissionBaseActivity.instanced.dismissDialog();
        }

    }

    @Override
    public void onNext(T model) {
        // For code 0 the model goes to _onNext. For 10002, 10004, 20004 or 20012 neither callback
        // runs, only doLogOut. Anything else sends err_msg to _onError.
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
