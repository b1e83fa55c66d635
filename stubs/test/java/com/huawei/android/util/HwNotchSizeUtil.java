// Stand-in for a Huawei device's notch service (test side): it answers from the system property
// "hw.notch" (1: the screen has a notch).
package com.huawei.android.util;

import android.os.SystemProperties;

public class HwNotchSizeUtil {
    public static boolean hasNotchInScreen() {
        return SystemProperties.getInt("hw.notch", 0) == 1;
    }
}
