package com.jalvadex.common.baseActivity;

import android.content.Context;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;

/**
 * Base of the screens that give their layout through setLayoutId(): onCreate sets that layout
 * and then calls initView(). Registers with EventBus when the subclass has @Subscribe methods.
 */
public abstract class MyBaseActivity extends PermissionBaseActivity {

    protected Context mContext = this;
    protected ImmersionBar mImmersionBar;

    protected abstract int setLayoutId();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView, so findViewById works inside initView.
        setContentView(setLayoutId());
        initView();
        // Registers only after initView, so subscribers find the views already set up.
        BaseActivity.register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy.
        BaseActivity.unregister(this);
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
            mImmersionBar = null;
        }
        super.onDestroy();
    }
}
