/*
 * A single-choice list screen that reports the picked value through the default EventBus and then
 * closes. Subclasses only call the protected constructor with their own tag type, title, values
 * and labels. initView turns the labels into rows and ticks the row whose value equals the
 * "selected" extra. It then installs a tap handler that posts Object_gridview_tag(type, value)
 * only when the value changed. Each values[i] belongs to labels[i], so both arrays must have the
 * same length.
 */
package com.jalvadex.devicesetting.picturesetting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.network.bean.Object_gridview_tag;
import com.jalvadex.devicesetting.R;

import org.greenrobot.eventbus.EventBus;

/**
 * View direction: rows to tick, the current one ("selected") ticked. A tap sends the choice to the
 * settings screen as Object_gridview_tag(0, value), which writes it to the camera. The resolution
 * and quality screens are the same list with their own type, values and labels.
 */
public class PicRotateActivity extends MyBaseActivity {
    /**
     * The first argument of every posted Object_gridview_tag: 0 here, 1 in PicPowerActivity and 2
     * in PicQualityActivity.
     */
    private final int type;
    private final int title;
    private final int[] values;
    private final int[] labels;

    public PicRotateActivity() {
        this(0, R.string.key_device_view_direction_pgtitle, new int[] {0, 1, 2, 3}, new int[] {R.string.key_device_view_direction_stand,
                R.string.rotate_image_mirrored, R.string.rotate_image_flipped, R.string.key_device_view_direction_headstand});
    }

    protected PicRotateActivity(int type, int title, int[] values, int[] labels) {
        this.type = type;
        this.title = title;
        this.values = values;
        this.labels = labels;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_pic_setting;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getString(title));
        findViewById(R.id.iv_click_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String[] rows = new String[labels.length];
        // With no extra, the first value counts as current, so the direction screen ticks its
        // first row (value 0).
        int selected = getIntent().getIntExtra("selected", values[0]);
        ListView list = (ListView) findViewById(R.id.lv_choice);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        for (int i = 0; i < rows.length; i++) {
            rows[i] = getString(labels[i]);
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, rows));
        // A selected value that matches no row leaves every row unticked.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == selected) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the ticked row posts nothing and just closes. For example, with selected
                // 2 on the direction screen, row 2 closes silently while row 3 posts
                // Object_gridview_tag(0, 3).
                if (values[position] != selected) {
                    EventBus.getDefault().post(new Object_gridview_tag(type, values[position]));
                }
                finish();
            }
        });
    }
}
