/*
 * End-to-end tests of the calls a Unity game makes through SQWanUtil. The UnityGame harness
 * launches SDKActivity and runs commands with exec. It records messages sent to Unity by method
 * name and requests received by the back end by path. Back-end switches such as held, appKey and
 * paid steer the replies, and the dialog, page and back commands act as the user or the web page
 * would.
 */
package com.evdelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.unity3d.player.UnityGame;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Unity game's calls to the bridge, through the launched SDKActivity, JCwanCore and the back end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SQWanUtilTest {
    /**
     * A pay request as the game passes it. Price 6 is expected back as amount 6 in the purchase
     * report, and one test renames dradio so that a key is missing.
     */
    public static final String ORDER = "{\"outOrderID\":\"A1\",\"productName\":\"60元宝\",\"priceName\":\"gold60\","
            + "\"serverID\":\"s1\",\"dext\":\"x\",\"playerId\":\"r1\",\"playerName\":\"hero\",\"level\":12,\"price\":6,\"dradio\":10}";
    /**
     * Role data for the three role reports. serverId s1 and serverName 一服 differ, which lets the
     * assertions show which field each report carries.
     */
    public static final String ROLE = "{\"serverId\":\"s1\",\"serverName\":\"一服\",\"roleId\":\"r1\",\"roleName\":\"hero\",\"level\":\"3\","
            + "\"money\":\"5\",\"vipLevel\":\"0\",\"roleTime\":\"1700000000\",\"levelTime\":\"1700000100\"}";
    private UnityGame game;

    @Before
    public void start() throws Exception {
        game = new UnityGame();
    }

    @After
    public void stop() {
        game.close();
    }

    @Test
    public void loginRightAfterStartWaitsForInitAndSucceeds() throws Exception {
        // Holding the back end keeps the init reply pending, so login is called before init has
        // finished. After release and settle, loginSuccess arrives with a 36-character token, and
        // user id 10001 is saved in sq_prefs.
        game.backend.held = true;
        game.launch();
        SQWanUtil.login();
        game.backend.held = false;
        game.settle();
        JSONObject login = game.sent("loginSuccess").get(0);
        assertEquals("1001", login.getString("gid"));
        assertEquals("1", login.getString("pid"));
        assertEquals(36, login.getString("token").length());
        assertEquals("10001", game.activity.getSharedPreferences("sq_prefs", 0).getString("userid", ""));
    }

    @Test
    public void wrongAppkeyFailsInitAndLogin() throws Exception {
        // With a mismatched appkey, init fails, login reports loginFail with fun set to login, and
        // no /sdk/login request is sent.
        game.backend.appKey = "another key";
        game.launch();
        game.exec("SQWanUtil.login");
        assertEquals("login", game.sent("loginFail").get(0).getString("fun"));
        assertTrue(game.requests("/sdk/login").isEmpty());
    }

    @Test
    public void logoutThenLoginOpensAnotherAccount() throws Exception {
        game.launch();
        game.exec("SQWanUtil.login");
        // After logout, the next login is sent with new set to 1. It yields a different token, and
        // the stored user id becomes 10002.
        game.exec("SQWanUtil.logout");
        assertEquals("logoutSuccess", game.sent("loginOut").get(0).getString("fun"));
        game.exec("SQWanUtil.login");
        List<JSONObject> logins = game.sent("loginSuccess");
        assertEquals(2, logins.size());
        assertNotEquals(logins.get(0).getString("token"), logins.get(1).getString("token"));
        assertEquals("1", game.requests("/sdk/login").get(1).get("new"));
        assertEquals("10002", game.activity.getSharedPreferences("sq_prefs", 0).getString("userid", ""));
    }

    @Test
    public void pageSwitchAccountIsReplayedByTheNextLogin() throws Exception {
        game.launch();
        game.exec("SQWanUtil.login");
        game.exec("SQWanUtil.showSQWebDialog http://vt-api.localhost/center");
        // The page's switchAccount logs in anew and sends loginOut with a token. The following
        // login reuses that token without a third /sdk/login request.
        game.exec("page switchAccount");
        JSONObject switched = game.sent("loginOut").get(0);
        game.exec("SQWanUtil.login");
        assertEquals(switched.getString("token"), game.sent("loginSuccess").get(1).getString("token"));
        assertEquals(2, game.requests("/sdk/login").size());
    }

    @Test
    public void pageLogoutAndScreenshot() throws Exception {
        game.launch();
        game.exec("SQWanUtil.showSQWebDialog http://vt-api.localhost/center");
        game.exec("page logout");
        assertEquals("logoutSuccess", game.sent("loginOut").get(0).getString("fun"));
        // The screenshot comes back as Base64 PNG text that decodes to a 64-pixel-wide image, and
        // captureScreen is sent to Unity once.
        String png = (String) game.exec("page screenshot");
        assertEquals(1, game.sent("captureScreen").size());
        byte[] bytes = Base64.decode(png, Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(64, image.getWidth());
    }

    @Test
    public void webDialogsShowTheirUrl() throws Exception {
        game.launch();
        game.exec("SQWanUtil.showSQWebDialog http://vt-api.localhost/center");
        // Each web dialog loads its URL into the newest WebView; the agreement URL is built from
        // the host localhost.
        assertEquals("http://vt-api.localhost/center", shadowOf(game.webView()).getLastLoadedUrl());
        game.exec("SQWanUtil.showUAgreement");
        assertEquals("http://vt-api.localhost/sdk/agreement", shadowOf(game.webView()).getLastLoadedUrl());
    }

    @Test
    public void payAnswersUnpaidOrPaidAndReportsThePurchase() throws Exception {
        game.launch();
        game.exec("SQWanUtil.login");
        game.exec("SQWanUtil.pay " + ORDER);
        // An unpaid order gives rechageFail with code 0, and a purchase report with is_success 0,
        // order id A1 as moid and amount 6. Once paid is set, the same order succeeds and reports
        // is_success 1.
        assertEquals("0", game.sent("rechageFail").get(0).getString("code"));
        Map<String, String> report = game.requests("/toutiao/getCbkLimitState").get(0);
        assertEquals("0", report.get("is_success"));
        assertEquals("A1", report.get("moid"));
        assertEquals("6", report.get("amount"));
        game.backend.paid = true;
        game.exec("SQWanUtil.pay " + ORDER);
        assertEquals("rechage", game.sent("rechargeSuccess").get(0).getString("fun"));
        assertEquals("1", game.requests("/toutiao/getCbkLimitState").get(1).get("is_success"));
    }

    @Test
    public void payWithAMissingKeySendsNothing() throws Exception {
        game.launch();
        // Renaming dradio makes the order incomplete, so neither a /sdk/pay request nor a failure
        // message is sent.
        game.exec("SQWanUtil.pay " + ORDER.replace("\"dradio\"", "\"radio\""));
        assertTrue(game.requests("/sdk/pay").isEmpty());
        assertTrue(game.sent("rechageFail").isEmpty());
    }

    @Test
    public void exitGameOnConfirmOnly() throws Exception {
        game.launch();
        game.exec("SQWanUtil.showExitDailog");
        // Declining sends nothing; only confirming sends exitGame with value true.
        game.exec("dialog no");
        assertTrue(game.sent("exitGame").isEmpty());
        game.exec("SQWanUtil.showExitDailog");
        game.exec("dialog yes");
        assertEquals("true", game.sent("exitGame").get(0).getString("value"));
    }

    @Test
    public void roleReportsAndFeatureReachTheEventReport() throws Exception {
        game.launch();
        game.exec("SQWanUtil.reportCreateRole " + ROLE);
        game.exec("SQWanUtil.reportEnterInfo " + ROLE);
        game.exec("SQWanUtil.reportUpgradeInfo " + ROLE);
        // Of the two appsflyerUpLoad entries, only af_purchase reaches the event report, and the
        // non-JSON argument adds no request, so four requests are expected. The enter-game report
        // carries s1 as serverName, and the upgrade report carries 一服.
        game.exec("SQWanUtil.appsflyerUpLoad {\"first\":\"{}\",\"af_purchase\":\"{\\\"revenue\\\":6}\"}");
        game.exec("SQWanUtil.appsflyerUpLoad not json");
        List<Map<String, String>> events = game.requests("/toutiao/eventReport");
        assertEquals(4, events.size());
        assertEquals("create_role", events.get(0).get("event"));
        assertEquals("s1", new JSONObject(events.get(1).get("params")).getString("serverName"));
        assertEquals("一服", new JSONObject(events.get(2).get("params")).getString("serverName"));
        assertEquals("af_purchase", events.get(3).get("event"));
        assertEquals("{\"revenue\":6}", events.get(3).get("params"));
        assertTrue(game.logs().contains("ttsdk-->onEventV3 af_purchase {\"revenue\":6}"));
    }

    @Test
    public void backKeyGoesToUnity() throws Exception {
        game.launch();
        game.exec("back");
        // The back key's code, 4, is sent to Unity as text.
        assertEquals("4", game.sent("ReportKeyCode").get(0).getString("keyCode"));
    }
}
