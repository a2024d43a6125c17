/*
 * Order request: copies every PaymentInfo field plus the payment platform into the request, so the
 * gameId and channelId the base class wrote are replaced by the order's own values. The reply
 * yields the server's order id, the notify address and the result object turned into a string map.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import com.bw.gamecomb.lite.remote.PaymentInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GC下单：platform为支付方式（如"QihooClient"、"WOClient"）。成功时返回20、服务器订单号、通知地址和渠道计费参数。
 */
public class BwPayTask extends BwTask {

    public interface PayTaskListener {
        public void onFinished(int status, String msg, String bwOrderId, String notifyUrl, Map<String, String> params);
    }

    private final String platform;
    private final PaymentInfo paymentInfo;
    private final PayTaskListener listener;

    public BwPayTask(Context context, String platform, PaymentInfo paymentInfo, PayTaskListener listener) {
        super("pay");
        this.platform = platform;
        this.paymentInfo = paymentInfo;
        this.listener = listener;
    }

    @Override
    void fillRequest(JSONObject request, String... params) throws JSONException {
        request.put("platform", platform);
        // Overwrites the common gameId and channelId; with org.json, putting a null value removes
        // the key instead of sending null.
        request.put("gameId", paymentInfo.gameId);
        request.put("channelId", paymentInfo.channelId);
        request.put("userId", paymentInfo.userId);
        // Both amounts are sent as JSON numbers, not strings.
        request.put("consumeValue", paymentInfo.consumeValue);
        request.put("payValue", paymentInfo.payValue);
        request.put("productName", paymentInfo.productName);
        request.put("extraData", paymentInfo.extraData);
        request.put("gameServerZone", paymentInfo.gameServerZone);
        request.put("orderId", paymentInfo.orderId);

        if (paymentInfo.payInfo != null) {
            request.put("payInfo", new JSONObject(paymentInfo.payInfo));
        }
    }

    @Override
    void onReply(int code, String message, JSONObject reply) {
        // toMap turns every value in the result object into a string; a missing result gives the
        // listener a null map.
        listener.onFinished(code, message, reply.optString("orderId", null), reply.optString("notifyUrl", null),
                toMap(reply.optJSONObject("result")));
    }
}
