/*
 * Adds a payment step to the plug-in base: startPayment forwards unchanged to doStartPayment, and
 * the result arrives only through the callback.
 */
package com.bw.gamecomb.stub.impl;

import android.app.Activity;

import com.bw.gamecomb.stub.Callback;

/**
 * 支付插件基类。
 */
public abstract class PaymentPlugin extends BasePlugin {

    /**
     * 插件的支付动作，结果通过callback返回：0成功，1取消，32失败。
     */
    protected abstract void doStartPayment(LoginInfo loginInfo, Activity context, int payMoney, String productName,
            String gameServer, String extraData, Callback callback);

    public void startPayment(LoginInfo loginInfo, Activity context, int payMoney, String productName,
            String gameServer, String extraData, Callback callback) {
        // payMoney is passed on exactly as given, with no range check at this level.
        doStartPayment(loginInfo, context, payMoney, productName, gameServer, extraData, callback);
    }
}
