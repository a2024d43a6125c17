package cn.egame.terminal.paysdk;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Telecom billing SDK, which can't be had here. pay answers at once with
 * payResult: -1, cancelled, unless a test sets another (0 paid, any other code failed).
 */
public class EgamePay {
	public static int payResult = -1;

	public static void init(Context context) {
	}

	public static void pay(Context context, Map<String, String> params, EgamePayListener listener) {
		if (payResult == 0) {
			listener.paySuccess(params);
		} else if (payResult == -1) {
			listener.payCancel(params);
		} else {
			listener.payFailed(params, payResult);
		}
	}
}
