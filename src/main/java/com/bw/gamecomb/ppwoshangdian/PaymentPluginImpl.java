/*
 * Registers a game order with the game server, then charges it through the dcLoader Utils SDK.
 * doInit reads gameName, appId, cpId and cpCode from extra and initializes Utils with a
 * PayResultListener. doStartPayment caches the login identity and the callback, gathers app and
 * device details into the order info map, and sends the order through performGcPayment. On order
 * status 20 it pads the server order id, sets base info with the notify URL and calls Utils.pay.
 * The SDK result comes back to PayResultListener, which reports to the callback in payCallback, so
 * only the latest doStartPayment's callback hears it.
 */
package com.bw.gamecomb.ppwoshangdian;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.bw.gamecomb.lite.remote.PaymentInfo;
import com.bw.gamecomb.lite.task.BwPayTask;
import com.bw.gamecomb.lite.util.SDKHelper;
import com.bw.gamecomb.lite.util.LogUtil;
import com.bw.gamecomb.stub.impl.LoginInfo;
import com.bw.gamecomb.stub.impl.PaymentPlugin;
import com.unicom.dcLoader.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 联通沃商店支付插件
 */
public class PaymentPluginImpl extends PaymentPlugin {
    
    private static final String PAY_TYPE = "WOClient"; //联通
    
    private String gameId;
    private String channelId;
    private String gcUserName;
    private String gcUserId;
    private String channelUserName;
    private String channelUserId;

    private Integer payValue;
    private String gameName;
    private String appId;
    private String cpId;
    /**
     * Accumulates the address without colons during one payment and is reset to empty afterwards.
     */
    private String mac = "";
    /**
     * Replaced by every doStartPayment; PayResultListener reports to whatever this holds when the
     * SDK answers.
     */
    private com.bw.gamecomb.stub.Callback payCallback;
    private com.bw.gamecomb.stub.Callback loginCallback;
    private Handler mHand = new Handler(){
        public void handleMessage(Message msg) {
        }
    };
    
    
    
    protected void doInit(Activity context, String gameId, String channelId, int oritation, int serverId, String lang,
            boolean testMode, Map<String, String> extra, com.bw.gamecomb.stub.Callback callback) {
        System.out.println("PaymentPluginImpl.doInit() extra = " + extra);
        // extra must be non-null; any missing key yields null, which is passed on to Utils and the
        // order info.
        gameName = extra.get("gameName");
        System.out.println("gameName = " + gameName);
        LogUtil.i("----------------" + gameName);
        
        appId = extra.get("appId");
        cpId = extra.get("cpId");
        this.gameId = gameId;
        this.channelId = channelId;
       
        String cpCode = extra.get("cpCode");
        System.out.println("appId = " + appId);
        System.out.println("cpId = " + cpId);
        System.out.println("cpCode = " + cpCode);
        
        LogUtil.i("wo appId = " + appId);
        LogUtil.i("wo cpId = " + cpId);
        
        // This listener and the one passed to pay both report through payCallback.
        Utils.getInstances().init(context, appId, cpCode, cpId, "示例科技有限公司", "400-000-0000",
                gameName, "", new PayResultListener());
        // Success is reported with a null message right after Utils init returns.
        notifyFinished(callback, 0, null, null);
        
    }

