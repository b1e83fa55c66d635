// Stand-in for the attribution SDK (outside code): its start settings.
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;
    ILogger logger;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    /**
     * These three setters have empty bodies here, so the settings are ignored, unlike the real
     * InitConfig.
     */
    public void setUriConfig(int uriConfig) {
    }

    public void setEnablePlay(boolean enablePlay) {
    }

    public void setAutoStart(boolean autoStart) {
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }
}
