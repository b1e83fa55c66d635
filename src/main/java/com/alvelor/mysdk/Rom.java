/*
 * Detects the phone vendor's ROM by reading system properties. Each check is true only when its
 * own property is set and non-empty.
 */
package com.alvelor.mysdk;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class Rom {

	public static boolean isEmui() {
		return !TextUtils.isEmpty(getProp("ro.build.version.emui"));
	}

	public static boolean isMiui() {
		return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"));
	}

	public static boolean isVivo() {
		return !TextUtils.isEmpty(getProp("ro.vivo.os.version"));
	}

	public static boolean isOppo() {
		return !TextUtils.isEmpty(getProp("ro.build.version.opporom"));
	}

	// 通过反射读取系统属性，失败时返回空串
	private static String getProp(String key) {
		try {
			Class spClazz = Class.forName("android.os.SystemProperties");
			Method method = spClazz.getMethod("get", String.class, String.class);
			// SystemProperties.get is static, so the receiver passed to invoke is ignored. The
			// empty default makes an absent key read as an empty string.
			return (String) method.invoke(spClazz, key, "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
