// Stand-in for the attribution SDK (outside code): each event goes, with its values, to the
// configured ILogger instead of the attribution service.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

public class AppLog {
    private static InitConfig config;

    /**
     * The real AppLog.init also starts the SDK's collection and upload; here it only keeps the
     * config.
     */
    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init appId=" + config.appId + " channel=" + config.channel);
    }

    public static void onEventV3(String event, JSONObject params) {
        log("onEventV3 " + event + " " + params);
    }

    static void log(String content) {
        if (config != null && config.logger != null) {
            config.logger.log(content, null);
        }
    }
}
