/*
 * Tests the channel's GameCombSDK through the Matrix class: each test starts from TestSupport's
 * fixtures, logs in, and registers a logout callback so it can see when the channel forces a
 * logout. pay sets the reply Matrix gives to the pay screen and waits for the status the SDK maps
 * it to.
 */
package com.bw.gamecomb.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.bw.gamecomb.TestSupport;
import com.bw.gamecomb.TestSupport.Result;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QihooChannelTest {
    private Activity activity;
    private GameCombSDK sdk;
    /**
     * Its status stays null until the SDK reports a logout, which is how tests tell whether one
     * happened.
     */
    private Result logout;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.setUp();
        // The cast holds because TestSupport's login goes through the channel implementation that
        // this test exercises.
        sdk = (GameCombSDK) TestSupport.initAndLogin(activity);
        logout = new Result();
        sdk.setLogoutCallback(logout);
    }

    private Result pay(String reply) {
        Matrix.payReply = reply;
        Result result = new Result();
        sdk.startPayment(activity, 6, "Gems", "zone1", "{}", result);
        return result.await();
    }

    @Test
    public void payResultsMapToStatuses() {
        // Error codes 0 and -2 both count as success, -1 as cancel, and anything else, including
        // an empty or code-less reply, as failure 32.
        Object[][] cases = {
            {"{\"error_code\":0,\"error_msg\":\"ok\"}", 0},
            {"{\"error_code\":-2,\"error_msg\":\"wait\"}", 0},
            {"{\"error_code\":-1,\"error_msg\":\"closed\"}", 1},
            {"{\"error_code\":1,\"error_msg\":\"failed\"}", 32},
            {"{\"error_code\":5,\"error_msg\":\"other\"}", 32},
            {"", 32},
            {"{\"error_msg\":\"no code\"}", 32},
        };
        for (Object[] c : cases) {
            assertEquals((String) c[0], c[1], pay((String) c[0]).status);
        }
        // None of these ordinary results may trigger a logout.
        assertNull(logout.status);
    }

    @Test
    public void thePayScreenGetsTheLoginToken() {
        pay(Matrix.UNPAID);
        // The access token from login must reach the pay screen as the access_token extra of its
        // intent.
        assertNotNull(sdk.mAccessToken);
        assertEquals(sdk.mAccessToken, Matrix.lastIntent.getStringExtra("access_token"));
    }

    @Test
    public void tokenAndQtErrorsLogOutUntilTheUserLogsInAgain() {
        // Each of these two error codes must log the user out with status 0 and clear both user
        // ids; a fresh login must then make payment succeed again.
        for (int code : new int[] {4010201, 4009911}) {
            TestSupport.initAndLogin(activity);
            // Reset so the check below sees only this payment's logout, not the previous
            // iteration's.
            logout.status = null;
            assertEquals(Integer.valueOf(32), pay("{\"error_code\":" + code + ",\"error_msg\":\"expired\"}").status);
            assertEquals(Integer.valueOf(0), logout.status);
            assertNull(sdk.getGcUserId());
            assertNull(sdk.getChannelUserId());

            TestSupport.initAndLogin(activity);
            assertEquals(Integer.valueOf(0), pay("{\"error_code\":0,\"error_msg\":\"ok\"}").status);
        }
    }

    @Test
    public void startLogoutReports0AndClearsTheUser() {
        Result result = new Result();
        sdk.startLogout(activity, result);
        // Asserted without waiting, so logout reports its result synchronously.
        assertEquals(Integer.valueOf(0), result.status);
        assertNull(sdk.getGcUserName());
        assertNull(sdk.getGcUserId());
        assertNull(sdk.getChannelUserName());
    }

    @Test
    public void exitDialogExitsOrContinues() {
        Result keep = new Result(), exit = new Result();
        sdk.openExitPopup(activity, keep);
        // exitWhich 0 keeps playing and reports 1; exitWhich 1 exits and reports 0, both
        // synchronously.
        Matrix.exitWhich = 1;
        sdk.openExitPopup(activity, exit);
        assertEquals(Integer.valueOf(1), keep.status);
        assertEquals(Integer.valueOf(0), exit.status);
    }

    @Test
    public void onDestroyReleasesTheSdk() {
        // After onDestroy a login fails with 16 at once, without waiting on the looper.
        sdk.onDestroy(activity);
        Result login = new Result();
        sdk.startLogin(activity, login);
        assertEquals(Integer.valueOf(16), login.status);
    }
}
