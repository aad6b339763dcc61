package com.jalvadex.devicesetting.picturesetting;

import com.jalvadex.devicesetting.R;

/** Video resolution: the direction screen's list, sent as Object_gridview_tag(1, value). */
public class PicPowerActivity extends PicRotateActivity {

    public PicPowerActivity() {
        // Values pair with labels by index: 1 is HD, 2 is FHD.
        super(1, R.string.key_device_video_resolution_pgtitle, new int[] {1, 2}, new int[] {R.string.key_device_video_resolution_hd, R.string.key_device_video_resolution_fhd});
    }
}
