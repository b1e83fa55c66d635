/*
 * Application entry that installs a JrttReporter and hands the attached base context to IdsHelper.
 */
package com.jc.msdk.api.sdk;

import android.content.Context;

import com.jc.msdk.JCApplication;
import com.oaid.IdsHelper;

public class JrttApplication extends JCApplication {

    @Override
    public void onCreate() {
        // Set before super.onCreate so the reporter exists during base startup.
        setReporter(new JrttReporter());
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // oaid 初始化
        IdsHelper.attachBaseContext(base);
    }
}
