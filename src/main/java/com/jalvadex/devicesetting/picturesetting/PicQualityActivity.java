package com.jalvadex.devicesetting.picturesetting;

import com.jalvadex.devicesetting.R;

/** Video quality: the direction screen's list, sent as Object_gridview_tag(2, value). */
public class PicQualityActivity extends PicRotateActivity {

    public PicQualityActivity() {
        // Values 1, 2 and 3 pair by index with the high, mid and low labels.
        super(2, R.string.key_device_video_quality_pgtitle, new int[] {1, 2, 3}, new int[] {R.string.key_device_video_quality_high, R.string.key_device_video_quality_mid,
                R.string.key_device_video_quality_low});
    }
}
