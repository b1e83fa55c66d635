/*
 * Bridges a Unity game to the JCwanCore SDK, turning each SDK result into a string map that
 * AndroidToUnity.JSONStringer serializes and SendSDKMessage delivers under an event name such as
 * loginSuccess, loginFail or loginOut. init must run first: it stores the activity that every
 * later call uses and registers the SDK init, account-switch, back-to-login and screenshot
 * callbacks. The methods share static state: the init status polled by login, the logout flag, and
 * the token, gid and pid cached by the account-switch callback. login reads that state to choose
 * between replaying cached credentials, opening account change, waiting for init, or starting the
 * SDK login.
 */
package com.evdelin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alvelor.mysdk.AndroidToUnity;
import com.jc.msdk.JCwanCore;
import com.jc.msdk.api.JCAppConfig;
import com.jc.msdk.api.JCResultListener;
import com.jc.msdk.api.tool.IScreenshotListener;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SQWanUtil {
	/**
	 * Set by init. Every SDK call, every runOnUiThread and the screenshot path read it, so init
	 * must run before any other method here.
	 */
	private static SDKActivity _content;
	private static JCAppConfig config;
	/**
	 * Stays 0 until the asynchronous init callback arrives, then becomes 1 on success or -1 on
	 * failure. login branches on these three values.
	 */
	private static int sdk_init = 0;

	/**
	 * Counts the 500 ms retries login makes while sdk_init is still 0. At 5 retries login stops
	 * waiting and reports loginFail.
	 */
	private static int sdkInitCount = 0;
	/**
	 * Set by the account-switch and back-to-login callbacks and by logout. The next login clears
	 * it and takes the replay-or-changeAccount branch instead of a fresh SDK login.
	 */
	private static boolean sdk_logout = false;
	/**
	 * token, gid and pid are filled by the account-switch callback, then consumed and reset to
	 * empty by login. logout also clears them.
	 */
	private  static  String token = "";
	private  static  String gid = "";
	private  static  String pid = "";
	private  static  String appkey="YOUR_APP_KEY";
	/**
	 * Holds the URL so that the runnable posted by showSQWebDialog can read it later on the UI
	 * thread.
	 */
	private static String webDialugUrl = "";


	public static void init(SDKActivity activity) {
		_content=activity;
		_SDKInit();
	}

	/**
	 * The init result arrives through a callback, so sdk_init stays 0 until the SDK answers. login
	 * covers that gap by retrying.
	 */
	public static void _SDKInit() {
		JCwanCore.getInstance().init(_content, appkey, new JCResultListener() {
			@Override
			public void onSuccess(Bundle arg0) {
				Log.i(SDKActivity.TAG, "初始化完成");
				sdk_init = 1;
			}

			@Override
			public void onFailture(int arg0, String arg1) {
				Log.i(SDKActivity.TAG, "初始化失败");
				sdk_init = -1;
			}
		});


		// After a successful in-SDK account switch, the new credentials are cached and sdk_logout
		// is set, and Unity is told loginOut/logoutSuccess so the game returns to its login step.
		// The following login call then replays these credentials as loginSuccess without opening
		// SDK UI.
		JCwanCore.getInstance().setSwitchAccountListener(new JCResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {//用户切换登录账号成功

				HashMap<String, String> _map = new HashMap<String, String>();
				_map.put("token", bundle.getString("token"));
				_map.put("gid", bundle.getString("gid"));
				_map.put("pid", bundle.getString("pid"));
				_map.put("fun", "logoutSuccess");

				sdk_logout = true;
				token = bundle.getString("token");
				gid = bundle.getString("gid");
				pid = bundle.getString("pid");
				String json = AndroidToUnity.JSONStringer(_map);
				AndroidToUnity.instance().SendSDKMessage("loginOut", json);
			}

			@Override
			public void onFailture(int code, String arg1) {//用户切换验证异常

				HashMap<String, String> _map = new HashMap<String, String>();

				_map.put("fun", "logoutFail");
				_map.put("code", String.valueOf(code));
				_map.put("msg", arg1);
				String json = AndroidToUnity.JSONStringer(_map);
				AndroidToUnity.instance().SendSDKMessage("loginOut", json);
			}
		});

		/**
		 * 用户登出，返回SDK游戏登录界面的监听
		 */
		JCwanCore.getInstance().setBackToGameLoginListener(new JCResultListener() {
			// Sets sdk_logout but caches no credentials. If the cache is empty at that point, the
			// next login goes to changeAccount.
			@Override
			public void onSuccess(Bundle arg0) {//登出到登录界面验证成功
				sdk_logout = true;
				HashMap<String, String> _map = new HashMap<String, String>();
				_map.put("fun", "logoutSuccess");
				String json = AndroidToUnity.JSONStringer(_map);
				AndroidToUnity.instance().SendSDKMessage("loginOut", json);
			}
			@Override
			public void onFailture(int code, String mess) {//登出到登录界面验证失败
			}
		});


		// The SDK calls this to get a bitmap. The code asks Unity, via the captureScreen event, to
		// write AndroidScreenshot.png into the app's external files directory, then blocks while
		// polling for that file. Timing: it sleeps 1 s first, then runs at most 5 checks
		// (totalTime 1000 to 5000), sleeping 1 s after each miss, so it gives up after about 6 s.
		// An exception, including an interrupted sleep, also leaves the bitmap null.
		JCwanCore.getInstance().setScreenshotListener(new IScreenshotListener() {
			@Override
			public Bitmap createScreenshot() {
				Bitmap bitmap = null;
				try{
					HashMap<String,String> _map = new HashMap<String,String>();
					_map.put("fun", "captureScreen");
					String _json = AndroidToUnity.JSONStringer(_map);
					AndroidToUnity.instance().SendSDKMessage("captureScreen", _json);

					Thread.sleep(1000);

					int delayTime  = 5000;
					int totalTime = 0;

					// Poll for the screenshot file written by Unity
					while(totalTime < delayTime){
						int delayInterval = 1000;

						totalTime += delayInterval;
						String path = _content.getExternalFilesDir(null).getPath()+"/AndroidScreenshot.png";

						File file = new File(path);
						if(file.exists()){
							bitmap = BitmapFactory.decodeFile(path);
							break;
						}else{
							Thread.sleep(1000);
						}
					}


				}catch (Exception e){
					e.printStackTrace();
				}
				// A null bitmap is only logged as a failure and is still returned to the SDK.
				if(bitmap == null){
					Log.v(SDKActivity.TAG,"截图失败");
				}else{
					Log.v(SDKActivity.TAG,"截图成功");
				}

				return bitmap;
			}
		});

	}
	/**
	 * The logout branch clears the flag first. If all three cached values are non-empty, they are
	 * sent once as loginSuccess and wiped, so a later login cannot replay them. Otherwise it falls
	 * through to changeAccount.
	 */
	public static void login() {
		if(sdk_logout){
			sdk_logout = false;

			if(!"".equals(token) && !"".equals(gid) && !"".equals(pid)){

				HashMap<String,String> _map = new HashMap<String,String>();
				_map.put("token", token);
				_map.put("gid", gid);
				_map.put("pid", pid);
				_map.put("fun", "login");
				token = "";
				gid = "";
				pid = "";
				String _json = AndroidToUnity.JSONStringer(_map);
				AndroidToUnity.instance().SendSDKMessage("loginSuccess", _json);

			}else{
				changeAccount();
			}
		}else{
			// While init is pending, login re-posts itself every 500 ms, and the runnable
			// increments the count before calling login. Worked example: the count goes 1 through
			// 5, and the fifth retry finds 5 >= 5 and sends loginFail with an empty code, about
			// 2.5 s after the first call. new Handler() binds to the calling thread's Looper, so
			// this path needs a caller thread that has one.
			if(SQWanUtil.sdk_init == 0)
			{
				if(sdkInitCount>=5)
				{
					HashMap<String,String> _map = new HashMap<String,String>();
					_map.put("msg", "登录-初始化失败");
					_map.put("code", "");
					_map.put("fun", "login");
					String _json = AndroidToUnity.JSONStringer(_map);
					AndroidToUnity.instance().SendSDKMessage("loginFail",_json);
				}else{
					Handler handler = new Handler();
					Runnable runnable = new Runnable(){
						@Override
						public void run() {
							sdkInitCount+=1;
							login();
						}
					};
					handler.postDelayed(runnable,500);
				}
				return;
			}else if(SQWanUtil.sdk_init == -1) {
				HashMap<String, String> _map = new HashMap<String, String>();
				_map.put("msg", "登录-初始化失败");
				_map.put("code", "");
				_map.put("fun", "login");
				String _json = AndroidToUnity.JSONStringer(_map);
				AndroidToUnity.instance().SendSDKMessage("loginFail", _json);
				return;
			}
			// On success, the token, pid and gid locals shadow the static fields, so a fresh SDK
			// login sends its credentials straight to Unity and leaves the cache untouched.
			_content.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JCwanCore.getInstance().login(_content, new JCResultListener() {
						@Override
						public void onSuccess(Bundle bundle) {
							HashMap<String,String> _map = new HashMap<String,String>();
							String token = bundle.getString("token");
							String pid = bundle.getString("pid");
							String gid = bundle.getString("gid");
							Log.i(SDKActivity.TAG, "login:pid:" + pid + ",gid:" + gid);
							_map.put("token", token);
							_map.put("gid", gid);
							_map.put("pid", pid);
							_map.put("fun", "login");
							String _json = AndroidToUnity.JSONStringer(_map);
							AndroidToUnity.instance().SendSDKMessage("loginSuccess", _json);
						}

						@Override
						public void onFailture(int code, String mess) {
							HashMap<String,String> _map = new HashMap<String,String>();
							Log.i(SDKActivity.TAG, "loginFail:" + mess + "," + code);
							_map.put("msg", mess);
							_map.put("code", ""+code);
							_map.put("fun", "login");
							String _json = AndroidToUnity.JSONStringer(_map);
							AndroidToUnity.instance().SendSDKMessage("loginFail",_json);
						}
					});
				}
			});

		}
	}

	/**
	 * Opens the SDK account-change UI on the UI thread. Unlike the switch-account listener, it
	 * reports the outcome as a login result (loginSuccess or loginFail with fun "login") and
	 * caches nothing.
	 */
	public static void changeAccount() {
		_content.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JCwanCore.getInstance().changeAccount(_content, new JCResultListener() {
					@Override
					public void onSuccess(Bundle arg0) {//用户切换登录账号成功

						HashMap<String, String> _map = new HashMap<String, String>();
						_map.put("token", arg0.getString("token"));
						_map.put("gid", arg0.getString("gid"));
						_map.put("pid", arg0.getString("pid"));
						_map.put("fun", "login");

						String json = AndroidToUnity.JSONStringer(_map);
						AndroidToUnity.instance().SendSDKMessage("loginSuccess", json);
					}

					@Override
					public void onFailture(int arg0, String arg1) {//用户切换验证异常

						HashMap<String, String> _map = new HashMap<String, String>();
						_map.put("msg", arg1);
						_map.put("code", String.valueOf(arg0));
						_map.put("fun", "login");
						String json = AndroidToUnity.JSONStringer(_map);
						AndroidToUnity.instance().SendSDKMessage("loginFail", json);
					}
				});
			}
		});
	}

	/**
	 * Acts only on local state and does not call the SDK. With the cache cleared and sdk_logout
	 * set, the next login always goes to changeAccount.
	 */
	public static void logout() {
		sdk_logout = true;
		token = "";
		pid = "";
		gid = "";
		HashMap<String, String> _map = new HashMap<String, String>();
		_map.put("fun", "logoutSuccess");
		String json = AndroidToUnity.JSONStringer(_map);
		AndroidToUnity.instance().SendSDKMessage("loginOut", json);
	}
	
	/**
	 * Any missing or mistyped key makes getString or getInt throw. The catch only logs, so the SDK
	 * pay call is skipped and Unity receives no message at all. The event names rechargeSuccess
	 * and rechageFail are spelled differently, and Unity must match each exactly as written.
	 */
	public static void pay(String json){
		JSONObject _json = AndroidToUnity.StringToJsonObject(json);
		try {
			String orderid = _json.getString("outOrderID");
			String productName = _json.getString("productName");
			String priceName = _json.getString("priceName");
			String serverName = _json.getString("serverID");
			String serverID = _json.getString("serverID");
			String extra = _json.getString("dext");
			String user_id = _json.getString("playerId");
			String user_name = _json.getString("playerName");
			int role_level = _json.getInt("level");
			float price = _json.getInt("price");
			int dradio = _json.getInt("dradio");

			JCwanCore.getInstance().pay(_content, orderid, productName, priceName,serverName, serverID, extra
					, user_id, user_name	, role_level, price, dradio, new JCResultListener() {
				@Override
					public void onSuccess(Bundle bundle) {
						HashMap<String,String> _map = new HashMap<String,String>();
						_map.put("fun", "rechage");
						String result = AndroidToUnity.JSONStringer(_map);
						AndroidToUnity.instance().SendSDKMessage("rechargeSuccess", result);
					}
					@Override
					public void onFailture(int tag, String message) {
						HashMap<String,String> _map = new HashMap<String,String>();
						_map.put("fun", "rechage");
						_map.put("code", String.valueOf(tag));
						_map.put("msg", message);
						String result = AndroidToUnity.JSONStringer(_map);
						AndroidToUnity.instance().SendSDKMessage("rechageFail", result);
					}
				});

		} catch (Exception e) {
			Log.i(SDKActivity.TAG, "储值异常:" + e.getMessage()+","+e.getStackTrace());
		}

	}

	/**
	 * Only the success path reaches Unity, as exitGame with value "true". A failure sends nothing,
	 * so the game keeps running.
	 */
	public static void showExitDailog() {
		JCwanCore.getInstance().showExitDailog(_content, new JCResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				HashMap<String, String> _map = new HashMap<String, String>();
				_map.put("fun", "ShowExitDiagon");
				_map.put("value","true");

				String json = AndroidToUnity.JSONStringer(_map);
				AndroidToUnity.instance().SendSDKMessage("exitGame", json);
			}

			@Override
			public void onFailture(int code, String message) {
			}
		});
	}

	/**
	 * 角色创建 
	 * @param json
	 */
	public static void reportCreateRole(String json) {
		// Field names are renamed for the SDK: level becomes roleLevel, money becomes balance,
		// roleTime becomes roleCTime and levelTime becomes roleLevelMTime. serverName is filled
		// from serverId and partyName is always empty. A missing key aborts the report, and the
		// error is only logged.
		try {
			JSONObject _json = AndroidToUnity.StringToJsonObject(json);
			Log.i(SDKActivity.TAG, "reportCreateRole:" + json);
			String serverId = _json.getString("serverId");
			String roleId = _json.getString("roleId");
			String roleName = _json.getString("roleName");
			String roleLevel = _json.getString("level");

			String mon = _json.getString("money");
			String vipLevel = _json.getString("vipLevel");

			String createTime = _json.getString("roleTime");
			String levelUpTime = _json.getString("levelTime");

			HashMap<String, String> map = new HashMap<>();

			map.put("serverId", serverId);
			map.put("serverName", serverId);
			map.put("roleId", roleId);
			map.put("roleName", roleName);
			map.put("roleLevel", roleLevel);
			map.put("balance", mon);
			map.put("partyName", "");
			map.put("vipLevel", vipLevel);
			map.put("roleCTime", createTime);
			map.put("roleLevelMTime", levelUpTime);

			JCwanCore.getInstance().creatRoleInfo(map);
		} catch (Exception e) {
			Log.i(SDKActivity.TAG, "reportCreateRole" + e.getMessage()+","+e.getStackTrace());
		}
	}

	/**
	 * 进入游戏 
	 * @param json
	 */
	public static void reportEnterInfo(String json) {
		// Uses the same mapping as reportCreateRole, including serverName taken from serverId, but
		// submits it through submitRoleInfo.
		try {
			JSONObject _json = AndroidToUnity.StringToJsonObject(json);
			Log.i(SDKActivity.TAG, "reportEnterInfo:" + json);
			String serverId = _json.getString("serverId");
			String roleId = _json.getString("roleId");
			String roleName = _json.getString("roleName");
			String roleLevel = _json.getString("level");

			String mon = _json.getString("money");
			String vipLevel = _json.getString("vipLevel");

			String createTime = _json.getString("roleTime");
			String levelUpTime = _json.getString("levelTime");

			HashMap<String, String> map = new HashMap<>();

			map.put("serverId", serverId);
			map.put("serverName", serverId);
			map.put("roleId", roleId);
			map.put("roleName", roleName);
			map.put("roleLevel", roleLevel);
			map.put("balance", mon);
			map.put("partyName", "");
			map.put("vipLevel", vipLevel);
			map.put("roleCTime", createTime);
			map.put("roleLevelMTime", levelUpTime);

			JCwanCore.getInstance().submitRoleInfo(map);
		} catch (Exception e) {
			Log.i(SDKActivity.TAG, "reportEnterInfo" + e.getMessage()+","+e.getStackTrace());
		}
	}

	/**
	 * 角色升级 
	 * @param json
	 */
	public static void reportUpgradeInfo(String json) {
		// Differs from the other two role reports in reading serverName from the JSON, so the
		// payload from Unity must contain that key.
		try {
			JSONObject _json = AndroidToUnity.StringToJsonObject(json);
			Log.i(SDKActivity.TAG, "reportUpgradeInfo:" + json);
			String serverId = _json.getString("serverId");
			String serverName= _json.getString("serverName");
			String roleId = _json.getString("roleId");
			String roleName = _json.getString("roleName");
			String roleLevel = _json.getString("level");

			String mon = _json.getString("money");
			String vipLevel = _json.getString("vipLevel");

			String createTime = _json.getString("roleTime");
			String levelUpTime = _json.getString("levelTime");

			HashMap<String, String> map = new HashMap<>();

			map.put("serverId", serverId);
			map.put("serverName", serverName);
			map.put("roleId", roleId);
			map.put("roleName", roleName);
			map.put("roleLevel", roleLevel);
			map.put("balance", mon);
			map.put("partyName", "");
			map.put("vipLevel", vipLevel);
			map.put("roleCTime", createTime);
			map.put("roleLevelMTime", levelUpTime);

			JCwanCore.getInstance().upgradeRoleInfo(map);
		} catch (Exception e) {
			Log.i(SDKActivity.TAG, "reportUpgradeInfo" + e.getMessage()+","+e.getStackTrace());
		}
	}

	/**
	 * 向unity传递返回键KeyCode
	 * @param keyCode
	 */
	public static void ReportKeyCode(int keyCode) {
		// The key code is sent as a decimal string under the ReportKeyCode event.
		HashMap<String, String> _map = new HashMap<String, String>();
		_map.put("keyCode", String.valueOf(keyCode));
		String json = AndroidToUnity.JSONStringer(_map);
		AndroidToUnity.instance().SendSDKMessage("ReportKeyCode", json);
	}


	/**
	 * The URL goes through the static field rather than a captured local, so the runnable reads
	 * whatever value the field holds when it runs.
	 */
	public static void showSQWebDialog(String url) {
		webDialugUrl = url;
		_content.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JCwanCore.getInstance().showSQWebDialog(webDialugUrl);
			}
		});
	}

	//用户协议显示
	public static void showUAgreement()
	{
		// The SDK call is posted to the UI thread, like the other dialog-opening calls here.
		_content.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JCwanCore.getInstance().showUAgreement(_content);
			}
		});
	}


	/**
	 * 渠道数据上报
	 * @param json
	 */
	public static void appsflyerUpLoad(String json) {
		// Returns silently when parsing yields null.
		JSONObject jsonOn = AndroidToUnity.StringToJsonObject(json);
		if(jsonOn == null) {
			return;
		}
		try {

			// The loop builds a log line from every pair. After it ends, key and value hold the
			// last pair the iterator returned, and those two are what performFeature receives. For
			// an empty object they keep their initial empty values.
			Iterator<String> iterator = jsonOn.keys();
			String jsonNew = "";
			String key = "";
			String value = "";
			while (iterator.hasNext()) {
				key = iterator.next();
				value = String.valueOf(jsonOn.get(key));
				jsonNew += "key:" + key + ",value:" + value + "\n";
			}

			Log.i(SDKActivity.TAG, "appsflyerUpload---info::  " + jsonNew);
			// Success is ignored and failure is only logged, so Unity gets no result from this
			// call.
			JCwanCore.getInstance().performFeature(_content, key, value, new JCResultListener() {
				@Override
				public void onSuccess(Bundle bundle) {}

				@Override
				public void onFailture(int arg0, String mess) {
					Log.i(SDKActivity.TAG, "sdk failture: " + "appsflyerUpLoad" + ": " + mess);
				}
			});
		}
		catch (JSONException e){
			Log.i(SDKActivity.TAG, "appsflyerUpLoad" + e.getMessage() + "," + e.getStackTrace());
		}
		catch (Exception e) {
			Log.i(SDKActivity.TAG, "appsflyerUpLoad" + e.getMessage() + "," + e.getStackTrace());
		}
	}

}
