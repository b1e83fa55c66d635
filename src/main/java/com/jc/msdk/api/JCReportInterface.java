/*
 * Reporter contract: init with a context, continue after permissions, then report registration and
 * purchase events.
 */
package com.jc.msdk.api;

import android.content.Context;

public interface JCReportInterface {
    void init(Context context) ;
    void afterPermission(Context context);
    // 上报注册事件
    void eventRegister(RegisterReportBean registerParam);
    // 上报充值事件
    void eventPurchase(PurchaseReportBean purchaseParam);

}
