// Stand-in for the attribution SDK (outside code): the logger that every event goes to.
package com.bytedance.applog;

public interface ILogger {
    void log(String content, Throwable e);
}
