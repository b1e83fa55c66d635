/*
 * Sends signed attribution requests to a backend and, when the backend approves, passes
 * registration and game events on to the AppLog library. Each upload reads ids from SDKDataUtils,
 * derives a cid from the refer string, and stamps the time in whole seconds. It then builds an MD5
 * signature over the key=value pairs in alphabetical order plus a constant suffix, and issues an
 * HTTP GET. One shared instance holds the context used for every read and request. Register and
 * event uploads report onward only when the response has state 1, and registration also needs
 * data.is_callback 1.
 */
package com.jc.msdk.api.sdk;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.jc.msdk.DecodeUtils;
import com.jc.msdk.JCwanCore;
import com.jc.msdk.SDKDataUtils;
import com.plugin.core.PluginMultiSdkManager;
import com.sdk.net.HttpRequestCallBack;
import com.sdk.net.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JCAdEventManager {

    /**
     * Created lazily and never replaced, so the context given to the first getInstance call is
     * used for every later upload.
     */
    private static JCAdEventManager sInstance;
    private Context mContext;

    /**
     * Once the instance exists, the context argument is ignored; the shown callers pass an
     * application context.
     */
    public static JCAdEventManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JCAdEventManager(context);
        }
        return sInstance;
    }

    private JCAdEventManager(Context context) {
        mContext = context;
    }

    /**
     * Reports device activation; the request carries the IMEI, and the response is only logged,
     * never acted on.
     */
    public void uploadActiveLog() {
        String url =
                "http://vt-api." + PluginMultiSdkManager.getInstance().getHost() + "/toutiao/activeCallback";
        String imei = SDKDataUtils.getIMEI(mContext);
        String gid = SDKDataUtils.getGID(mContext);
        String pid = SDKDataUtils.getPID(mContext);
        String refer = SDKDataUtils.getRefer(mContext);
        // refer is split on underscores and needs at least four parts to yield a cid: "a_b_c_d"
        // gives cid "c", while "a_b_c" falls back to "0".
        String referStr[] = refer.split("_");
        String cid;
        if (referStr.length < 4) {
            cid = "0";
        } else {
            cid = referStr[2];
        }
        String dev = SDKDataUtils.getDev(mContext);
        // Unix time in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
        String time = (System.currentTimeMillis() / 1000) + "";

        // The signature input is each key=value in alphabetical key order with no separators,
        // followed by a constant suffix. The map below must carry the same values, so adding,
        // renaming or reordering a parameter changes the digest.
        String signStr = "cid=" + cid + "dev=" + dev + "gid=" + gid + "imei=" + imei
                + "pid=" + pid + "refer=" + refer + "time=" + time + "YOUR_EVENT_SIGN_KEY";
        String signMd5 = DecodeUtils.Md5(signStr);
        Map<String, String> map = new HashMap<>();
        map.put("imei", imei);
        map.put("gid", gid);
        map.put("pid", pid);
        map.put("cid", cid);
        map.put("refer", refer);
        map.put("dev", dev);
        map.put("time", time);
        map.put("sign", signMd5);

        JCwanCore.sendLog("request: " + url + ", " + map.toString());

        // The callback only logs the outcome; a failed request is not retried here.
        HttpUtil.getInstance(mContext).get(url, map, new HttpRequestCallBack() {
            @Override
            public void onRequestSuccess(String s) {
                super.onRequestSuccess(s);
                JCwanCore.sendLog("response: > " + url + "\n   " + DecodeUtils.encodingtoStr(s));
            }

            @Override
            public void onRequestError(String errorNo) {
                super.onRequestError(errorNo);
                JCwanCore.sendLog("请求失败！ errorNo = " + errorNo);
            }
        });
    }

    /**
     * Asks the backend whether this registration should be reported. Only a reply with state 1 and
     * data.is_callback 1 leads to a registration report to GameReportHelper.
     */
    public void uploadRegisterLog() {
        JCwanCore.sendLog("上传注册事件到后端");
        String url =
                "http://atj-api." + PluginMultiSdkManager.getInstance().getHost() + "/toutiao/rlogsCallbackCheck";
        // userid is read from preferences and is an empty string until one is stored; it is signed
        // and sent as uid.
        String userid = getUserid(mContext);
        String gid = SDKDataUtils.getGID(mContext);
        String pid = SDKDataUtils.getPID(mContext);
        String refer = SDKDataUtils.getRefer(mContext);
        String referStr[] = refer.split("_");
        String cid;
        if (referStr.length < 4) {
            cid = "0";
        } else {
            cid = referStr[2];
        }
        String dev = SDKDataUtils.getDev(mContext);
        String time = (System.currentTimeMillis() / 1000) + "";

        String signStr = "cid=" + cid + "dev=" + dev + "gid=" + gid + "pid=" + pid + "refer=" + refer + "time=" + time
                + "uid=" + userid + "YOUR_EVENT_SIGN_KEY";
        String signMd5 = DecodeUtils.Md5(signStr);
        Map<String, String> map = new HashMap<>();
        map.put("uid", getUserid(mContext));
        map.put("gid", gid);
        map.put("pid", pid);
        map.put("cid", cid);
        map.put("refer", refer);
        map.put("dev", dev);
        map.put("time", time);
        map.put("sign", signMd5);
        HttpUtil.getInstance(mContext).get(url, map, new HttpRequestCallBack() {
            @Override
            public void onRequestSuccess(String data) {
                try {
                    JCwanCore.sendLog("response: > " + url + "\n   " + DecodeUtils.encodingtoStr(data));
                    // A response without state, or without data when state is 1, throws and lands
                    // in the catch below, so nothing is reported.
                    JSONObject jsonObject = new JSONObject(data);
                    int state = jsonObject.getInt("state");
                    if (state == 1) {
                        boolean isSend = false;
                        // optInt yields 0 when is_callback is absent, so only an explicit 1
                        // enables the report.
                        if (jsonObject.getJSONObject("data").optInt("is_callback") == 1) {
                            isSend = true;
                        }
                        JCwanCore.sendLog("是否要上报注册事件给头条？" + (isSend ? "要" : "不要"));
                        if (isSend) {
                            JCwanCore.sendLog("上报注册事件给头条");
                            // The registration type is fixed to mobile with success true,
                            // independent of any RegisterReportBean.
                            GameReportHelper.onEventRegister("mobile", true);
                        }
                    } else {
                        JCwanCore.sendLog("请求失败！state != 1");
                    }
                } catch (Exception e) {
                    JCwanCore.sendLog("解析数据失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                JCwanCore.sendLog("请求失败！ errorMsg = " + errorMsg);
            }
        });
        // Here the request is logged after the call is issued, unlike uploadActiveLog, which logs
        // before.
        JCwanCore.sendLog("request: " + url + ", " + map.toString());
    }

    private final String SQ_PREFS = "sq_prefs";
    private final String USERID = "userid";
    /**
     * Reads userid from the private sq_prefs store and returns an empty string when it is absent;
     * JrttReporter reads the same key.
     */
    public String getUserid(Context context) {
        return context.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE).getString(USERID, "");
    }

    /**
     * Uploads a named game event, sending and signing paramsData through its string form. After a
     * state 1 response, the same event and parameters go to AppLog.
     */
    public void uploadEventLog(final String event, Object paramsData) {
        JCwanCore.sendLog("上传游戏行为事件到后端: " + event + " - " + paramsData);
        String url =
                "http://atj-api." + PluginMultiSdkManager.getInstance().getHost() + "/toutiao/eventReport";
        String userid = getUserid(mContext);
        String gid = SDKDataUtils.getGID(mContext);
        String pid = SDKDataUtils.getPID(mContext);
        String refer = SDKDataUtils.getRefer(mContext);
        String referStr[] = refer.split("_");
        String cid;
        if (referStr.length < 4) {
            cid = "0";
        } else {
            cid = referStr[2];
        }
        String dev = SDKDataUtils.getDev(mContext);
        String time = (System.currentTimeMillis() / 1000) + "";

        // event and params join the alphabetical sequence, event between dev and gid and params
        // between gid and pid.
        String signStr = "cid=" + cid + "dev=" + dev + "event=" + event + "gid=" + gid
                + "params=" + paramsData + "pid=" + pid + "refer=" + refer + "time=" + time
                + "uid=" + userid + "YOUR_EVENT_SIGN_KEY";
        String signMd5 = DecodeUtils.Md5(signStr);
        Map<String, String> map = new HashMap<>();
        map.put("uid", getUserid(mContext));
        map.put("gid", gid);
        map.put("pid", pid);
        map.put("cid", cid);
        map.put("refer", refer);
        map.put("event", event);
        map.put("params", paramsData.toString());
        map.put("dev", dev);
        map.put("time", time);
        map.put("sign", signMd5);
        HttpUtil.getInstance(mContext).get(url, map, new HttpRequestCallBack() {
            @Override
            public void onRequestSuccess(String data) {
                try {
                    JCwanCore.sendLog("response: > " + url + "\n   " + DecodeUtils.encodingtoStr(data));
                    JSONObject jsonObject = new JSONObject(data);
                    int state = jsonObject.getInt("state");
                    if (state == 1) {
                        JCwanCore.sendLog("上报游戏行为事件给头条: " + event);
                        // Passes the string form on, which reportEventLog must be able to parse as
                        // a JSON object.
                        reportEventLog(event, paramsData.toString());
                    } else {
                        JCwanCore.sendLog("上报失败！");
                    }
                } catch (Exception e) {
                    JCwanCore.sendLog("解析数据失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                JCwanCore.sendLog("请求失败！" + errorMsg);
            }
        });
        JCwanCore.sendLog("request: " + url + ", " + map.toString());
    }

    /**
     * Sends the event to AppLog.onEventV3 with params parsed as a JSON object. A string that is
     * not an object, such as "[1]" or "abc", throws JSONException, which is caught, and the event
     * is dropped.
     */
    private void reportEventLog(String event, String params) {
        JCwanCore.sendLog(event + " --- " + params);
        try {
            AppLog.onEventV3(event, new JSONObject(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
