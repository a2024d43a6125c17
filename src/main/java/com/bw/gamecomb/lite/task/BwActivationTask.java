/*
 * Activation request that adds no fields beyond the common ones and hands the reply code and
 * message straight to the listener.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import org.json.JSONObject;

/**
 * 激活：登记游戏、渠道和设备。成功时返回10062。
 */
public class BwActivationTask extends BwTask {

    public interface ActivationTaskListener {
        public void onFinished(int activationStatus, String message);
    }

    private final ActivationTaskListener listener;

    public BwActivationTask(Context context, ActivationTaskListener listener) {
        super("activation");
        this.listener = listener;
    }

    @Override
    void fillRequest(JSONObject request, String... params) {
    }

    @Override
    void onReply(int code, String message, JSONObject reply) {
        listener.onFinished(code, message);
    }
}
