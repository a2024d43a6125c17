/*
 * Update check that sends the current version and hands the listener the reply's flag, version and
 * url.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查：execute(当前版本)。有新版本时返回7，以及flag（1可选，2强制）、新版本号、说明和下载地址。
 */
public class BwUpdateTask extends BwTask {

    public interface UpdateTaskListener {
        public void onFinished(int updateStatus, String message, int updateFlag, String newVersion, String updateUrl);
    }

    private final UpdateTaskListener listener;

    public BwUpdateTask(Context context, UpdateTaskListener listener) {
        super("update");
        this.listener = listener;
    }

    @Override
    void fillRequest(JSONObject request, String... params) throws JSONException {
        request.put("version", params[0]);
    }

    @Override
    void onReply(int code, String message, JSONObject reply) {
        // When there is no newer version or the request failed, the missing fields come back as
        // flag 0 and a null version and url.
        listener.onFinished(code, message, reply.optInt("flag"), reply.optString("version", null), reply.optString("url", null));
    }
}
