/*
 * Game-server login request that sends the two execute arguments and reports only the reply code
 * and message.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏服登录：execute(GC用户名, 游戏服名)。成功时返回10090。
 */
public class BwGameServerLoginTask extends BwTask {

    public interface GameServerLoginTaskListener {
        public void onFinished(int retCode, String message);
    }

    private final GameServerLoginTaskListener listener;

    public BwGameServerLoginTask(Context context, GameServerLoginTaskListener listener) {
        super("gameServerLogin");
        this.listener = listener;
    }

    @Override
    void fillRequest(JSONObject request, String... params) throws JSONException {
        // Needs at least two execute arguments; fewer throw ArrayIndexOutOfBoundsException, which
        // doInBackground catches and reports as REQUEST_FAILED.
        request.put("userName", params[0]);
        request.put("gameServer", params[1]);
    }

    @Override
    void onReply(int code, String message, JSONObject reply) {
        listener.onFinished(code, message);
    }
}
