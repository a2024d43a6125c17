/*
 * Bills a purchase in two steps: it first registers an order with the game's servers through
 * BwPayTask, then, if that returns status 20 and a product id, charges that id through the cmgame
 * GameInterface billing call. doInit must run first, since it stores the game and channel ids that
 * every order carries and initializes the billing SDK. doStartPayment stores the user name in a
 * field that performGcPayment reads, so the two methods share state across calls. Every outcome
 * reaches the caller's Callback through notifyFinished as 0 for success, 1 for cancel or 32 for
 * failure.
 */
package com.bw.gamecomb.ppyouxijidi;

import android.app.Activity;
import android.content.Context;

import cn.cmgame.billing.api.GameInterface;

import com.bw.gamecomb.lite.remote.PaymentInfo;
import com.bw.gamecomb.lite.task.BwPayTask;
import com.bw.gamecomb.lite.util.SDKHelper;
import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.impl.LoginInfo;
import com.bw.gamecomb.stub.impl.PaymentPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Payment plugin that bills through the cmgame billing SDK.
 */
public class PaymentPluginImpl extends PaymentPlugin {
	private String gameId;
	private String channelId;
	/**
	 * Product id from the last created order; each payment overwrites it.
	 */
	private String payCode;
	/**
	 * Set at the start of each payment; performGcPayment reads it for the order's userId and order
	 * id.
	 */
	private String gcUserName;

	private static final String PAY_TYPE = "CMGBClient";

	@Override
	protected void doInit(Activity context, String gameId, String channelId,
						  int orientation, int serverId, String lang,
						  boolean testMode, Map<String, String> extra, Callback cb) {
		this.gameId = gameId;
		this.channelId = channelId;
		   GameInterface.initializeApp(context);
		notifyFinished(cb, 0, "初始化成功", null);
	}

	/**
	 * Called by application to check if the music is enabled.<br/>
	 *
	 * @param context
	 *            the launching activity.
	 * @return true if the music is enabled. false otherwise.
	 */
	public boolean doIsMusic(Context context) {
		return GameInterface.isMusicEnabled();
	}

	/**
	 * Creates an order on the game servers, then bills the returned pay code
	 * through the cmgame SDK.<br/>
	 */
	@Override
	protected void doStartPayment(
			LoginInfo loginInfo,
			final Activity context,
			final int payMoney,
			final String productName,
			final String gameServer,
			final String extraData,
			final Callback cb
	) {
		// Must be set before performGcPayment below, which builds the order from this field rather
		// than from loginInfo.
		gcUserName = loginInfo.getGcUserName();

		GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
			@Override
			public void onResult(int resultCode, String billingIndex, Object o){
				String result = "";
				int status = 0xFF;
				// SDK result 1 maps to status 0 and 2 maps to 32; any other code, e.g. 3, is
				// reported as a cancel with status 1.
				switch (resultCode) {
					case 1:
						result = "购买道具: [" + billingIndex + "] 成功！";
						status=0;
						break;
					case 2:
						result = "购买道具: [" + billingIndex + "] 失败！";
						status=32;
						break;
					default:
						result = "购买道具: [" + billingIndex + "] 取消！";
						status=1;
						break;
				}
				notifyFinished(cb,status,result,null);

			}
		};

		Map<String,String> preset = new HashMap<String, String>();
		preset.put("description",productName);
		preset.put("uuid", SDKHelper.getUUID());
		preset.put("userId",loginInfo.getGcUserName());

		//支付
		performGcPayment(context, PAY_TYPE, payMoney, productName, gameServer, extraData, preset, new BwPayTask.PayTaskListener() {
			@Override
			public void onFinished(int status, String msg, String bwOrderId, String notifyUrl, Map<String, String> result) {
				// Status 20 means the order was created; result then holds the product id to bill,
				// and bwOrderId is passed to the SDK along with it.
				if (20 == status) {
					// 下单成功，取计费代码
					payCode = result.get("productId");
					System.out.println("payCode"+payCode);
					System.out.println("productName"+productName);
					// A missing or empty product id ends the payment with 32 before the billing
					// SDK is ever called.
					if (payCode==null||payCode.length()==0) {
						notifyFinished(cb, 32, "没有对应计费代码", null);
					} else {
						// 进行支付

						   GameInterface.doBilling(context, true, true, payCode, bwOrderId, payCallback);

					}
				} else {
					notifyFinished(cb, 32, msg, null);
				}
			}
		});
	}

	protected final void notifyFinished(Callback callback, int code,
										String msg, String data) {
		// With a null callback the result is dropped.
		if (callback != null)
			callback.onFinished(code, msg, data);
	}

	/**
	 * Start payment by app servers.<br/>
	 */
	protected final void performGcPayment(final Activity context,
										  final String payType, // 支付方式
										  final int payMoney, // 支付金额
										  final String productName, // 商品的说明

										  final String gameServer, // 游戏区服
										  final String extraData, // 扩展字段

										  final Map<String, String> payInfo, // 自定义字段，服务端也会收到
										  final BwPayTask.PayTaskListener listener) {
		// 生成订单
		PaymentInfo paymentInfo = new PaymentInfo();
		paymentInfo.gameId = gameId;
		paymentInfo.channelId = channelId;
		paymentInfo.userId = gcUserName;
		// Amounts go out multiplied by 100, e.g. payMoney 6 becomes 600; consumeValue and payValue
		// always get the same number.
		paymentInfo.consumeValue = payMoney * 100;
		paymentInfo.productName = productName;
		paymentInfo.extraData = extraData;
		paymentInfo.gameServerZone = gameServer;
		// Joins game id, user name and the current time in milliseconds, e.g. game "g1", user "u"
		// at 1000 ms gives "g1u1000".
		paymentInfo.orderId = gameId + gcUserName
				+ String.valueOf(System.currentTimeMillis());
		paymentInfo.payInfo = payInfo;
		paymentInfo.payValue = payMoney * 100;

		// The listener receives the task's result, and doStartPayment uses it to decide whether to
		// bill.
		new BwPayTask(context, payType, paymentInfo, listener).execute();
	}
}
