/*
 * Robolectric tests of NotchScreenManager and Rom on a launched SDKActivity. The UnityGame harness
 * sets system properties with prop commands and calls helper methods by name through exec. Each
 * test starts a game before it runs and closes it afterwards.
 */
package com.alvelor.mysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.unity3d.player.UnityGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notch helper and the ROM checks on the launched SDKActivity, with the vendor stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NotchScreenManagerTest {
    private UnityGame game;

    @Before
    public void start() throws Exception {
        game = UnityGame.start();
    }

    @After
    public void stop() {
        game.close();
    }

    @Test
    public void notchOnARomWhoseVendorSaysSoAndNotOnAPlainDevice() throws Exception {
        // The notch result depends on the properties present when initCheckNotchScreen runs. That
        // is why the check runs again after the EMUI version and hw.notch 1 are set.
        game.exec("NotchScreenManager.initCheckNotchScreen");
        assertEquals(false, game.exec("NotchScreenManager.isNotch"));
        game.exec("prop ro.build.version.emui EmotionUI_10");
        game.exec("prop hw.notch 1");
        game.exec("NotchScreenManager.initCheckNotchScreen");
        assertEquals(true, game.exec("NotchScreenManager.isNotch"));
    }

    @Test
    public void vendorProbesFollowTheirDevice() throws Exception {
        NotchScreenManager manager = NotchScreenManager.getInstance(game.activity);
        assertFalse(manager.hasNotchAtHuawei() || manager.hasNotchAtVivo() || manager.hasNotchAtOPPO() || manager.hasNotchAtMIUI());
        // Values matter, not just presence: ro.miui.notch 2 and vivo.ftfeature 8 give no notch,
        // while 1 and 32 do. OPPO is detected through a package-manager system feature instead of
        // a property.
        game.exec("prop ro.miui.notch 2");
        game.exec("prop vivo.ftfeature 8");
        assertFalse(manager.hasNotchAtMIUI() || manager.hasNotchAtVivo());
        game.exec("prop ro.miui.notch 1");
        game.exec("prop vivo.ftfeature 32");
        shadowOf(game.activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(manager.hasNotchAtMIUI() && manager.hasNotchAtVivo() && manager.hasNotchAtOPPO());
    }

    @Test
    public void getIntReadsAPropertyOnMiuiOnly() throws Exception {
        // getInt returns 0 while the MIUI version property is absent, and reads the real value 7
        // once it is set.
        game.exec("prop ro.miui.cutout 7");
        assertEquals(0, NotchScreenManager.getInt("ro.miui.cutout", game.activity));
        game.exec("prop ro.miui.ui.version.name V12");
        assertEquals(7, NotchScreenManager.getInt("ro.miui.cutout", game.activity));
    }

    @Test
    public void statusBarHasAHeight() throws Exception {
        // Only a positive height is required, not any particular value.
        assertTrue((int) game.exec("NotchScreenManager.getStatusHeight") > 0);
    }

    @Test
    public void romIsTheOneWhosePropertyIsSet() throws Exception {
        // Each Rom check turns true only for its own property; setting the vivo version leaves the
        // other three false.
        assertFalse(Rom.isEmui() || Rom.isMiui() || Rom.isVivo() || Rom.isOppo());
        game.exec("prop ro.vivo.os.version 11");
        assertTrue(Rom.isVivo());
        assertFalse(Rom.isEmui() || Rom.isMiui() || Rom.isOppo());
        game.exec("prop ro.build.version.opporom V7");
        assertTrue(Rom.isOppo());
    }
}
