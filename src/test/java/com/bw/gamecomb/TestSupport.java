package com.bw.gamecomb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bw.gamecomb.lite.GcSdkLite;
import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.GameCombSDK;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.unicom.dcLoader.Utils;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import gcserver.GcServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Shared set-up: one GC server replacement for the run, stand-ins back at their defaults, and
 * waiting on the main looper for answers from background tasks.
 */
public final class TestSupport {
    public static GcServer server;

    /** Records the last answer a call gave. */
    public static class Result implements Callback {
        public volatile Integer status;
        public String message, data;
        public int calls;

        @Override
        public void onFinished(int status, String message, String data) {
            this.message = message;
            this.data = data;
            this.status = status;
            calls++;
        }

        public Result await() {
            TestSupport.await(() -> status != null);
            return this;
        }
    }

    /** Starts the server once, points the GC client at it and resets the stand-ins; returns a new activity. */
    public static Activity setUp() throws Exception {
        if (server == null) {
            server = GcServer.start();
        }
        System.setProperty(GcSdkLite.SERVER_PROPERTY, server.getUrl());
        Matrix.account = "player360";
        Matrix.payReply = Matrix.UNPAID;
        Matrix.exitWhich = 0;
        Utils.payStep = 3;
        EgamePay.payResult = -1;
        GameInterface.billingResult = 3;
        for (String flag : new String[] {"isAccessTokenValid", "isQTValid"}) {
            Field field = com.bw.gamecomb.qihoo.GameCombSDK.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, true);
        }
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Inits the SDK as a game would and logs in through the 360 stand-in. */
    public static GameCombSDK initAndLogin(Activity activity) {
        GameCombSDK sdk = GameCombSDK.getInstance();
        sdk.init(activity, "1001", GameCombSDK.ORIENTATION_LANDSCAPE, GameCombSDK.SERVER_MAINLAND,
                GameCombSDK.LANGUAGE_CHINESE_SIMPLIFIED, new Result());
        Result login = new Result();
        sdk.startLogin(activity, login);
        assertTrue("login " + login.message, login.await().status == 0);
        return sdk;
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
