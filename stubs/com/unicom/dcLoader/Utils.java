package com.unicom.dcLoader;

import android.content.Context;

/**
 * Stand-in for the Unicom billing SDK, which can't be had here. pay answers at once through its
 * listener with payStep: 3, cancelled, unless a test sets another (1 paid, 2 failed).
 */
public class Utils {
	public enum VacMode {
		single
	}

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int step, int flag, String errmsg);
	}

	public static int payStep = 3;

	private static Utils instance;

	public static synchronized Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public void init(Context context, String appId, String cpCode, String cpId, String company, String phone,
			String gameName, String uid, UnipayPayResultListener listener) {
	}

	public void setBaseInfo(Context context, boolean otherPays, boolean online, String url) {
	}

	public void pay(Context context, String vacCode, String consumeCode, String productName, String money,
			String orderId, VacMode mode, UnipayPayResultListener listener) {
		listener.PayResult(consumeCode, payStep, 0, payStep == 1 ? "" : "not paid");
	}
}
