/*
 * Supplies the bitmap that WebBridge.screenshot encodes; null yields an empty string.
 */
package com.jc.msdk.api.tool;

import android.graphics.Bitmap;

public interface IScreenshotListener {
    Bitmap createScreenshot();
}
