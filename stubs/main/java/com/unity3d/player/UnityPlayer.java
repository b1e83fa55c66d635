// Stand-in for the Unity engine (host program), not the engine itself: it prints each message that
// the Android side sends to the game and, for "captureScreen", does the game's part of a capture.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.FileOutputStream;
import java.io.IOException;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + " " + message);
        if ("captureScreen".equals(method)) {
            Bitmap screen = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            screen.eraseColor(Color.BLUE);
            String path = currentActivity.getExternalFilesDir(null).getPath() + "/AndroidScreenshot.png";
            try (FileOutputStream out = new FileOutputStream(path)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
