/*
 * Checks the channel SDK singleton under Robolectric: which channel class getInstance loads, what
 * init stores, and which status each entry point reports before init, after logout or for an
 * unknown plugin. It also checks the logo list's order and orientation variants, and which
 * arguments reach an extra payment plugin. Each test reads its outcome from the status a Result
 * callback holds: 0 success, 2 not inited, 3 logged out, 9 unknown plugin.
 */
package com.bw.gamecomb.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bw.gamecomb.TestSupport;
import com.bw.gamecomb.TestSupport.Result;
import com.bw.gamecomb.lite.GcSdkLite;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameCombSDKTest {
    private Activity activity;
    private GameCombSDK sdk;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.setUp();
        sdk = GameCombSDK.getInstance();
    }

    /**
     * Inits with game id 1001, the given orientation, the North America server and American
     * English; calling it twice re-inits the same singleton, which the logo test uses to switch
     * orientation.
     */
    private Result init(int orientation) {
        Result result = new Result();
        sdk.init(activity, "1001", orientation, GameCombSDK.SERVER_NORTH_AMERICA, GameCombSDK.LANGUAGE_ENGLISH_AMERICA, result);
        return result;
    }

    @Test
    public void getInstanceLoadsTheChannelNamedByTheImplResource() {
        // getInstance yields the 360 channel subclass, and repeated calls return the same object,
        // so state set by one init is seen by every later caller.
        assertEquals(com.bw.gamecomb.qihoo.GameCombSDK.class, sdk.getClass());
        assertTrue(sdk == GameCombSDK.getInstance());
    }

    @Test
    public void initReadsInitPropAndSetsTheGetters() {
        assertEquals(Integer.valueOf(0), init(GameCombSDK.ORIENTATION_LANDSCAPE).status);
        assertEquals("1001", sdk.getGameId());
        assertEquals("360", sdk.getChannelId());
        assertEquals(GameCombSDK.ORIENTATION_LANDSCAPE, sdk.getOrientation());
        com.bw.gamecomb.qihoo.GameCombSDK qihoo = (com.bw.gamecomb.qihoo.GameCombSDK) sdk;
        assertEquals(GameCombSDK.SERVER_NORTH_AMERICA, qihoo.getServerId());
        assertEquals(GameCombSDK.LANGUAGE_ENGLISH_AMERICA, qihoo.getLang());
        assertTrue(qihoo.isTestMode());
    }

    @Test
    public void callsBeforeInitReport2() {
        // Only the lite SDK is set up here, with null arguments; GameCombSDK.init is never called,
        // and each of the four calls then reports status 2.
        GcSdkLite.getInstance().init(activity, null, null, false);
        Result login = new Result(), forum = new Result(), member = new Result(), plugin = new Result();
        sdk.startLogin(activity, login);
        sdk.openForum(activity, forum);
        sdk.openMemberCenter(activity, member);
        sdk.initExtraPayment("PPWoshangdian", activity, plugin);
        for (Result result : new Result[] {login, forum, member, plugin}) {
            assertEquals(Integer.valueOf(2), result.status);
        }
    }

    @Test
    public void forumAndMemberCenterReport0OnceInited() {
        init(GameCombSDK.ORIENTATION_PORTRAIT);
        Result forum = new Result(), member = new Result();
        sdk.openForum(activity, forum);
        sdk.openMemberCenter(activity, member);
        assertEquals(Integer.valueOf(0), forum.status);
        assertEquals(Integer.valueOf(0), member.status);
    }

    @Test
    public void logosComeInKeyOrderWithTheirOrientationVariant() {
        init(GameCombSDK.ORIENTATION_LANDSCAPE);
        List<Logo> land = sdk.getLogos();
        assertEquals(2, land.size());
        // In landscape the company logo takes its -land asset and shows for 3 seconds; the game
        // logo keeps its plain name and shows for 2.
        assertEquals("logo_company-land.png", land.get(0).assetsName);
        assertEquals(3, land.get(0).visibleSeconds);
        assertEquals("logo_game.png", land.get(1).assetsName);
        assertEquals(2, land.get(1).visibleSeconds);

        init(GameCombSDK.ORIENTATION_PORTRAIT);
        // Re-init in portrait drops the -land suffix from the company logo.
        assertEquals("logo_company.png", sdk.getLogos().get(0).assetsName);
    }

    @Test
    public void aPluginGetsOnlyItsOwnArgs() {
        init(GameCombSDK.ORIENTATION_LANDSCAPE);
        Result result = new Result();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The plugin's init arguments appear on stdout in a line containing doInit() extra, so
        // stdout is captured; the finally puts it back even if the call throws, so later tests
        // print normally.
        System.setOut(new PrintStream(printed, true));
        try {
            sdk.initExtraPayment("PPWoshangdian", activity, result);
        } finally {
            System.setOut(out);
        }
        assertEquals(Integer.valueOf(0), result.status);
        String line = printed.toString().lines().filter(l -> l.contains("doInit() extra")).findFirst().get();
        // The text between the braces is a map printout such as {cpId=86000001, appId=9000000001,
        // ...}; splitting on comma-space into a TreeSet makes the check independent of entry
        // order, and the exact four-entry set shows no other plugin's keys got in.
        Set<String> args = new TreeSet<>(Arrays.asList(line.substring(line.indexOf('{') + 1, line.indexOf('}')).split(", ")));
        assertEquals(new TreeSet<>(Arrays.asList("appId=9000000001", "cpCode=8600000101", "cpId=86000001", "gameName=Meadow Dash")), args);
    }

    @Test
    public void unknownPluginReports9() {
        init(GameCombSDK.ORIENTATION_LANDSCAPE);
        Result init = new Result(), pay = new Result();
        sdk.initExtraPayment("PPNone", activity, init);
        assertEquals(Integer.valueOf(9), init.status);

        // Logging in first means the 9 from startPayment comes from the unknown plugin name rather
        // than from a missing login.
        TestSupport.initAndLogin(activity);
        sdk.startPayment("PPNone", activity, 6, "Gems", "zone1", "{}", pay);
        assertEquals(Integer.valueOf(9), pay.status);
    }

    @Test
    public void pluginPaymentBeforeLoginReports3() {
        init(GameCombSDK.ORIENTATION_LANDSCAPE);
        // After logout there is no user, and a plugin payment then reports 3.
        sdk.startLogout(activity, null);
        Result pay = new Result();
        sdk.startPayment("PPWoshangdian", activity, 6, "Gems", "zone1", "{}", pay);
        assertEquals(Integer.valueOf(3), pay.status);
    }
}
