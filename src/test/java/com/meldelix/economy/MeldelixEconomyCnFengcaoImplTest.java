/*
 * Exercises the 360-channel economy bridge between Unity and the channel SDK: initSDK's choice of
 * SMS plugin by SIM, a forced update, login and logout, purchases through SMS or the channel,
 * developer errors, restore, item info, the exit dialog and lifecycle calls. Matrix answers each
 * screen at once from its static fields, which tests set to steer outcomes. What the bridge sends
 * to Unity is read back from logs under UnityPlayer's tag as JSON, one entry per message to the
 * economy object.
 */
package com.meldelix.economy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.bw.gamecomb.TestSupport;
import com.bw.gamecomb.lite.GcSdkLite;
import com.bw.gamecomb.stub.ctx.GamecombPPApplication;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.unity3d.player.UnityPlayer;

import gcserver.GcServer;

import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class MeldelixEconomyCnFengcaoImplTest {
    /**
     * Item properties template: %s sets useSMS to true or false, the price is an integer string,
     * and aid is a JSON object nested as a string; the purchase tests edit it to build bad input.
     */
    private static final String ITEM = "{\"itemLocalizedName\":\"Gems\",\"itemLocalizedPrice\":\"6\",\"useSMS\":%s,"
            + "\"zId\":\"7\",\"roleName\":\"Farmer\",\"roleLevel\":\"3\",\"balance\":\"10\",\"aid\":\"{\\\"source\\\":\\\"shop\\\"}\"}";

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.setUp();
    }

    private MeldelixEconomyCnFengcaoImpl start(String imsi) {
        ShadowTelephonyManager sim = shadowOf(activity.getSystemService(TelephonyManager.class));
        // A null IMSI means no SIM and sets the state to absent; any other value is a ready SIM
        // with that subscriber id.
        sim.setSimState(imsi == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
        sim.setSubscriberId(imsi);
        MeldelixEconomyCnFengcaoImpl economy = new MeldelixEconomyCnFengcaoImpl(activity);
        economy.initSDK(activity);
        return economy;
    }

    private MeldelixEconomyCnFengcaoImpl startAndLogin() {
        // This IMSI selects PPWoshangdian in the SIM table below, so a later SMS purchase goes
        // through Utils.
        MeldelixEconomyCnFengcaoImpl economy = start("460011234567890");
        economy.loginSDK(activity, false);
        // Returns only after the first login success has reached Unity, so callers start logged
        // in.
        awaitUnity("OnSDKLoginSuccess", 1);
        return economy;
    }

    /** What Unity's economy object received under this method, oldest first. */
    private static List<String> unity(String method) {
        String head = MeldelixEconomy.UNITY_OBJECT + "." + method + ": ";
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().filter(l -> l.msg.startsWith(head))
                .map(l -> l.msg.substring(head.length())).collect(Collectors.toList());
    }

    private static JSONObject awaitUnity(String method, int count) {
        // count is 1-based and covers every message to this method so far, so a test passes the
        // running total when it expects one more.
        TestSupport.await(() -> unity(method).size() >= count);
        try {
            return new JSONObject(unity(method).get(count - 1));
        } catch (Exception e) {
            // A parse failure makes the assertion fail instead of throwing a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void theAppStartsWithItsApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GamecombPPApplication);
    }

    @Test
    public void initSdkPicksTheSmsPluginBySimAndInitsIt() {
        // The four IMSIs differ only in their fifth digit: 0 and 2 give PPMM, 1 gives
        // PPWoshangdian, 3 gives PPAiyouxi; channelId is 360 in every case.
        String[][] sims = {{"460001234567890", "PPMM"}, {"460021234567890", "PPMM"},
                {"460011234567890", "PPWoshangdian"}, {"460031234567890", "PPAiyouxi"}};
        for (String[] sim : sims) {
            MeldelixEconomyCnFengcaoImpl economy = start(sim[0]);
            assertEquals(sim[1], economy.smsPaymentType);
            assertTrue(sim[1], economy.canUseSms);
            assertTrue(economy.hasInit);
            assertEquals("360", economy.channelId);
        }
        // Without a SIM, SMS is off, yet init still completes and the lite SDK gets game id 1001.
        MeldelixEconomyCnFengcaoImpl noSim = start(null);
        assertFalse(noSim.simReady);
        assertFalse(noSim.canUseSms);
        assertTrue(noSim.hasInit);
        assertEquals("1001", GcSdkLite.getInstance().getGameId());
    }

    @Test
    public void aReadySimWithoutAKnownImsiGetsNoSmsPlugin() {
        ShadowTelephonyManager sim = shadowOf(activity.getSystemService(TelephonyManager.class));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        // A ready SIM with no IMSI, or with one outside the table, leaves smsPaymentType null and
        // SMS off, while the channel setup is unchanged.
        for (String imsi : new String[] {null, "310260123456789"}) {
            sim.setSubscriberId(imsi);
            MeldelixEconomyCnFengcaoImpl economy = new MeldelixEconomyCnFengcaoImpl(activity);
            economy.initSDK(activity);
            assertNull(economy.smsPaymentType);
            assertFalse(economy.canUseSms);
            assertEquals("360", economy.channelId);
        }
    }

    @Test
    public void aForcedUpdateOpensItsUrl() throws Exception {
        Properties versions = new Properties();
        versions.setProperty("1001.version", "version 2.0.0");
        versions.setProperty("1001.flag", "2");
        versions.setProperty("1001.url", "https://download.example.com/game-2.0.0.apk");
        // The version server answers game 1001 with version 2.0.0, flag 2 and a download URL, and
        // the system property points the lite SDK at this server.
        GcServer forced = GcServer.start(new Properties(), versions);
        System.setProperty(GcSdkLite.SERVER_PROPERTY, forced.getUrl());
        try {
            start(null);
            // The test waits until an activity is started; it must be a VIEW of the download URL.
            TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("https://download.example.com/game-2.0.0.apk", open.getDataString());
        } finally {
            forced.stop();
        }
    }

    @Test
    public void loginSendsTheSdkUserThenLogsIntoTheGameServer() throws Exception {
        MeldelixEconomyCnFengcaoImpl economy = startAndLogin();
        JSONObject user = awaitUnity("OnSDKLoginSuccess", 1);
        assertTrue(user.getString("SDKUserName").startsWith("360_"));
        assertEquals(64, user.getString("userLoginToken").length());
        assertTrue(economy.hasLogin);
        assertTrue(unity("OnSDKLoginFailed").isEmpty());
    }

    @Test
    public void loginFailuresAreSentToUnity() throws Exception {
        MeldelixEconomyCnFengcaoImpl economy = start(null);
        // With no account, Matrix's login screen answers errno -1, which the bridge reports as
        // @@LoginFail@@.
        Matrix.account = null;
        economy.loginSDK(activity, false);
        assertEquals("@@LoginFail@@", awaitUnity("OnSDKLoginFailed", 1).getString("SDKLoginFailCallBack"));

        // Calling the login callback directly with user JSON the parser rejects yields the raw
        // data followed by @@LoginParseError@@, and the user stays logged out.
        economy.new LoginCallback().onFinished(0, null, "{\"userName\":\"360_1\"}");
        assertEquals("{\"userName\":\"360_1\"}@@LoginParseError@@",
                awaitUnity("OnSDKLoginFailed", 2).getString("SDKLoginFailCallBack"));
        assertFalse(economy.hasLogin);
    }

    @Test
    public void logoutIsExplicitOrImplicitThenLogsInAgain() throws Exception {
        MeldelixEconomyCnFengcaoImpl economy = startAndLogin();
        economy.logoutSDK();
        assertEquals("@@Explicit@@", awaitUnity("OnSDKLoginFailed", 1).getString("SDKLoginFailCallBack"));
        assertFalse(economy.hasLogin);

        economy.loginSDK(activity, false);
        awaitUnity("OnSDKLoginSuccess", 2);
        // A channel pay reply with error_code 4010201 makes the bridge report @@ImplicitLogout@@
        // and then log in again by itself, which gives the third login success.
        Matrix.payReply = "{\"error_code\":4010201,\"error_msg\":\"token expired\"}";
        economy.purchase("gems", "v1", activity, String.format(ITEM, false));
        assertEquals("@@ImplicitLogout@@", awaitUnity("OnSDKLoginFailed", 2).getString("SDKLoginFailCallBack"));
        awaitUnity("OnSDKLoginSuccess", 3);
        assertTrue(economy.hasLogin);
    }

    @Test
    public void purchaseGoesThroughTheSmsPluginOrTheChannel() throws Exception {
        MeldelixEconomyCnFengcaoImpl economy = startAndLogin();
        economy.purchase("gems", "v1", activity, String.format(ITEM, true));
        // With useSMS true and this SIM, the purchase goes to the SMS plugin: Unity gets
        // OnPurchaseInitiated with a 32-character requestId, then a cancel under the same id.
        String requestId = awaitUnity("OnPurchaseInitiated", 1).getString("requestId");
        assertEquals(32, requestId.length());
        assertEquals(requestId, awaitUnity("OnPurchaseCancelled", 1).getString("requestId"));
        assertTrue(ShadowLog.getLogsForTag("GCSDK").stream().anyMatch(l -> l.msg.startsWith("consumeCode = ")));

        // Each row holds the channel pay reply, the Unity method expected and its errorCode (null
        // where none is sent): error_code 0 is being processed, -1 is cancelled, 1 is a server
        // communication error.
        String[][] channel = {{"{\"error_code\":0,\"error_msg\":\"ok\"}", "OnPurchaseBeingProcessed", "0"},
                {"{\"error_code\":-1,\"error_msg\":\"closed\"}", "OnPurchaseCancelled", null},
                {"{\"error_code\":1,\"error_msg\":\"failed\"}", "OnPurchaseError", "ServerCommunicationError"}};
        for (String[] c : channel) {
            Matrix.payReply = c[0];
            // Counting earlier messages first lets awaitUnity wait for the one this purchase adds.
            int seen = unity(c[1]).size();
            economy.purchase("gems", "v1", activity, String.format(ITEM, false));
            JSONObject answer = awaitUnity(c[1], seen + 1);
            assertEquals("gems", answer.getString("itemSku"));
            assertEquals(c[2], answer.optString("errorCode", null));
        }

        economy.logoutSDK();
        economy.purchase("gems", "v1", activity, String.format(ITEM, false));
        // After logout a purchase fails with UnknownError; it is the second OnPurchaseError, after
        // the loop's failed reply.
        assertEquals("UnknownError", awaitUnity("OnPurchaseError", 2).getString("errorCode"));
    }

    @Test
    public void purchaseWithoutActivityOrPropertiesIsADeveloperError() throws Exception {
        MeldelixEconomyCnFengcaoImpl economy = start(null);
        economy.purchase("gems", "v1", null, String.format(ITEM, false));
        economy.purchase("gems", "v1", activity, null);
        economy.purchase("gems", "v1", activity, "{\"itemLocalizedName\":\"Gems\"}");
        economy.purchase("gems", "v1", activity, String.format(ITEM, false).replace("\"6\"", "\"6.00\""));
        // Expected errorMessage per call, in call order: no activity, no properties, properties
        // missing the other fields, and a non-integer price, whose message is the
        // NumberFormatException text.
        String[] messages = {"Activity must be specified", "Additional Properties must be specified",
                "failed to parse additional properties", "For input string: \"6.00\""};
        for (int i = 0; i < messages.length; i++) {
            JSONObject error = awaitUnity("OnPurchaseError", i + 1);
            assertEquals("DeveloperError", error.getString("errorCode"));
            assertEquals(messages[i], error.getString("errorMessage"));
            // These errors happen before a request exists, so none carries a requestId and
            // OnPurchaseInitiated is never sent.
            assertFalse(error.has("requestId"));
        }
        assertTrue(unity("OnPurchaseInitiated").isEmpty());
    }

    @Test
    public void restoreFailsAndItemInfoIsEmpty() throws Exception {
        MeldelixEconomyCnFengcaoImpl economy = start(null);
        economy.restorePurchases();
        economy.fetchItemInfo("gems,coins");
        assertEquals("FailedToRestore", awaitUnity("OnPurchaseRestoreError", 1).getString("errorCode"));
        // length() counts keys, so item info arrives as an empty JSON object.
        assertEquals(0, awaitUnity("OnItemInfoFetchCompleted", 1).length());
    }

    @Test
    public void continueInTheExitDialogKeepsTheGame() {
        MeldelixEconomyCnFengcaoImpl economy = start(null);
        economy.openExitPopup();
        // Matrix's exit dialog answers continue (which 0); the test waits for the callback's error
        // log, then expects the activity not to be finishing.
        TestSupport.await(() -> ShadowLog.getLogsForTag("MeldelixEconomy").stream()
                .anyMatch(l -> l.msg.startsWith("ExitPopupCallback error")));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheSdkAndRestartSendsTheRelogin() throws Exception {
        MeldelixEconomyCnFengcaoImpl economy = startAndLogin();
        economy.onResume(activity);
        economy.restartUnity();
        Intent relogin = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.meldelix.baidu.relogin", relogin.getAction());
        // The bitwise AND checks that CLEAR_TOP is among the flags, whatever other flags are set.
        assertTrue((relogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        economy.onDestroy(activity);
        // After onDestroy a login fails with @@LoginFail@@, the answer Matrix gives once
        // destroyed.
        economy.loginSDK(activity, false);
        assertEquals("@@LoginFail@@", awaitUnity("OnSDKLoginFailed", 1).getString("SDKLoginFailCallBack"));
    }
}
