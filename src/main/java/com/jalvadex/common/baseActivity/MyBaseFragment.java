package com.jalvadex.common.baseActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the fragments that give their layout through gtLayoutId(). onCreateView inflates it;
 * initViewAndData() runs once the view is attached to the host activity. Dialogs and toasts are
 * shown by the host when it is a PermissionBaseActivity.
 */
public abstract class MyBaseFragment extends Fragment {

    protected Context mContext;

    protected abstract int gtLayoutId();

    protected abstract void initViewAndData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Null until the fragment is first attached.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = gtLayoutId();
        // 0 means no layout of its own: Fragment's default view is used.
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host's onCreate has finished, so both the view and getActivity() are
        // available.
        initViewAndData();
    }

    public void showDialog(String content) {
        // A host that is not a PermissionBaseActivity, or no host at all, makes these calls do
        // nothing.
        if (getActivity() instanceof PermissionBaseActivity) {
            ((PermissionBaseActivity) getActivity()).showDialog(content);
        }
    }

    public void dismissDialog() {
        if (getActivity() instanceof PermissionBaseActivity) {
            ((PermissionBaseActivity) getActivity()).dismissDialog();
        }
    }

    public void showToast(String text) {
        if (getActivity() instanceof PermissionBaseActivity) {
            ((PermissionBaseActivity) getActivity()).showToast(text);
        }
    }
}
