/*
 * Base RxJava subscriber for requests returning an ApiModel. onNext routes each response by its
 * err_code to the subclass's _onNext, to its _onError, or to a logout. onError turns a transport
 * failure into a network toast, a dismissed dialog and an empty error message.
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

public abstract class BaseCallback<T extends ApiModel> extends Subscriber<T> {
    private SharedPrefConfig mSpConfig;

    public BaseCallback() {
    }

    public abstract void _onNext(T model);

    public abstract void _onError(String error);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.i("zxcacc","onError: "+e.getMessage());
        // All of this, the _onError call included, runs only while
        // PermissionBaseActivity.instanced is non-null; otherwise the subclass is not told of the
        // failure.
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
        // Codes 10002, 10004, 20004 and 20012 call doLogOut and reach neither subclass callback;
        // any other non-zero code passes err_msg to _onError.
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
