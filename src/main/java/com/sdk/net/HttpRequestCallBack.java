/*
 * Base callback with empty defaults, so subclasses override only the outcomes they need.
 */
package com.sdk.net;

public class HttpRequestCallBack {
    public void onRequestSuccess(String data) {
    }

    public void onRequestError(String errorMsg) {
    }
}