    protected void doStartPayment(LoginInfo loginInfo, final Activity context, final int payMoney, final String productName,
    								String gameServer, final String extraData, final com.bw.gamecomb.stub.Callback callback) {
        
        // Stored before the order is sent because the SDK result arrives later, in
        // PayResultListener, which has no other way to reach this callback.
        payCallback = callback;

        gcUserId = loginInfo.getGcUserId();
        gcUserName = loginInfo.getGcUserName();
        channelUserId = loginInfo.getChannelUserId();
        channelUserName = loginInfo.getChannelUserName();
        
        Map<String, String> info = new HashMap<String, String>();
        info.put("uuid", SDKHelper.getUUID());
        info.put("appName", gameName);
        info.put("cpId", cpId);
        info.put("appId", appId);
        info.put("gameAccount", gcUserName);        
        LogUtil.i("cpId = " + cpId);
        LogUtil.i("appId = " + appId);
        System.out.println("==========uuid =============" + SDKHelper.getUUID());
        
        try {
            // If the package lookup fails, appversion is left out and the payment still proceeds.
            String  version =context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;//获取应用版本信息
            info.put("appversion", version);
            LogUtil.i("应用appversion = " + version);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        
        TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Any exception here, such as a SecurityException without phone-state permission,
            // leaves imei out of the map.
            String deviceId = telephonyMgr.getDeviceId();
            info.put("imei", deviceId);
            LogUtil.i("imei = " + deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // If getMacAddress returns null, split throws; the catch then leaves both macaddress and
        // appDeveloper out.
        try {
            // MAC地址去掉冒号
            for (String macStrings : getMacAddress(context).split(":")) {
                // For example "aa:bb:cc" becomes "aabbcc".
                mac += macStrings; 
            }
            info.put("macaddress", mac);
            info.put("appDeveloper", "示例科技有限公司");
            LogUtil.i("MAC地址 = " + mac);
            // Reset because the field keeps its value; otherwise the next payment would append to
            // this address.
            mac = "";
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
        performGcPayment(context, PAY_TYPE, payMoney, productName, gameServer, extraData, info, new BwPayTask.PayTaskListener() {
            public void onFinished(int status, String msg, String bwOrderId, String notifyUrl, Map<String, String> result) {
                switch (status) {      
                    // Only status 20 is treated as a placed order.
                    case 20:
                        // The server result supplies consumeCode and vacCode; smNum holds the
                        // vacCode for Utils.pay.
                        String consumeCode = result.get("consumeCode");
                        String smNum = result.get("vacCode");
                        System.out.println("consumeCode = " + consumeCode);
                        System.out.println("vacCode = " + smNum);
                        
                        LogUtil.i("下单金额 = " + payMoney);
                        LogUtil.i("consumeCode = " + consumeCode);
                        LogUtil.i("vacCode = " + smNum);
                        LogUtil.i("下单状态 = " + status);
                        LogUtil.i("result = " + result);
                        
                        // 订单号补足24位作为联通订单号
                        String subOrderId = "abcdefghijklmnopqrstuvwx";
                        // Pads the order id to 24 characters with the template's leading letters,
                        // so a 20-character id gets "abcd" appended. A 24-character id gets
                        // nothing, and an id longer than 24 makes sub negative and substring
                        // throw.
                        int sub = subOrderId.length() - bwOrderId.length();
                        subOrderId = subOrderId.substring(0,sub);
                        String unicomOrderId = bwOrderId + subOrderId;
                        
                        LogUtil.i("联通订单号 = " + unicomOrderId);
                        LogUtil.i("下单消息 = " + msg);
                        LogUtil.i("通知地址 = " + notifyUrl);
                        LogUtil.i("下单金额 = " + payMoney);
                        LogUtil.i("productName = " + productName);
                        
                        TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                        // The operator code and IMSI are only logged.
                        String iNumeric = telephonyMgr.getSimOperator();
                        String imsi = telephonyMgr.getSubscriberId();
                        LogUtil.i("iNumeric = " + iNumeric);
                        LogUtil.i("imsi = " + imsi);
                        
                        LogUtil.i("下单状态 = " + status);
                        LogUtil.i("下单信息 = " + msg);
                        LogUtil.i("bw订单号 = " + bwOrderId);
                        LogUtil.i("非电信用户进来了");
                        // The server's notifyUrl is set before pay is called.
                        Utils.getInstances().setBaseInfo(context, true, false, notifyUrl);
                        // The amount is passed to pay unscaled (6 becomes "6"), unlike the order
                        // request, which carries money * 100.
                        Utils.getInstances().pay(context, smNum, consumeCode,
                                productName, String.valueOf(payMoney), unicomOrderId,
                                Utils.VacMode.single, new PayResultListener());
                        break;
                    // The order failure reports the server message.
                    default:
                        notifyFinished(callback, 32, msg, null);
                        
                }
            }
        });
    }    
    
    /**
     * Maps SDK step to callback status: 1 to 0, 2 to 32 and 3 to 1, all with a null message;
     * errmsg is only logged.
     */
    public class PayResultListener implements Utils.UnipayPayResultListener {
        @Override
        public void PayResult(String paycode, int step, int flag, String errmsg) {

            LogUtil.i("支付Code" + paycode); // 支付代码
            LogUtil.i("支付回调=" + step); // 支付回调
            LogUtil.i("支付方式回调结果=" + flag); // 支付方式回调结果
            LogUtil.i("错误信息=" + errmsg); // 错误信息
            switch (step) {
            case 1: // step:1=支付成功,2=支付失败,3=取消支付
                
                notifyFinished(payCallback, 0, null, null);
                break;

            case 2:

                notifyFinished(payCallback, 32, null, null);
                break;

            case 3:

                notifyFinished(payCallback, 1, null, null);
                break;
            // Any other step sends no notification.
            default:
                break;
            }
        }
    }
    
    /**
     * Returns the address as reported by the Wi-Fi connection info, colons included;
     * doStartPayment strips them.
     */
    public String getMacAddress(Activity con) {
        WifiManager wifi = (WifiManager)con.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * A null callback is tolerated and the result is dropped.
     */
    protected final void notifyFinished(com.bw.gamecomb.stub.Callback callback, int status, String message, String cpOrderId) {
        if (callback != null) {
            callback.onFinished(status, message, cpOrderId);
        }
    }


    /**
     * 向业务侧服务器申请下单
     */
    void performGcPayment(Activity context, String payType, int money, String productName,
            String gameServer, String extraData, Map<String, String> info, BwPayTask.PayTaskListener listener) {
        // Builds the order from the fields doInit and doStartPayment set, so both must have run
        // first.
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.gameId = gameId;
        paymentInfo.channelId = channelId;
        paymentInfo.userId = gcUserName;

        // consumeValue and payValue are both money * 100, for example 6 becomes 600; int
        // arithmetic holds only while money is at most 21474836.
        paymentInfo.consumeValue = money * 100;
        paymentInfo.productName = productName;
        paymentInfo.extraData = extraData;
        paymentInfo.gameServerZone = gameServer;

        // The order id is gameId, user name and current milliseconds joined, for example "g1" +
        // "u" + 1000 gives "g1u1000".
        paymentInfo.orderId = gameId + gcUserName + String.valueOf(System.currentTimeMillis());
        paymentInfo.payInfo = info;
        paymentInfo.payValue = money * 100;

        BwPayTask task = new BwPayTask(context, payType, paymentInfo, listener);
        // The order result reaches the caller only through listener.onFinished.
        task.execute(new String[0]);
    }
}
