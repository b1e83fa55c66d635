/*
 * Keeps the reporter in a static field that JCwanCore reads. setReporter must run before onCreate,
 * because onCreate initializes the reporter.
 */
package com.jc.msdk;

import android.app.Application;

import com.jc.msdk.api.JCReportInterface;

public class JCApplication extends Application {
    private static JCReportInterface sReporter;

    public void setReporter(JCReportInterface reporter) {
        sReporter = reporter;
    }

    static JCReportInterface getReporter() {
        return sReporter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sReporter.init(this);
    }
}
