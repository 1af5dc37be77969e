/*
 * Reports the device by its model name, as given by Build.MODEL.
 */
package com.pay.hmpaytypelibrary.utils;

import android.content.Context;
import android.os.Build;

public class DeviceInfoUtils {

    /**
     * 设备名称
     */
    public static String getDeviceInfo(Context context) {
        return Build.MODEL;
    }
}
