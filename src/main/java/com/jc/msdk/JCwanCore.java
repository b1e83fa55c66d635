/*
 * Client for the game SDK back end: init, login, account change, payment and device reporting all
 * go through request. request adds common parameters, signs them and turns the JSON reply into a
 * Bundle for the caller's listener. init must come first, because it stores the activity and
 * appkey that request and the role reports use. Login saves the user id in sq_prefs, and pay later
 * sends it as uid. Web dialogs expose WebBridge to page JavaScript, and register and purchase
 * results go to JCApplication's reporter.
 */
package com.jc.msdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jc.msdk.api.JCResultListener;
import com.jc.msdk.api.PurchaseReportBean;
import com.jc.msdk.api.RegisterReportBean;
import com.jc.msdk.api.sdk.JCAdEventManager;
import com.jc.msdk.api.tool.IScreenshotListener;
import com.plugin.core.PluginMultiSdkManager;
import com.sdk.net.HttpRequestCallBack;
import com.sdk.net.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JCwanCore {
    private static final String TAG = "JCwanCore";
    private static final String SQ_PREFS = "sq_prefs";
    private static final String USERID = "userid";
    /**
     * Created on the first getInstance call; all SDK state lives in this one object.
     */
    private static JCwanCore sInstance;

    /**
     * Set by init. request reads ids and the HTTP client through it, and the role reports and
     * showSQWebDialog use it too.
     */
    private Activity mActivity;
    /**
     * Appended to the signature string in request; it is never sent as a parameter itself.
     */
    private String mAppkey;
    private JCResultListener mSwitchAccountListener;
    private JCResultListener mBackToGameLoginListener;
    private IScreenshotListener mScreenshotListener;

    public static JCwanCore getInstance() {
        if (sInstance == null) {
            sInstance = new JCwanCore();
        }
        return sInstance;
    }

    public static void sendLog(String msg) {
        Log.i(TAG, msg);
    }

    public void init(final Activity activity, String appkey, final JCResultListener listener) {
        mActivity = activity;
        mAppkey = appkey;
        // The map must be mutable, because request adds the common parameters and sign to it.
        request("init", new HashMap<String, String>(), new JCResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                // The reporter gets afterPermission only after a successful init, and before the
                // caller is told.
                JCApplication.getReporter().afterPermission(activity);
                listener.onSuccess(bundle);
            }

            @Override
            public void onFailture(int code, String msg) {
                listener.onFailture(code, msg);
            }
        });
    }

    public void login(Activity activity, JCResultListener listener) {
        login(activity, false, listener);
    }

    /**
     * Sends the same request as login, but with new set to 1 instead of 0.
     */
    public void changeAccount(Activity activity, JCResultListener listener) {
        login(activity, true, listener);
    }

    private void login(final Activity activity, boolean newAccount, final JCResultListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("new", newAccount ? "1" : "0");
        request("login", params, new JCResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                // Saved for pay, which sends it as uid. A reply without userid stores null, which
                // SharedPreferences treats as a removal.
                activity.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE).edit()
                        .putString(USERID, bundle.getString("userid")).apply();
                // 新账号上报注册事件
                if ("1".equals(bundle.getString("is_new"))) {
                    JCApplication.getReporter().eventRegister(new RegisterReportBean("mobile", true));
                }
                listener.onSuccess(bundle);
            }

            @Override
            public void onFailture(int code, String msg) {
                listener.onFailture(code, msg);
            }
        });
    }

    public void pay(Activity activity, final String orderid, final String productName, final String priceName,
                    String serverName, String serverID, String extra, String userId, String userName,
                    int roleLevel, final float price, int dradio, final JCResultListener listener) {
        Map<String, String> params = new HashMap<>();
        // Empty when no login has stored a user id yet.
        params.put("uid", activity.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE).getString(USERID, ""));
        params.put("order_id", orderid);
        params.put("product_name", productName);
        params.put("price_name", priceName);
        params.put("server_name", serverName);
        params.put("server_id", serverID);
        params.put("ext", extra);
        params.put("role_id", userId);
        params.put("role_name", userName);
        params.put("role_level", String.valueOf(roleLevel));
        // String.valueOf on a float keeps the decimal, so a price of 6 is sent as 6.0.
        params.put("money", String.valueOf(price));
        params.put("dradio", String.valueOf(dradio));
        request("pay", params, new JCResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                reportPurchase(true);
                listener.onSuccess(bundle);
            }

            @Override
            public void onFailture(int code, String msg) {
                reportPurchase(false);
                listener.onFailture(code, msg);
            }

            // Runs on both outcomes, with the success flag. The price name fills the product id,
            // count is 1, currency is CNY, and the float price is truncated to whole units.
            private void reportPurchase(boolean success) {
                JCApplication.getReporter().eventPurchase(new PurchaseReportBean("item", productName, priceName,
                        1, "jcsdk", "CNY", success, (int) price, orderid));
            }
        });
    }

    public void showExitDailog(Activity activity, final JCResultListener listener) {
        // Only a button press reaches the listener. Exit gives an empty Bundle to onSuccess,
        // cancel gives code 0 to onFailture, and dismissing the dialog any other way calls
        // neither.
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSuccess(new Bundle());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFailture(0, "取消退出");
                    }
                })
                .show();
    }

    public void creatRoleInfo(HashMap<String, String> map) {
        uploadRoleEvent("create_role", map);
    }

    public void submitRoleInfo(HashMap<String, String> map) {
        uploadRoleEvent("enter_game", map);
    }

    public void upgradeRoleInfo(HashMap<String, String> map) {
        uploadRoleEvent("role_upgrade", map);
    }

    /**
     * Serializes the role map to a JSON object string and logs it under the event name. It needs
     * the activity stored by init.
     */
    private void uploadRoleEvent(String event, Map<String, String> map) {
        JCAdEventManager.getInstance(mActivity.getApplicationContext()).uploadEventLog(event, new JSONObject(map).toString());
    }

    public void performFeature(Activity activity, String key, String value, JCResultListener listener) {
        JCAdEventManager.getInstance(activity.getApplicationContext()).uploadEventLog(key, value);
        // Success is reported right after the event is handed over, without waiting for any
        // result.
        listener.onSuccess(new Bundle());
    }

    public void showSQWebDialog(String url) {
        showWebDialog(mActivity, url);
    }

    public void showUAgreement(Activity activity) {
        showWebDialog(activity, "http://vt-api." + PluginMultiSdkManager.getInstance().getHost() + "/sdk/agreement");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebDialog(Activity activity, String url) {
        WebView webView = new WebView(activity);
        // JavaScript must be on for the page to call the bridge, which is registered under the
        // name jcsdk. Each call builds a new WebView and a new dialog.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebBridge(activity), "jcsdk");
        webView.loadUrl(url);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(webView);
        dialog.show();
    }

    // 网页里的账号与工具操作
    public class WebBridge {
        /**
         * The activity the dialog was shown for; switchAccount logs in again through it.
         */
        private final Activity activity;

        WebBridge(Activity activity) {
            this.activity = activity;
        }

        /**
         * Page script calls these methods on a WebView background thread, not on the main thread.
         */
        @JavascriptInterface
        public void switchAccount() {
            // Sends the new-account login result to the listener set with
            // setSwitchAccountListener.
            changeAccount(activity, mSwitchAccountListener);
        }

        @JavascriptInterface
        public void logout() {
            // No request is made; the back-to-login listener is told directly.
            mBackToGameLoginListener.onSuccess(new Bundle());
        }

        // 截图，base64编码的PNG，没有截图时为空串
        @JavascriptInterface
        public String screenshot() {
            Bitmap bitmap = mScreenshotListener.createScreenshot();
            if (bitmap == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect. NO_WRAP keeps the Base64
            // text on one line for the page.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }

    public void reportMDev(String ids) {
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        // The reply and any failure are both ignored.
        request("mdev", params, new JCResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
            }

            @Override
            public void onFailture(int code, String msg) {
            }
        });
    }

    public void setSwitchAccountListener(JCResultListener listener) {
        mSwitchAccountListener = listener;
    }

    public void setBackToGameLoginListener(JCResultListener listener) {
        mBackToGameLoginListener = listener;
    }

    public void setScreenshotListener(IScreenshotListener listener) {
        mScreenshotListener = listener;
    }

    // 请求SDK后端：带上公共参数并签名，state为1时把data的字段交给onSuccess
    private void request(String api, Map<String, String> params, final JCResultListener listener) {
        final String url = "http://vt-api." + PluginMultiSdkManager.getInstance().getHost() + "/sdk/" + api;
        // Common parameters overwrite any caller value with the same key, and they change the
        // caller's map in place.
        params.put("gid", SDKDataUtils.getGID(mActivity));
        params.put("pid", SDKDataUtils.getPID(mActivity));
        params.put("refer", SDKDataUtils.getRefer(mActivity));
        params.put("dev", SDKDataUtils.getDev(mActivity));
        // Time is in seconds, not milliseconds: 1700000000123 ms becomes 1700000000.
        params.put("time", (System.currentTimeMillis() / 1000) + "");
        StringBuilder signStr = new StringBuilder();
        // TreeMap sorts the keys, and pairs are joined as key=value with no separator. For
        // example, a=1 and b=2 with appkey K are signed as md5 of a=1b=2K. sign is added
        // afterwards, so it is not part of its own input.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            signStr.append(entry.getKey()).append('=').append(entry.getValue());
        }
        params.put("sign", DecodeUtils.Md5(signStr + mAppkey));
        sendLog("request: " + url + ", " + params);
        HttpUtil.getInstance(mActivity).get(url, params, new HttpRequestCallBack() {
            @Override
            public void onRequestSuccess(String data) {
                // Escaped characters in the reply are turned back into text only for the log line.
                sendLog("response: > " + url + "\n   " + DecodeUtils.encodingtoStr(data));
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing or non-numeric state throws JSONException, which ends up as code
                    // -1.
                    int state = jsonObject.getInt("state");
                    // Any state other than 1 becomes the failure code, with msg as the message, or
                    // an empty string if msg is absent.
                    if (state != 1) {
                        listener.onFailture(state, jsonObject.optString("msg"));
                        return;
                    }
                    Bundle bundle = new Bundle();
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if (dataObj != null) {
                        // Every data value is copied with getString, so a number such as 10001
                        // arrives as the string 10001. A missing data object gives an empty
                        // Bundle.
                        for (Iterator<String> keys = dataObj.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            bundle.putString(key, dataObj.getString(key));
                        }
                    }
                    listener.onSuccess(bundle);
                } catch (JSONException e) {
                    listener.onFailture(-1, "解析数据失败");
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                sendLog("请求失败！ errorMsg = " + errorMsg);
                // Network errors and non-200 replies both arrive here and use code -1.
                listener.onFailture(-1, errorMsg);
            }
        });
    }
}
