/*
 * Result callback: a Bundle on success, else an error code and message.
 */
package com.jc.msdk.api;

import android.os.Bundle;

public interface JCResultListener {
    void onSuccess(Bundle bundle);
    void onFailture(int code, String msg);
}
