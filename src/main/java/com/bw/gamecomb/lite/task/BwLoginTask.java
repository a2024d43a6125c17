/*
 * GC login request: sends the user name and password plus the optional extra map, and unpacks the
 * reply's userName, userId, sign and extra object for the listener.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GC登录：execute(用户名, 密码)，并带上渠道登录填写的参数（channelType、token等）。成功时返回10023。
 */
public class BwLoginTask extends BwTask {

    public interface LoginTaskListener {
        public void onFinished(int loginStatus, String message, String userName, int userNumId, String sign, Map<String, String> extra);
    }

    private final LoginTaskListener listener;
    private final Map<String, String> extraOut;

    public BwLoginTask(Context context, LoginTaskListener listener, Map<String, String> extraOut) {
        super("login");
        this.listener = listener;
        this.extraOut = extraOut;
    }

    @Override
    void fillRequest(JSONObject request, String... params) throws JSONException {
        request.put("userName", params[0]);
        request.put("password", params[1]);

        // With no map given, the extra key is left out of the request entirely.
        if (extraOut != null) {
            request.put("extra", new JSONObject(extraOut));
        }
    }

    @Override
    void onReply(int code, String message, JSONObject reply) {
        // On a failed request the reply is an empty object, so the listener gets a null name and
        // sign, userId 0 and a null extra map.
        listener.onFinished(code, message, reply.optString("userName", null), reply.optInt("userId"), reply.optString("sign", null),
                toMap(reply.optJSONObject("extra")));
    }
}
