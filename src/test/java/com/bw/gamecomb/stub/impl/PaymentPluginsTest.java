/*
 * Drives three SMS payment plugins against the billing classes Utils, EgamePay and GameInterface:
 * setUp logs in and inits each plugin, then each test sets a class's static result and checks the
 * status the plugin reports and what it logs under the GCSDK tag. Across the plugins, paid maps to
 * 0, cancelled to 1, and a failure or a zero amount to 32.
 */
package com.bw.gamecomb.stub.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.bw.gamecomb.TestSupport;
import com.bw.gamecomb.TestSupport.Result;
import com.bw.gamecomb.stub.GameCombSDK;
import com.unicom.dcLoader.Utils;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PaymentPluginsTest {
    private Activity activity;
    private GameCombSDK sdk;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.setUp();
        sdk = TestSupport.initAndLogin(activity);
        for (String name : new String[] {"PPWoshangdian", "PPAiyouxi", "PPYouxijidi"}) {
            Result init = new Result();
            sdk.initExtraPayment(name, activity, init);
            // The plugin name is the assertion message, so a failure names the plugin that did not
            // init.
            assertEquals(name, Integer.valueOf(0), init.status);
        }
    }

    private Result pay(String plugin, int amount) {
        Result result = new Result();
        sdk.startPayment(plugin, activity, amount, "Gems", "zone1", "{}", result);
        return result.await();
    }

    private boolean logged(String text) {
        // Only an exact message at INFO level counts; a partial or debug line does not.
        return ShadowLog.getLogsForTag("GCSDK").stream().anyMatch(l -> l.type == Log.INFO && l.msg.equals(text));
    }

    @Test
    public void unicomPaysTheOrdersCodesUnderA24CharacterOrderId() {
        // Pairs of Utils.payStep and expected status: 3 cancelled gives 1, 1 paid gives 0, 2
        // failed gives 32.
        int[][] cases = {{3, 1}, {1, 0}, {2, 32}};
        for (int[] c : cases) {
            Utils.payStep = c[0];
            assertEquals(Integer.valueOf(c[1]), pay("PPWoshangdian", 6).status);
        }
        assertTrue(logged("consumeCode = 90000000001"));
        // The vacCode reads as the consumeCode followed by the amount 6.
        assertTrue(logged("vacCode = 900000000016"));
        // The order id is GC, 20 digits and two letters a to x: 2 + 20 + 2 = 24 characters.
        assertTrue(ShadowLog.getLogsForTag("GCSDK").stream()
                .anyMatch(l -> l.msg.matches("联通订单号 = GC\\d{20}[a-x]{2}")));

        Result refused = pay("PPWoshangdian", 0);
        assertEquals(Integer.valueOf(32), refused.status);
        assertEquals("amount must be above 0", refused.message);
    }

    @Test
    public void telecomPaysAfterTheOrder() {
        // EgamePay codes: -1 cancel gives 1, 0 paid gives 0, any other code, here 7, gives 32.
        int[][] cases = {{-1, 1}, {0, 0}, {7, 32}};
        for (int[] c : cases) {
            EgamePay.payResult = c[0];
            assertEquals(Integer.valueOf(c[1]), pay("PPAiyouxi", 6).status);
        }
        assertTrue(ShadowLog.getLogsForTag("GCSDK").stream().anyMatch(l -> l.msg.matches("bw订单号= GC\\d{20}")));
        assertEquals("amount must be above 0", pay("PPAiyouxi", 0).message);
    }

    @Test
    public void chinaMobileBillsTheOrdersProductId() {
        int[][] cases = {{3, 1}, {1, 0}, {2, 32}};
        for (int[] c : cases) {
            GameInterface.billingResult = c[0];
            Result result = pay("PPYouxijidi", 6);
            assertEquals(Integer.valueOf(c[1]), result.status);
            // Amount 6 maps to billing index 001, which appears in the message for every outcome;
            // amount 7 has no billing index and gets its own message.
            assertTrue(result.message.contains("[001]"));
        }
        assertEquals("没有对应计费代码", pay("PPYouxijidi", 7).message);
        Result refused = pay("PPYouxijidi", 0);
        assertEquals(Integer.valueOf(32), refused.status);
        assertEquals("amount must be above 0", refused.message);
    }

    @Test
    public void youxijidiReportsTheMusicSetting() {
        // initPlugin takes the lowercase plugin name; the cast reaches doIsMusic, which follows
        // GameInterface.musicEnabled.
        com.bw.gamecomb.ppyouxijidi.PaymentPluginImpl plugin =
                (com.bw.gamecomb.ppyouxijidi.PaymentPluginImpl) ((GameCombSDKBase) sdk).initPlugin("ppyouxijidi");
        assertTrue(plugin.doIsMusic(activity));
        GameInterface.musicEnabled = false;
        assertFalse(plugin.doIsMusic(activity));
        // musicEnabled is static, so it is set back to its default for later tests.
        GameInterface.musicEnabled = true;
    }
}
