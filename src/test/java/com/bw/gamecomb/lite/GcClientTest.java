/*
 * Checks the GC client through the public SDK against the local server for login, game-server
 * login, activation, update and payment. Most tests cover success, a refused or empty request, and
 * a server that cannot be reached, made by noServer. setUp calls TestSupport.setUp before each
 * test, which also points the client back at the running server after a previous test went
 * offline.
 */
package com.bw.gamecomb.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bw.gamecomb.TestSupport;
import com.bw.gamecomb.TestSupport.Result;
import com.bw.gamecomb.stub.GameCombSDK;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import gcserver.GcServer;

import java.util.Properties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcClientTest {
    private Activity activity;
    private GameCombSDK sdk;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.setUp();
        sdk = GameCombSDK.getInstance();
        // Passes no callback, so these tests never observe init's own outcome.
        sdk.init(activity, "1001", GameCombSDK.ORIENTATION_LANDSCAPE, GameCombSDK.SERVER_MAINLAND,
                GameCombSDK.LANGUAGE_CHINESE_SIMPLIFIED, null);
    }

    /**
     * Blocks by idling the main looper until the login callback has fired.
     */
    private Result login() {
        Result login = new Result();
        sdk.startLogin(activity, login);
        return login.await();
    }

    /**
     * Starts and at once stops a server with empty settings, then points the client at its URL, so
     * later GC requests in this test go to a server that has stopped.
     */
    private void noServer() throws Exception {
        GcServer gone = GcServer.start(new Properties(), new Properties());
        gone.stop();
        System.setProperty(GcSdkLite.SERVER_PROPERTY, gone.getUrl());
    }

    @Test
    public void loginGivesTheGcUserRebuiltFromTheChannelUser() throws Exception {
        Result first = login();
        assertEquals(Integer.valueOf(0), first.status);
        JSONObject user = new JSONObject(first.data);
        // The GC user name is the channel user id prefixed with 360_, and the SDK's getters must
        // agree with the login data.
        assertEquals("360_" + sdk.getChannelUserId(), user.getString("userName"));
        assertEquals(sdk.getGcUserName(), user.getString("userName"));
        assertEquals(sdk.getGcUserId(), user.getString("userId"));
        // Only the sign's length, 64 characters, is checked, not its value.
        assertEquals(64, user.getString("sign").length());

        // Logging in again as the same channel user must give identical data, while another
        // account must give a different GC id and name.
        assertEquals(first.data, login().data);
        Matrix.account = "another";
        JSONObject other = new JSONObject(login().data);
        assertNotEquals(user.getString("userId"), other.getString("userId"));
        assertNotEquals(user.getString("userName"), other.getString("userName"));
    }

    @Test
    public void loginReports16WhenTheChannelOrTheGcLoginFails() throws Exception {
        // A null account makes the channel login fail with 16 and must leave no GC user id behind.
        Matrix.account = null;
        assertEquals(Integer.valueOf(16), login().status);
        assertNull(sdk.getGcUserId());

        Matrix.account = "player360";
        // With the channel login working but the GC server unreachable, the status is still 16 and
        // the data is an empty JSON object.
        noServer();
        Result offline = login();
        assertEquals(Integer.valueOf(16), offline.status);
        assertEquals("{}", offline.data);
    }

    @Test
    public void gameServerLogin() throws Exception {
        Result before = new Result();
        // After logout, the game-server login fails with 3 at once: the status is asserted without
        // waiting on the looper.
        sdk.startLogout(activity, null);
        sdk.startGameServerLogin(activity, "s1", before);
        assertEquals(Integer.valueOf(3), before.status);

        login();
        Result ok = new Result(), unnamed = new Result(), offline = new Result();
        sdk.startGameServerLogin(activity, "s1", ok);
        // Both requests run at the same time; an empty server name gets 9, the same code an
        // unreachable server gives.
        sdk.startGameServerLogin(activity, "", unnamed);
        assertEquals(Integer.valueOf(0), ok.await().status);
        assertEquals(Integer.valueOf(9), unnamed.await().status);
        noServer();
        sdk.startGameServerLogin(activity, "s1", offline);
        assertEquals(Integer.valueOf(9), offline.await().status);
    }

    @Test
    public void activation() throws Exception {
        Result ok = new Result(), noGame = new Result(), offline = new Result();
        sdk.startActivation(activity, ok);
        assertEquals(Integer.valueOf(0), ok.await().status);

        // Re-initializes GcSdkLite directly with an empty game id, bypassing the SDK, so
        // activation is refused with 9.
        GcSdkLite.getInstance().init(activity, "", "360", true);
        sdk.startActivation(activity, noGame);
        assertEquals(Integer.valueOf(9), noGame.await().status);

        // The game id is restored before going offline, so the last case fails only because of the
        // server.
        GcSdkLite.getInstance().init(activity, "1001", "360", true);
        noServer();
        sdk.startActivation(activity, offline);
        assertEquals(Integer.valueOf(9), offline.await().status);
    }

    @Test
    public void updateGivesTheNewerVersionOrNoFlag() throws Exception {
        Result older = new Result(), latest = new Result(), offline = new Result();
        // 1.9.17 is older than the server's version, so it gets flag 1, meaning optional, with
        // version 1.9.18, a description and an apk url.
        sdk.startUpdate(activity, "version 1.9.17", older);
        JSONObject update = new JSONObject(older.await().data);
        assertEquals(Integer.valueOf(0), older.status);
        assertEquals(1, update.getInt("flag"));
        assertEquals("version 1.9.18", update.getString("version"));
        assertEquals("New crops and a bigger barn", update.getString("desc"));
        assertTrue(update.getString("url").endsWith(".apk"));

        sdk.startUpdate(activity, "version 1.9.18", latest);
        // The current version and an unreachable server both give data holding only flag 0, with
        // no version fields.
        assertEquals("{\"flag\":0}", latest.await().data);

        noServer();
        sdk.startUpdate(activity, "version 1.9.17", offline);
        assertEquals("{\"flag\":0}", offline.await().data);
    }

    @Test
    public void anOrderReachesThePayStepAndARefusedOneReports32() throws Exception {
        login();
        Result paid = new Result(), zero = new Result(), offline = new Result();
        // With Matrix.payReply left at UNPAID by TestSupport, the order is created and the pay
        // step ends with status 1 and a cancel message.
        sdk.startPayment(activity, 6, "Gems", "zone1", "{}", paid);
        assertEquals(Integer.valueOf(1), paid.await().status);
        assertTrue(paid.message, paid.message.startsWith("支付取消"));

        // A zero amount is refused with 32 and exactly this message.
        sdk.startPayment(activity, 0, "Gems", "zone1", "{}", zero);
        assertEquals(Integer.valueOf(32), zero.await().status);
        assertEquals("amount must be above 0", zero.message);

        noServer();
        // Offline payment also gives 32, with a non-empty message describing the failure.
        sdk.startPayment(activity, 6, "Gems", "zone1", "{}", offline);
        assertEquals(Integer.valueOf(32), offline.await().status);
        assertFalse(offline.message.isEmpty());
    }
}
