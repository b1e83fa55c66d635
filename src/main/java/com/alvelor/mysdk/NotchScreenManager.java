/*
 * Detects whether the screen has a notch or cutout and caches the answer in isNotch, which
 * isNotch() later returns. getInstance creates one shared instance and keeps the first Context it
 * is given in a static field; the vendor checks use that field. initCheckNotchScreen picks the
 * method: when Rom.isEmui() is true it asks the Huawei class first, then falls back to the system
 * DisplayCutout on API 28+; other ROMs use DisplayCutout on API 28+, or the Huawei, MIUI, Vivo and
 * OPPO checks on API 26–27. The DisplayCutout path runs in a runnable posted to the decor view, so
 * isNotch can change after initCheckNotchScreen returns.
 */
package com.alvelor.mysdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NotchScreenManager {
	/**
	 * Built on the first getInstance call and reused afterwards.
	 */
	private static NotchScreenManager instance;
	/**
	 * Static and set by the constructor; the vendor checks call getClassLoader or
	 * getPackageManager on it.
	 */
	private static Context context;
	/**
	 * Stays false until a check sets it; posted runnables may overwrite it later on the UI thread.
	 */
	private boolean isNotch = false;

	// VIVO刘海屏
	public final static int VIVO_NOTCH = 0x00000020;//是否有刘海
	public final static int VIVO_FILLET = 0x00000008;//是否有圆角

	private NotchScreenManager(Context context) {
		this.context = context;
	}

	/**
	 * After the first call the context argument is ignored and the existing instance is returned.
	 */
	public static NotchScreenManager getInstance(Context context) {
		if (instance == null) {
			instance = new NotchScreenManager(context);
		}
		return instance;
	}

	public boolean isNotch() {
		return this.isNotch;
	}

	/**
	 * A null activity, or a non-EMUI device below API 26, leaves isNotch unchanged.
	 */
	public void initCheckNotchScreen(Activity activity) {
		Log.v("NotchScreenManager","检测刘海:-0");
		if (activity != null) {
			Log.v("NotchScreenManager","检测刘海:-1");
			if (Rom.isEmui()) {
				Log.v("NotchScreenManager","检测刘海:-2");
                isNotch = hasNotchAtHuawei();
				Log.v("NotchScreenManager","检测刘海:-3" + isNotch);
				//再通过系统API检测一次
				if (!isNotch && (Build.VERSION.SDK_INT >= 28)) {
                    // Reached only when the Huawei check said no on API 28+; insets are read in a
                    // posted runnable because getRootWindowInsets returns null until the view is
                    // attached.
                    final View decorView = activity.getWindow().getDecorView();
                    if (decorView != null) {
                        decorView.post(new Runnable() {
                            @TargetApi(Build.VERSION_CODES.M)
                            @Override
                            public void run() {
                                // A notch means a cutout with at least one bounding rect: one rect
                                // gives true, while an empty list, null cutout or null insets give
                                // false.
                                WindowInsets insets = decorView.getRootWindowInsets();
                                if (insets != null) {
                                    DisplayCutout cutout = insets.getDisplayCutout();
                                    if (cutout == null) {
                                        isNotch = false;
                                    }else{
                                        List<Rect> rects = cutout.getBoundingRects();
                                        isNotch = !(rects == null || rects.size() == 0);
                                    }
                                }else{
                                    isNotch = false;
                                }
                            }
                        });
                    }
                }
                // Logs the value from before the posted runnable has run.
                Log.v("NotchScreenManager","检测刘海:-4    " + isNotch);
            } else {
                //非华为手机
                Log.v("NotchScreenManager","检测刘海:-5");
                if (Build.VERSION.SDK_INT >= 28) {
                    final View decorView = activity.getWindow().getDecorView();
                    if (decorView != null) {
                        decorView.post(new Runnable() {
                            @TargetApi(Build.VERSION_CODES.M)
                            @Override
                            public void run() {
                                WindowInsets insets = decorView.getRootWindowInsets();
                                if (insets != null) {
                                    DisplayCutout cutout = insets.getDisplayCutout();
                                    if (cutout == null) {
                                        isNotch = false;
                                    }else{
                                        List<Rect> rects = cutout.getBoundingRects();
                                        isNotch = !(rects == null || rects.size() == 0);
                                    }
                                }else{
                                    isNotch = false;
                                }
                            }
                        });
                    }
                } else if (Build.VERSION.SDK_INT >= 26){
					Log.v("NotchScreenManager","检测刘海:-6");
					try {
						// Short-circuits at the first vendor check that returns true; each check
						// catches its own exceptions and returns false, so a non-matching vendor
						// simply falls through.
						isNotch = hasNotchAtHuawei() || hasNotchAtMIUI() || hasNotchAtVivo() || hasNotchAtOPPO() ;
						// Built only for the log line below; it does not affect isNotch.
						String deviceType = "当前设备是：";
						if (Rom.isEmui()) {
							deviceType += "华为";
						} else if (Rom.isVivo()) {
							deviceType += "Vivo";
						} else if (Rom.isOppo()) {
							deviceType += "Oppo";
						} else if (Rom.isMiui()) {
							deviceType += "小米";
						}
						Log.v("NotchScreenManager", deviceType + " ，是否凹形屏： " + isNotch);
					}
					catch (Exception e){
						Log.v("NotchScreenManager", e.getStackTrace()+","+e.getMessage());
						e.printStackTrace();
					}
				}
            }
        }
		Log.v("NotchScreenManager","检测刘海:-7");
	}



	@TargetApi(28)
	public static DisplayCutout isAndroidP(Activity context) {
		DisplayCutout displayCutout = null;
		final View decorView = context.getWindow().getDecorView();
		if (decorView != null && Build.VERSION.SDK_INT >= 28) {
			WindowInsets insets = decorView.getRootWindowInsets();
			if (insets != null) {
				displayCutout = insets.getDisplayCutout();
			}
		}
		return displayCutout;
	}

	/**
	 * Returns 0 when Rom.isMiui() is false, when the property is missing (0 is the default passed)
	 * or when any reflective step fails.
	 */
	public static int getInt(String key, Activity context) {
		int result= 0;
		if (Rom.isMiui()) {
			try {
				Class spClazz = context.getClassLoader().loadClass("android.os.SystemProperties");
				Method method = spClazz.getMethod("getInt",String.class , int.class);
				// getInt is static, so the receiver passed to invoke is ignored.
				result = (int)method.invoke(spClazz,key,0);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@SuppressLint("PrivateApi")
	public boolean hasNotchAtHuawei() {
		if(context == null){
            Log.v("NotchScreenManager","context == null ");
        }
		boolean ret = false;
		try {
			ClassLoader classLoader = context.getClassLoader();
			Log.v("NotchScreenManager","hasNotchAtHuawei == 0 "+ret);
			Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Log.v("NotchScreenManager","hasNotchAtHuawei == 1 "+ret);
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			ret = (boolean) get.invoke(HwNotchSizeUtil);
			Log.v("NotchScreenManager","hasNotchAtHuawei == 2 " + ret);
		} catch (ClassNotFoundException e) {
			Log.v("NotchScreenManager","hasNotchAtHuawei ClassNotFoundException" + e.getMessage() + "." + e.getStackTrace());
		} catch (NoSuchMethodException e) {
			Log.v("NotchScreenManager","hasNotchAtHuawei NoSuchMethodException" + e.getMessage() + "." + e.getStackTrace());
		} catch (Exception e) {
			Log.v("NotchScreenManager","hasNotchAtHuawei Exception" + e.getMessage() + "." + e.getStackTrace());
		}
		return ret;
	}

	public boolean hasNotchAtVivo() {
		boolean ret = false;
		if(context == null){
            Log.v("NotchScreenManager","context == null ");
        }
		try {
			Class FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
			Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            // Invoked statically with VIVO_NOTCH as the feature to test.
            ret = (boolean)method.invoke(FtFeature,VIVO_NOTCH);
		} catch (ClassNotFoundException e) {
			Log.v("NotchScreenManager","hasNotchAtVivo ClassNotFoundException" + e.getMessage() + "." + e.getStackTrace());
		} catch (NoSuchMethodException e) {
			Log.v("NotchScreenManager","hasNotchAtVivo NoSuchMethodException" + e.getMessage() + "." + e.getStackTrace());
		} catch (Exception e) {
			Log.v("NotchScreenManager","hasNotchAtVivo Exception" + e.getMessage() + "." + e.getStackTrace());
		}
		return ret;
	}

	public boolean hasNotchAtOPPO() {
		if(context == null){
            Log.v("NotchScreenManager","context == null ");
        }
		boolean ret = false;
		try {
            // Plain system feature query with no reflection; any exception, including a null
            // context, gives false.
            ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
		} catch (Exception e) {
			Log.v("NotchScreenManager","hasNotchAtOPPO Exception" + e.getMessage() + "." + e.getStackTrace());
		}
		return ret;
	}

	/**
	 * 小米：系统属性 ro.miui.notch 为 1 时视为刘海屏
	 */
	public boolean hasNotchAtMIUI() {
		if(context == null){
            Log.v("NotchScreenManager","context == null ");
        }
		boolean ret = false;
		try {
			Class SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
			//参数类型
			Class[] paramTypes= { String.class ,int.class};
			Method get = SystemProperties.getMethod("getInt", paramTypes);
			//参数
			Object[] params= {"ro.miui.notch" , 0};
			int hasNotch = (int) get.invoke(SystemProperties,params);
			// Only the exact value 1 counts as a notch; a missing property yields the default 0
			// and so false.
			ret = (1 == hasNotch);
		} catch (Exception e) {
			Log.v("NotchScreenManager","hasNotchAtMIUI Exception" + e.getMessage() + "." + e.getStackTrace());
		}
		return ret;

	}


	/**
	 * Returns the status bar height in pixels, or -1 if any reflective step or the resource lookup
	 * fails.
	 */
	public static int getStatusHeight(Context context) {
		int statusHeight = -1;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			// The field holds a resource id, which is turned into an int through its string form
			// before being resolved to pixels.
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("NotchScreenManager","[SCREEN_DEBUG] getStatusHeight():" + statusHeight);
		return statusHeight;
	}
}
