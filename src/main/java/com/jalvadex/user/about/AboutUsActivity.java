/*
 * Shows an about screen with the app version and three rows that each open WebActivity on a page
 * chosen by the row, while the back arrow and the system back key both close it. initView fills
 * the view fields through doViewUI first, then sets the title and version text and routes all four
 * clickable views to the single onClick, which picks the page by view id.
 */
package com.jalvadex.user.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.user.R;
import com.jalvadex.user.webactivity.WebActivity;

public class AboutUsActivity extends MyBaseActivity implements  View.OnClickListener {

    //region 控件集
    RelativeLayout rvAbout1;
    RelativeLayout rvAbout2;
    TextView tvVersion;
    RelativeLayout rvAbout3;
    ImageView ivClickBack;
    TextView tvTitle;
    //endregion

    //region view方法
    private void doViewUI(){

        rvAbout1 = FindView.getView(this, R.id.rv_about_1);
        rvAbout2 = FindView.getView(this, R.id.rv_about_2);
        tvVersion = FindView.getView(this, R.id.tv_version);
        rvAbout3 = FindView.getView(this, R.id.rv_about_3);
        ivClickBack = FindView.getView(this, R.id.iv_click_back);
        tvTitle = FindView.getView(this, R.id.tv_title);
    }
    //endregion

    @Override
    protected int setLayoutId() {
        return R.layout.activity_abort_us;
    }

    @Override
    protected void initView() {

        // Must run before the lines below, since each of them dereferences a field this call
        // assigns.
        doViewUI();

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.key_about_pgtitle));

        String version = CommonUtil.getAPPVersionName(AboutUsActivity.this);
        if(version.startsWith("v")|version.startsWith("V")){

        }
        // The label is the localized prefix, one space, then the version name as returned, so a
        // prefix of "Version" and a name of "2.1.0" give "Version 2.1.0".
        tvVersion.setText(mContext.getResources().getString(R.string.key_about_version) +" "+version);

        // All four views share this activity as listener; onClick tells them apart by view id.
        ivClickBack.setOnClickListener(this);
        rvAbout1.setOnClickListener(this);
        rvAbout2.setOnClickListener(this);
        rvAbout3.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_click_back) {
            finish();
        } else if (viewId == R.id.rv_about_1) {
            if (CommonUtil.getLanguage(mContext) == 1) {
                startActivity(new Intent(AboutUsActivity.this, WebActivity.class).putExtra("title", getString(R.string.key_about_privacy)).putExtra("Url", "https://www.vendor.example/static/privacy.html")
                        .putExtra("type", "1").putExtra("sendType",2));
            } else {
                startActivity(new Intent(AboutUsActivity.this, WebActivity.class).putExtra("title", getString(R.string.key_about_privacy)).putExtra("Url", "https://www.vendor.example/static/privacy_cn.html")
                        .putExtra("type", "1").putExtra("sendType",2));
            }
        } else if (viewId == R.id.rv_about_2) {
            if (CommonUtil.getLanguage(mContext) == 1) {
                startActivity(new Intent(AboutUsActivity.this, WebActivity.class).putExtra("title", getString(R.string.key_about_userterm))
                        .putExtra("Url", "https://www.vendor.example/static/terms.html").putExtra("type", "1").putExtra("sendType",1));
            } else {
                startActivity(new Intent(AboutUsActivity.this, WebActivity.class).putExtra("title", getString(R.string.key_about_userterm))
                        .putExtra("Url", "https://www.vendor.example/static/terms_cn.html").putExtra("type", "1").putExtra("sendType",1));
            }
        }else if (viewId == R.id.rv_about_3) {
            startActivity(new Intent(AboutUsActivity.this, WebActivity.class).putExtra("title", getString(R.string.key_about_userterm))
                    .putExtra("Url", "https://www.vendor.example/").putExtra("type", "1"));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
