package cn.cmgame.billing.api;

import android.app.Activity;

/**
 * Stand-in for the China Mobile billing SDK, which can't be had here. doBilling answers at once
 * with billingResult: 3, cancelled, unless a test sets another (1 paid, 2 failed).
 */
public class GameInterface {
	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object arg);
	}

	public static int billingResult = 3;
	/** The device's sound setting as the SDK reports it. */
	public static boolean musicEnabled = true;

	public static void initializeApp(Activity activity) {
	}

	public static boolean isMusicEnabled() {
		return musicEnabled;
	}

	public static void doBilling(Activity activity, boolean useSms, boolean repeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		callback.onResult(billingResult, billingIndex, null);
	}
}
