/*
 * Shows a scrollable list of countries and regions with their dialing codes and returns the tapped
 * entry to the calling screen as an activity result. onCreate binds the views, records once
 * whether the UI language is Chinese, then loads the list into a CountryAdapter. That flag decides
 * which name the adapter groups and displays, and which name is sent back as
 * INTENT_RESULT_NAME_VAULE. The side letter bar scrolls the list using the adapter's
 * letter-to-position map. The adapter's row click calls setItemClick, which sets the result and
 * closes the screen.
 */
package com.jalvadex.user.helper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.pojo.CountryCodePOJO;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.LanguageUtils;
import com.jalvadex.common.view.QuickLocationBar;
import com.jalvadex.user.R;
import com.jalvadex.user.helper.adapter.CountryAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FundCountryListActivity extends BaseActivity implements View.OnClickListener{

    private static final int BAIDU_ACCESS_FINE_LOCATION = 100;
    /**
     * Extra keys for the result Intent built in setItemClick; callers read the area code, the
     * localized name, both language names and the numeric id under these keys.
     */
    public static final String INTENT_RESULT_CODE_VAULE = "intent_result_code_value";
    public static final String INTENT_RESULT_NAME_VAULE = "intent_result_name_value";
    public static final String INTENT_RESULT_NAME_VAULE_ch = "intent_result_name_value_ch";
    public static final String INTENT_RESULT_NAME_VAULE_us = "intent_result_name_value_us";
    public static final String INTENT_RESULT_ID_VAULE = "intent_result_name_id";
    public static final int INTENT_REQUEST_CODE = 100;
    /**
     * Result code sent with data when the picked entry has a non-empty area code;
     * INTENT_RESULT_ERR_CODE is sent with no data when it is empty.
     */
    public static final int INTENT_RESULT_SUCC_CODE = 101;
    public static final int INTENT_RESULT_ERR_CODE = 102;

    private ImageView iv_back;
    private QuickLocationBar mQuicLocationBar;
    private ListView mCityLit;
    private TextView overlay;
    private CountryAdapter adapter;
    private EditText et_search;
    private ListView city_list_search;
    private LinearLayout ll_city_search_list;
    private List<CountryCodePOJO.DataBean> mCountryList;
    private CountryAdapter adapterSearch;
    private LinearLayout ll_location;
    private TextView tv_location_name;
    /**
     * Copied into the adapter when it is constructed, so it must be set before getCityList runs;
     * changing it later does not affect an existing adapter.
     */
    private boolean isChanese=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_arealist);
        mCountryList=new ArrayList<>();
        iv_back=(ImageView)findViewById(R.id.iv_back);
        mQuicLocationBar = (QuickLocationBar)findViewById(R.id.city_loactionbar);
        mQuicLocationBar.setOnTouchLitterChangedListener(new LetterListViewListener());
        overlay = (TextView)findViewById(R.id.city_dialog);
        mCityLit = (ListView)findViewById(R.id.city_list);
        city_list_search = (ListView)findViewById(R.id.city_list_search);
        ll_city_search_list = (LinearLayout) findViewById(R.id.ll_city_search_list);
        ll_location = (LinearLayout) findViewById(R.id.ll_location);
        tv_location_name = (TextView) findViewById(R.id.tv_location_name);
        // While a letter is being touched, the bar shows that letter in this overlay view.
        mQuicLocationBar.setTextDialog(overlay);

        iv_back.setOnClickListener(this);
        tv_location_name.setOnClickListener(this);
        // Must stay ahead of getCityList, because the adapter reads this flag only at
        // construction.
        isChanese= LanguageUtils.isChinese(mContext);
        getCityList();
    }
    /**
     * Called by CountryAdapter's row click with the tapped entry. An empty or null area code
     * yields INTENT_RESULT_ERR_CODE with no Intent. Otherwise the Intent carries the code, the
     * name in the current language, both names and the id. For example, an entry with area code
     * "86" in Chinese mode returns "86" with its Chinese name under INTENT_RESULT_NAME_VAULE. The
     * activity finishes in both cases.
     */
    public void setItemClick(CountryCodePOJO.DataBean cityModel) {
        String areaCode= cityModel.getAreaCode();
        int id= cityModel.getId();
        String cityName = "";
        if (isChanese){
             cityName = cityModel.getCnName();
        }else {
            cityName = cityModel.getEnName();
        }
        if (TextUtils.isEmpty(areaCode)) {
            setResult(INTENT_RESULT_ERR_CODE);
        } else {
            Intent intent = new Intent();
            intent.putExtra(INTENT_RESULT_CODE_VAULE, areaCode);
            intent.putExtra(INTENT_RESULT_NAME_VAULE, cityName);
            intent.putExtra(INTENT_RESULT_NAME_VAULE_ch, cityModel.getCnName());
            intent.putExtra(INTENT_RESULT_NAME_VAULE_us, cityModel.getEnName());
            intent.putExtra(INTENT_RESULT_ID_VAULE, id);
            setResult(INTENT_RESULT_SUCC_CODE, intent);
        }
        finish();
    }
        /**
         * 获得城市列表
         */
    private void getCityList() {
        // Each call replaces both the list and the adapter, so the retry button in doShowDialog
        // rebuilds the letter index from scratch.
        mCountryList=CommonUtil.getCountry(mContext);
        adapter = new CountryAdapter(this, mCountryList,isChanese);
        mCityLit.setAdapter(adapter);
    }
    @Override
    public void onBackPressed() {
        // No setResult here, so a back press reports Android's default RESULT_CANCELED with no
        // data.
        finish();
    }
    CommonDialogRed mInformationNotice = null;
    /**
     * Shows a network-error dialog: the first listener closes this screen, and the second reloads
     * the list and dismisses the dialog.
     */
    private void  doShowDialog(){
        mInformationNotice = CommonDialogRed.create(
                mContext.getResources().getString(R.string.toast_common_networkerror),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        finish();
                    }
                }, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getCityList();
                        mInformationNotice.dismiss();

                    }
                }, mContext.getResources().getString(R.string.alert_common_no),
                mContext.getResources().getString(R.string.alert_android_retry), 1);
        mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_location_name) {
        }
    }
    private class LetterListViewListener implements
            QuickLocationBar.OnTouchLetterChangedListener {

        @Override
        public void touchLetterChanged(final String s) {
            // The map holds the first list position of each letter group, built by the adapter's
            // constructor.
            Map<String,Integer> alphaIndexer = adapter.getCityMap();
            // Letters with no matching country have no entry, so touching them leaves the list
            // where it is.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                mCityLit.setSelection(position);
            }
        }

    }


    private class CityListOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                long id) {
        }

    }


}
