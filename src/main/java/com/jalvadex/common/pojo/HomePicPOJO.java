package com.jalvadex.common.pojo;

import com.jalvadex.common.netapi.MainDeviceApi;
import com.jalvadex.common.network.bean.AlarmPicBean;

/**
 * Concrete type for parsing the cached /device/warns reply with Gson.
 */
public class HomePicPOJO extends MainDeviceApi<AlarmPicBean> {
}
