/*
 * Drives the economy plug-in through init, login, a purchase, logout and a token request against a
 * GC server started in the test, waiting after each call for the log line that marks its answer.
 * The shared printed counter lets each wait print only the Unity messages logged since the
 * previous wait, so the output reads as one running transcript.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bw.gamecomb.lite.GcSdkLite;
import com.meldelix.BarnStormerNative.BarnStormerNative;
import com.meldelix.economy.MeldelixEconomyCnFengcaoImpl;
import com.unity3d.player.UnityPlayer;

import gcserver.GcServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The start: does Unity's part under Robolectric on a device with a Unicom SIM, against the GC
 * server replacement, and prints every message that Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * Index of the next Unity log entry to print; it only grows, so entries already printed are
     * never repeated by later waits.
     */
    private int printed = 0;

    /** Idles the main looper until a log line of this tag contains the text, printing what Unity got meanwhile. */
    private void await(String tag, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // Polls with a 15-second deadline; idling the main looper lets work posted to the main
        // thread run here, which is where task replies and their callbacks are delivered.
        while (ShadowLog.getLogsForTag(tag).stream().noneMatch(l -> l.msg.contains(text))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer: " + text);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        for (; printed < unity.size(); printed++) {
            System.out.println("Unity <- " + unity.get(printed).msg);
        }
    }

    @Test
    public void run() throws Exception {
        GcServer server = GcServer.start();
        // Set before any GC request, because GcSdkLite.getServerUrl reads this property on every
        // call and otherwise falls back to its default.
        System.setProperty(GcSdkLite.SERVER_PROPERTY, server.getUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SIM readings are set before the economy is created, so every call below sees a ready
        // SIM with these values.
        ShadowTelephonyManager sim = shadowOf(activity.getSystemService(TelephonyManager.class));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSubscriberId("460011234567890");
        sim.setSimOperator("46001");

        MeldelixEconomyCnFengcaoImpl economy = new MeldelixEconomyCnFengcaoImpl(activity);
        economy.initSDK(activity);
        await("MeldelixEconomy", "UpdateCallback success");
        economy.loginSDK(activity, false);
        await(UnityPlayer.TAG, ".OnSDKLoginSuccess:");
        economy.purchase("gems_60", "v1", activity, "{\"itemLocalizedName\":\"Gems\",\"itemLocalizedPrice\":\"6\","
                + "\"useSMS\":true,\"zId\":\"7\",\"roleName\":\"Farmer\",\"roleLevel\":\"3\",\"balance\":\"10\","
                + "\"aid\":\"{\\\"source\\\":\\\"shop\\\"}\"}");
        // The expected outcome of this purchase is a cancellation message, not a success.
        await(UnityPlayer.TAG, ".OnPurchaseCancelled:");
        economy.logoutSDK();
        await(UnityPlayer.TAG, ".OnSDKLoginFailed:");
        BarnStormerNative.getGoogleAuthToken(activity, "auth1", "farmer@example.com", "oauth2:profile");
        await(UnityPlayer.TAG, ".HandleCallbacks:");
        // Reached only if every wait succeeded; a timed-out wait throws before the server is
        // stopped.
        server.stop();
    }
}
