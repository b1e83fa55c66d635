/*
 * Passes messages from Java to Unity and converts between maps, strings and JSON. The shared
 * instance is created on first use.
 */
package com.alvelor.mysdk;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidToUnity {
	// Unity场景中接收SDK消息的对象
	private static final String GAME_OBJECT = "SDKManager";
	private static AndroidToUnity instance;

	public static AndroidToUnity instance() {
		if (instance == null) {
			instance = new AndroidToUnity();
		}
		return instance;
	}

	/**
	 * Every message goes to the scene object SDKManager. The method argument names the receiving
	 * script method, and json is its single string argument.
	 */
	public void SendSDKMessage(String method, String json) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, method, json);
	}

	public static String JSONStringer(Map<String, String> map) {
		return new JSONObject(map).toString();
	}

	/**
	 * Returns null instead of throwing when json is not valid JSON, so callers must check for
	 * null.
	 */
	public static JSONObject StringToJsonObject(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}
}
