// Stand-in for the attribution SDK (outside code): the game events go to AppLog's logger.
package com.bytedance.applog;

public class GameReportHelper {
    public static void onEventPurchase(String type, String name, String id, int count, String channel,
                                       String currency, boolean success, int amount) {
        AppLog.log("purchase type=" + type + " name=" + name + " id=" + id + " count=" + count
                + " channel=" + channel + " currency=" + currency + " success=" + success + " amount=" + amount);
    }

    public static void onEventRegister(String method, boolean success) {
        AppLog.log("register method=" + method + " success=" + success);
    }
}
