/*
 * Registers a game order with the game server and then charges it through the EgamePay SDK. doInit
 * stores gameId and channelId and initializes EgamePay. doStartPayment must run after doInit and
 * after a login, because performGcPayment reads those fields and the gcUserName it caches. The
 * order runs as a BwPayTask whose listener starts EgamePay.pay only on status 20. Each SDK
 * callback and each other order status is mapped to a notifyFinished status: 0 success, 1 cancel,
 * 32 failure.
 */
package com.bw.gamecomb.ppaiyouxi;

import android.app.Activity;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.bw.gamecomb.lite.remote.PaymentInfo;
import com.bw.gamecomb.lite.task.BwPayTask;
import com.bw.gamecomb.lite.util.LogUtil;
import com.bw.gamecomb.lite.util.SDKHelper;
import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.impl.LoginInfo;
import com.bw.gamecomb.stub.impl.PaymentPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付插件
 */
public class PaymentPluginImpl extends PaymentPlugin {
    
    /**
     * Pay type sent with each order request this plugin makes through performGcPayment.
     */
    private static final String PAY_TYPE = "EgameClient"; //电信
    
    /**
     * Set by doInit and read by performGcPayment when it builds the order.
     */
    private String gameId;
    private String channelId;
    /**
     * Overwritten by every doStartPayment; performGcPayment reads it for userId and the order id.
     */
    private String gcUserName;

    protected void doInit(Activity context, String gameId, String channelId, int oritation, int serverId, String lang,
            boolean testMode, Map<String, String> extra, Callback callback) {
        this.gameId = gameId;
        this.channelId = channelId;
        EgamePay.init(context);
        System.out.println("ppaiyouxi电信初始化结束");
        // Init always reports success once EgamePay.init returns; there is no failure path here.
        notifyFinished(callback, 0, "初始化成功", null);
    }

    protected void doStartPayment(LoginInfo loginInfo, final Activity context, final int payMoney, final String productName,
    								String gameServer, final String extraData, final Callback callback) {
        System.out.println("doStartPayment");
        // Must be cached before performGcPayment, which reads the field, not the LoginInfo.
        gcUserName = loginInfo.getGcUserName();
        
        Map<String, String> info = new HashMap<String, String>();
        info.put("description", productName);
        // The boundary is inclusive: 20 gives "0" and 21 gives "1".
        if(payMoney <= 20){
            info.put("SMSFlag", "0");
        } else {
            info.put("SMSFlag", "1");
        }
        info.put("channelProtocolVersion", "1.0.1");
        
        info.put("uuid", SDKHelper.getUUID());
        info.put("userId", loginInfo.getGcUserName());
        
        performGcPayment(context, PAY_TYPE, payMoney, productName, gameServer, extraData, info, new BwPayTask.PayTaskListener() {
            public void onFinished(int status, String msg, String bwOrderId, String notifyUrl, Map<String, String> result) {
                switch (status) {      
                    // Only status 20 counts as a placed order; every other status falls to the
                    // default branch.
                    case 20:
                        LogUtil.i("下单状态= " + status);
                        LogUtil.i("下单信息 = " + msg);
                        LogUtil.i("bw订单号= " + bwOrderId);
                        HashMap<String, String> payParams=new HashMap<String, String>();        
                        // The price goes to the SDK unscaled (6 stays "6"), while the order
                        // request carries 600.
                        payParams.put("toolsPrice", String.valueOf(payMoney));
                        // The server order id rides along as cpParams so the SDK payment can be
                        // matched to the order.
                        payParams.put("cpParams", bwOrderId);
                        System.out.println("ppaiyouxi电信下单成功");
                        EgamePay.pay(context, payParams, new EgamePayListener() {
                            @Override
                            public void payCancel(Map<String, String> params) {
								System.out.println("ppaiyouxi支付取消");
								notifyFinished(callback, 1, "支付取消", null);
                            }
                            @Override
                            public void payFailed(Map<String, String> params, int errorCode) {
                                System.out.println("ppaiyouxi支付请求失败：错误代码：" + errorCode);
                                notifyFinished(callback, 32, "支付请求失败：错误代码：" + errorCode, null);
                            }
                            @Override
                            public void paySuccess(Map<String, String> params) {
                               notifyFinished(callback, 0, "支付成功", null);
                            }
                        });
                        break;
                    default:
                        System.out.println("ppaiyouxi电信下单失败");
                        // The server's message is passed through as the failure text.
                        notifyFinished(callback, 32, msg, null);
                }
            }
        });
    }    
  
    /**
     * A null callback is tolerated and the result is simply dropped.
     */
    protected final void notifyFinished(Callback callback, int status, String message, String cpOrderId) {
        if (callback != null) {
            callback.onFinished(status, message, cpOrderId);
        }
    }

    /**
     * 向业务侧服务器申请下单
     */
    protected final void performGcPayment(Activity context, String payType, int money, String productName, String gameServer,
            String extraData, Map<String, String> info, BwPayTask.PayTaskListener listener) {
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

        // Concatenates gameId, user name and current milliseconds, for example "g1" + "u" + 1000
        // gives "g1u1000".
        paymentInfo.orderId = gameId + gcUserName + String.valueOf(System.currentTimeMillis());
        paymentInfo.payInfo = info;
        paymentInfo.payValue = money * 100;

        BwPayTask task = new BwPayTask(context, payType, paymentInfo, listener);
        // The order result reaches the caller only through listener.onFinished.
        task.execute(new String[0]);
    }
}
