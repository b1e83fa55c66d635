/*
 * Gathers the common request values: game, partner and refer ids from manifest meta-data, and a
 * per-install device id. The device id is kept in the same sq_prefs store that JCwanCore uses.
 */
package com.jc.msdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.jc.msdk.api.JCAppConfig;

import java.util.UUID;

public class SDKDataUtils {
    private static final String SQ_PREFS = "sq_prefs";
    private static final String DEV = "dev";

    public static String getGID(Context context) {
        return getConfig(context).getGameid();
    }

    public static String getPID(Context context) {
        return getConfig(context).getPartner();
    }

    public static String getRefer(Context context) {
        return getConfig(context).getRefer();
    }

    // 本次安装的设备标识，首次生成后保存在 sq_prefs 中
    public static String getDev(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
        String dev = prefs.getString(DEV, "");
        // The random UUID without dashes is 32 hex characters. It is regenerated only if the
        // stored value is gone, for example after app data is cleared.
        if (dev.isEmpty()) {
            dev = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(DEV, dev).apply();
        }
        return dev;
    }

    // 没有权限时返回空串
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            // getDeviceId may return null, which is also mapped to an empty string.
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    // gameid、partner、refer 来自 AndroidManifest 的 meta-data（数字值按数字存储）
    private static JCAppConfig getConfig(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // String.valueOf turns a numeric value like 1001 into "1001", and a missing key into
            // the text null.
            return new JCAppConfig(String.valueOf(meta.get("gameid")), String.valueOf(meta.get("partner")),
                    String.valueOf(meta.get("refer")));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
