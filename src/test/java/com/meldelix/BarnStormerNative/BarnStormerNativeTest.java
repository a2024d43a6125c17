/*
 * Checks that BarnStormerNative.getGoogleAuthToken reports each token request back to Unity as
 * JSON with the caller's callback key, and puts the token under response.data only when
 * GoogleAuthUtil issues one. Results are read from messages logged under UnityPlayer's tag with
 * the HEAD prefix, after TestSupport.await sees the expected count.
 */
package com.meldelix.BarnStormerNative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bw.gamecomb.TestSupport;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BarnStormerNativeTest {
    private static final String HEAD = "MeldelixUnityCallbacks.HandleCallbacks: ";

    private static List<String> callbacks() {
        // Keeps only Unity's callback messages, stripped of the HEAD prefix, in the order they
        // were logged.
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().filter(l -> l.msg.startsWith(HEAD))
                .map(l -> l.msg.substring(HEAD.length())).collect(Collectors.toList());
    }

    @Test
    public void unityGetsTheTokenUnderItsCallbackKey() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BarnStormerNative.getGoogleAuthToken(activity, "k1", "farmer@example.com", "oauth2:profile");
        // An empty account makes GoogleAuthUtil throw GoogleAuthException, so k2's response has no
        // data.
        BarnStormerNative.getGoogleAuthToken(activity, "k2", "", "oauth2:profile");
        TestSupport.await(() -> callbacks().size() == 2);

        JSONObject first = new JSONObject(callbacks().get(0)), second = new JSONObject(callbacks().get(1));
        assertEquals("k1", first.getString("callbackKey"));
        // The token is a UUID built from account and scope, so any non-empty data shows that one
        // was issued.
        assertTrue(first.getJSONObject("response").getString("data").length() > 0);
        assertEquals("k2", second.getString("callbackKey"));
        assertFalse(second.getJSONObject("response").has("data"));
    }

    @Test
    public void aUserWhoHasNotConsentedIsAskedForConsent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // consentNeeded is static; the finally clears it so that a failure here cannot leave later
        // tests asking for consent.
        GoogleAuthUtil.consentNeeded = true;
        try {
            BarnStormerNative.getGoogleAuthToken(activity, "k3", "farmer@example.com", "oauth2:profile");
            TestSupport.await(() -> callbacks().size() == 1);
        } finally {
            GoogleAuthUtil.consentNeeded = false;
        }
        assertFalse(new JSONObject(callbacks().get(0)).getJSONObject("response").has("data"));
        // The thrown exception carries the consent intent with the scope extra, and that intent is
        // started on the activity that was passed in.
        Intent consent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleAuthUtil.CONSENT_ACTION, consent.getAction());
        assertEquals("oauth2:profile", consent.getStringExtra("scope"));
    }
}
