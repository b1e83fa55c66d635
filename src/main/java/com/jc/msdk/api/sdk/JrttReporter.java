/*
 * Implements the reporting contract on top of the AppLog library. init stores the context;
 * afterPermission starts AppLog from manifest meta-data, sends the activation log and fetches the
 * OAID. Registrations are delegated to JCAdEventManager, which lets the backend decide. Purchases
 * are reported directly when refer starts with sy; otherwise a signed request asks the backend
 * whether to report and with which amount. init must run before eventRegister or eventPurchase,
 * because both use the stored context.
 */
package com.jc.msdk.api.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.jc.msdk.DecodeUtils;
import com.jc.msdk.JCwanCore;
import com.jc.msdk.SDKDataUtils;
import com.jc.msdk.api.JCReportInterface;
import com.jc.msdk.api.PurchaseReportBean;
import com.jc.msdk.api.RegisterReportBean;
import com.oaid.IdsBean;
import com.oaid.IdsHelper;
import com.plugin.core.PluginMultiSdkManager;
import com.sdk.net.HttpRequestCallBack;
import com.sdk.net.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JrttReporter implements JCReportInterface {

    /**
     * Built once when the class loads, so PluginMultiSdkManager must already return its host by
     * then; later host changes are not picked up.
     */
    private static final String URL_INIT_JRTT_PARAM =
            "http://vt-api." + PluginMultiSdkManager.getInstance().getHost() + "/toutiao/getCbkLimitState";
    private Context context;
    /**
     * Overwritten by every purchase check with the current refer from SDKDataUtils.
     */
    private String refer;
    /**
     * Starts true and is replaced on each state 1 purchase response by whether data.is_callback
     * was 1; it only decides the report inside that same response.
     */
    private boolean isUploadPayData = true;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void afterPermission(Context context) {
        // AppLog is started first, before the activation log and the OAID lookup, which both use
        // the application context.
        initJrttSDK(context);
        JCAdEventManager.getInstance(context.getApplicationContext()).uploadActiveLog();
        JCwanCore.sendLog("开始获取oaid");
        // The OAID arrives asynchronously, and its string form is passed to JCwanCore.reportMDev
        // once available.
        new IdsHelper().getId(context.getApplicationContext(), new IdsHelper.CallBack() {
            @Override
            public void OnOAIDAvalid(IdsBean oaidBean) {
                JCwanCore.sendLog("获取到oaid --> " + oaidBean);
                JCwanCore.getInstance().reportMDev(oaidBean.toString());
            }
        });
    }

    /**
     * Requires appId and channel entries in the manifest meta-data and strips their prefixes, e.g.
     * APPID_123 becomes 123 and CHANNEL_abc becomes abc.
     */
    private void initJrttSDK(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String appId = info.metaData.getString("appId");
            appId = appId.replace("APPID_", "");
            String channel = info.metaData.getString("channel");
            channel = channel.replace("CHANNEL_", "");
            Log.e("TeaLog", "appId: " + appId + ", channel: " + channel);
            InitConfig config = new InitConfig(appId, channel);
            config.setUriConfig(0);
            config.setEnablePlay(true);
            config.setAutoStart(true);
            // AppLog's own log lines are forwarded to JCwanCore.sendLog with a ttsdk prefix.
            config.setLogger(new ILogger() {
                @Override
                public void log(String content, Throwable e) {
                    JCwanCore.sendLog("ttsdk-->" + content);
                }
            });
            AppLog.init(context, config);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void eventRegister(RegisterReportBean registerParam) {
        // registerParam is not used; JCAdEventManager lets the backend decide whether a
        // registration is reported.
        JCAdEventManager.getInstance(context.getApplicationContext()).uploadRegisterLog();
    }

    @Override
    public void eventPurchase(final PurchaseReportBean purchaseParam) {
        // 上报充值事件
        checkUploadPayEvent(purchaseParam);
    }

    private final String SQ_PREFS = "sq_prefs";
    private final String USERID = "userid";

    /**
     * Same sq_prefs userid lookup as JCAdEventManager, returning an empty string when unset.
     */
    public String getUserid(Context context) {
        return context.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE).getString(USERID, "");
    }

    /**
     * Either reports the purchase at once or asks the backend first. Any exception while building
     * or sending the request is caught at the end and only logged.
     */
    private void checkUploadPayEvent(final PurchaseReportBean purchaseReportBean) {
        JCwanCore.sendLog("checkUploadPayEvent");
        try {
            String userid = getUserid(context);
            String gid = SDKDataUtils.getGID(context);
            String pid = SDKDataUtils.getPID(context);
            refer = SDKDataUtils.getRefer(context);
            // refer 以 sy 开头时直接上报，不经后端校验
            if (refer.startsWith("sy")) {
                JCwanCore.sendLog("refer is startwith sy --> " + refer);
                GameReportHelper.onEventPurchase(purchaseReportBean.getProductType(),
                        purchaseReportBean.getProductName(),
                        purchaseReportBean.getProductId(),
                        purchaseReportBean.getCount(),
                        purchaseReportBean.getChannel(),
                        purchaseReportBean.getCurrency(),
                        purchaseReportBean.isSuccess(),
                        purchaseReportBean.getPrice());
                return;
            }
            String referStr[] = refer.split("_");
            // Unlike JCAdEventManager, three parts are enough here: "a_b_c" gives cid "c", while
            // "a_b" gives "0".
            String cid = referStr.length < 3 ? "0" : referStr[2];
            String time = (System.currentTimeMillis() / 1000) + "";
            String amount = purchaseReportBean.getPrice() + "";
            // The success flag is sent as "1" or "0".
            String is_success = purchaseReportBean.isSuccess() ? "1" : "0";
            // Only cid, gid, pid, refer, time and uid are signed, in alphabetical order with no
            // separators; amount, is_success and moid are sent but left out of the signature.
            String signParams =
                    "cid=" + cid + "gid=" + gid + "pid=" + pid + "refer="
                            + refer + "time=" + time + "uid=" + userid;
            // This suffix differs from the one used by JCAdEventManager's event uploads.
            String signStr = signParams + "YOUR_PAY_SIGN_KEY";
            Map<String, String> map = new HashMap<>();
            String signMd5 = DecodeUtils.Md5(signStr);
            JCwanCore.sendLog("JRTT before signed: " + signParams);
            JCwanCore.sendLog("JRTT after signed: " + signMd5);
            map.put("gid", gid);
            map.put("pid", pid);
            map.put("refer", refer);
            map.put("uid", userid);
            map.put("cid", cid);
            map.put("sign", signMd5);
            map.put("time", time);
            map.put("amount", amount);
            map.put("is_success", is_success);
            map.put("moid", purchaseReportBean.getOrderId());
            JCwanCore.sendLog("request: > " + URL_INIT_JRTT_PARAM + "\n    " + map.toString());
            HttpUtil.getInstance(context).get(URL_INIT_JRTT_PARAM, map, new HttpRequestCallBack() {
                @Override
                public void onRequestSuccess(String data) {
                    try {
                        JCwanCore.sendLog("response: > " + URL_INIT_JRTT_PARAM + "\n   "
                                + DecodeUtils.encodingtoStr(data));
                        JSONObject jsonObject = new JSONObject(data);
                        int state = jsonObject.getInt("state");
                        if (state == 1) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            int isCallback = dataObj.optInt("is_callback");
                            // optInt gives 0 when amount is missing; this server amount, not the
                            // local price, is what gets reported.
                            int amount = dataObj.optInt("amount");
                            // Stored on the instance, but only read on the next line.
                            isUploadPayData = isCallback == 1;
                            if (isUploadPayData) {
                                GameReportHelper.onEventPurchase(purchaseReportBean.getProductType(),
                                        purchaseReportBean.getProductName(),
                                        purchaseReportBean.getProductId(),
                                        purchaseReportBean.getCount(),
                                        purchaseReportBean.getChannel(),
                                        purchaseReportBean.getCurrency(),
                                        purchaseReportBean.isSuccess(),
                                        amount);
                            }
                        } else {
                            JCwanCore.sendLog("请求失败！state != 1");
                        }
                    } catch (JSONException e) {
                        JCwanCore.sendLog("解析数据失败");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestError(String errorMsg) {
                    JCwanCore.sendLog("请求失败！ errorMsg = " + errorMsg);
                }
            });
        } catch (Exception e) {
            JCwanCore.sendLog("请求控制参数出错！");
            e.printStackTrace();
        }
    }

}
