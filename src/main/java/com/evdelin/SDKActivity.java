/*
 * Unity's activity with SDK setup on creation and the back key routed to Unity.
 */
package com.evdelin;

import android.os.Bundle;
import android.view.KeyEvent;

import com.alvelor.mysdk.NotchScreenManager;
import com.unity3d.player.UnityPlayerActivity;

public class SDKActivity extends UnityPlayerActivity {
	public static final String TAG = "SDKActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SQWanUtil.init(this);
		// Runs after super.onCreate and SQWanUtil.init, so the Unity player and the SDK are set up
		// before the notch check.
		NotchScreenManager.getInstance(this).initCheckNotchScreen(this);
	}

	// 返回键交给unity处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SQWanUtil.ReportKeyCode(keyCode);
			// Returning true consumes the key, so the activity does not finish. Other keys fall
			// through to the Unity player activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
