/*
 * Provides the back-end host, read from the system property jc.sdk.host and cached. If the
 * property is unset, host stays null and is read again on each call.
 */
package com.plugin.core;

public class PluginMultiSdkManager {
    // SDK后端域名的设置项（系统属性）
    public static final String HOST_PROPERTY = "jc.sdk.host";
    private static PluginMultiSdkManager sInstance;
    private String host;

    public static PluginMultiSdkManager getInstance() {
        if (sInstance == null) {
            sInstance = new PluginMultiSdkManager();
        }
        return sInstance;
    }

    public String getHost() {
        if (host == null) {
            host = System.getProperty(HOST_PROPERTY);
        }
        return host;
    }
}
