/*
 * Each test starts a new game, which launches the SDK activity under Robolectric against a local
 * HTTP server, and waits until the main looper and network threads are idle. It then checks two
 * things: the SDK's log lines, matched by their start, and the server's recorded requests for one
 * path, in arrival order. The attribution SDK's logger lines reach that log with the prefix
 * ttsdk-->. Tests change the server's public fields and the app's meta-data between pay calls, so
 * each step's result depends on the changes made before it. close in the @After method stops the
 * server and restores System.out.
 */
package com.jc.msdk.api.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.evdelin.SQWanUtilTest;
import com.unity3d.player.UnityGame;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The attribution plugin, as JrttApplication sets it up and JCwanCore calls it, against the back end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JrttReporterTest {
    private UnityGame game;

    @Before
    public void start() throws Exception {
        game = UnityGame.start();
        // Settling here lets the requests made during init finish, so the first test can read them
        // without waiting itself.
        game.settle();
    }

    @After
    public void stop() {
        game.close();
    }

    /**
     * A prefix match keeps assertions independent of the rest of a line, such as a response body
     * that goes on after "{\"state\":1".
     */
    private boolean logged(String line) {
        return game.logs().stream().anyMatch(l -> l.startsWith(line));
    }

    @Test
    public void afterInitTheAttributionSdkActiveLogAndIdsAreReported() throws Exception {
        assertTrue(logged("ttsdk-->init appId=164520 channel=toutiao"));
        assertEquals("2001", game.requests("/toutiao/activeCallback").get(0).get("cid"));
        // The host never resolves: the http.proxyHost settings route the request to the local
        // server.
        assertTrue(logged("response: > http://vt-api.localhost/toutiao/activeCallback\n   {\"state\":1"));
        JSONObject ids = new JSONObject(game.requests("/sdk/mdev").get(0).get("ids"));
        // Each id is a UUID string, 32 hex digits plus 4 dashes, so 36 characters.
        assertEquals(36, ids.getString("oaid").length());
        assertEquals(36, ids.getString("vaid").length());
    }

    @Test
    public void purchaseGoesThroughTheBackEndUnlessReferStartsWithSy() throws Exception {
        game.exec("SQWanUtil.pay " + SQWanUtilTest.ORDER);
        // The server's default is_callback of 1 lets this price-6 purchase be reported; it also
        // made the first getCbkLimitState request, index 0.
        assertTrue(logged("ttsdk-->purchase type=item name=60元宝 id=gold60 count=1 channel=jcsdk currency=CNY success=false amount=6"));
        // From here the server answers is_callback 0, so a purchase that is checked is not
        // reported.
        game.backend.isCallback = 0;
        game.exec("SQWanUtil.pay " + SQWanUtilTest.ORDER.replace("\"price\":6", "\"price\":30"));
        assertEquals("30", game.requests("/toutiao/getCbkLimitState").get(1).get("amount"));
        assertFalse(logged("ttsdk-->purchase type=item name=60元宝 id=gold60 count=1 channel=jcsdk currency=CNY success=false amount=30"));
        // This is the package's meta-data as Robolectric holds it; the assertions below rely on
        // the next pay reading refer from it.
        Bundle metaData = shadowOf(game.activity.getPackageManager())
                .getInternalMutablePackageInfo(game.activity.getPackageName()).applicationInfo.metaData;
        metaData.putString("refer", "sy_toutiao_2001_1");
        game.exec("SQWanUtil.pay " + SQWanUtilTest.ORDER.replace("\"price\":6", "\"price\":30"));
        assertTrue(logged("ttsdk-->purchase type=item name=60元宝 id=gold60 count=1 channel=jcsdk currency=CNY success=false amount=30"));
        // The count is still two because with an sy_ refer the purchase was reported without a
        // check, even though is_callback is 0.
        assertEquals(2, game.requests("/toutiao/getCbkLimitState").size());
        game.backend.isCallback = 1;
        metaData.putString("refer", "jc_toutiao");
        game.exec("SQWanUtil.pay " + SQWanUtilTest.ORDER.replace("\"price\":6", "\"price\":12"));
        // The third check, index 2, goes out with cid 0 for this refer, and is_callback 1 lets the
        // price-12 purchase through.
        assertEquals("0", game.requests("/toutiao/getCbkLimitState").get(2).get("cid"));
        assertTrue(logged("ttsdk-->purchase type=item name=60元宝 id=gold60 count=1 channel=jcsdk currency=CNY success=false amount=12"));
    }

    @Test
    public void aNewAccountIsReportedAsARegister() throws Exception {
        game.exec("SQWanUtil.login");
        // The first login on a new device gets userid 10001, since the server's counter starts at
        // 10000, and is_new 1. That is why the register check and report follow.
        assertEquals("10001", game.requests("/toutiao/rlogsCallbackCheck").get(0).get("uid"));
        assertTrue(logged("ttsdk-->register method=mobile success=true"));
    }

    @Test
    public void refusedOrUnreachableBackEndEndsInTheLoggedError() throws Exception {
        // With a different event key the sign no longer matches, so the server answers state 0 and
        // the SDK logs its failure line.
        game.backend.eventKey = "another key";
        game.exec("SQWanUtil.reportCreateRole " + SQWanUtilTest.ROLE);
        assertTrue(logged("上报失败！"));
        // Once the server is stopped, the connection is refused and the SDK logs the exception
        // name.
        game.backend.stop();
        // This call does not go through exec, which settles on its own, so settle is called by
        // hand to wait for the request thread.
        JCAdEventManager.getInstance(game.activity.getApplicationContext()).uploadActiveLog();
        game.settle();
        assertTrue(logged("请求失败！ errorNo = java.net.ConnectException"));
    }
}
