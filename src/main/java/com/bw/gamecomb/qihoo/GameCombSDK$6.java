package com.bw.gamecomb.qihoo;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

class GameCombSDK$6 implements IDispatcherCallback {
    /**
     * Discards the result, so nothing is reported back.
     */
    public void onFinished(String data) {

    }
}
