package com.jalvadex.common.baseActivity;

/**
 * Fragment base for screens that inflate their own view in onCreateView: layout id and
 * initViewAndData() are optional here.
 */
public class BaseFragment extends MyBaseFragment {

    @Override
    protected int gtLayoutId() {
        // 0 makes MyBaseFragment.onCreateView defer to Fragment's default, which returns no view.
        return 0;
    }

    @Override
    protected void initViewAndData() {
    }
}
