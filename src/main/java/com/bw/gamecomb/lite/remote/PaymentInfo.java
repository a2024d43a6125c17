/*
 * Plain carrier of one order's fields, copied one by one into the pay request by BwPayTask;
 * payInfo is sent only when it is not null.
 */
package com.bw.gamecomb.lite.remote;

import java.util.Map;

/**
 * 下单请求的内容，金额单位为分。
 */
public class PaymentInfo {
    public String gameId;
    public String channelId;
    public String userId;
    public int consumeValue;
    public int payValue;
    public String productName;
    public String extraData;
    public String gameServerZone;
    public String orderId;
    public Map<String, String> payInfo;
}
