/*
 * Base RxJava subscriber for MainDeviceApi responses. onNext dispatches by err_code to the
 * subclass's _onNext, to its _onError or to a logout. onError reports every transport failure to
 * _onError with an empty message, then shows an offline toast and dismisses the activity's dialog.
 */
package com.jalvadex.common.network.interceptors;

import com.jalvadex.common.R;
import com.jalvadex.common.baseActivity.PermissionBaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.netapi.MainDeviceApi;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.SharedPrefConfig;

import rx.Subscriber;

public abstract class BaseCallback_2<T extends MainDeviceApi> extends Subscriber<T> {
    private SharedPrefConfig mSpConfig;

    public BaseCallback_2() {
    }

    public abstract void _onNext(T model);

    public abstract void _onError(String error);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // Called before and outside the instanced check, so the subclass hears of the failure even
        // when there is no current activity.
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
        // Code 0 goes to _onNext; 10002, 10004, 20004 and 20012 only call doLogOut; other codes
        // pass err_msg to _onError.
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
