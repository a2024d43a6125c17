/*
 * Base for every GC request: doInBackground builds a JSON body from the shared GcSdkLite settings,
 * the device id and the subclass's fillRequest, POSTs it to the server URL plus the action name
 * and parses the reply; onPostExecute then calls the subclass's onReply on the UI thread. Any
 * failure in building, sending or parsing is caught, its text kept in error and reported as
 * REQUEST_FAILED with an empty reply, so subclasses never receive a null reply.
 */
package com.bw.gamecomb.lite.task;

import android.os.AsyncTask;
import android.util.Log;

import com.bw.gamecomb.lite.GcSdkLite;
import com.bw.gamecomb.lite.util.LogUtil;
import com.bw.gamecomb.lite.util.SDKHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向GC服务器发送一个请求：后台线程POST JSON到 服务器地址/action，在UI线程把应答交给监听者。
 */
abstract class BwTask extends AsyncTask<String, Void, JSONObject> {
    /**
     * Reply code when the request itself failed: no server, no answer, or an answer that isn't JSON.
     */
    static final int REQUEST_FAILED = -4;

    private final String action;
    /**
     * Written on the background thread when a request fails and read in onPostExecute; AsyncTask
     * orders the two steps, so no locking is used.
     */
    private String error = null;

    BwTask(String action) {
        this.action = action;
    }

    /**
     * Adds this task's own fields to the request; params are those given to execute.
     */
    abstract void fillRequest(JSONObject request, String... params) throws JSONException;

    /**
     * Hands the reply on; runs on the UI thread. reply is empty when the request failed.
     */
    abstract void onReply(int code, String message, JSONObject reply);

    @Override
    protected JSONObject doInBackground(String... params) {
        GcSdkLite lite = GcSdkLite.getInstance();

        try {
            JSONObject request = new JSONObject();

            request.put("gameId", lite.getGameId());
            request.put("channelId", lite.getChannelId());
            request.put("deviceId", SDKHelper.getUUID());
            // Runs after the common fields, so a subclass may overwrite gameId, channelId or
            // deviceId, as the pay task does.
            fillRequest(request, params);
            LogUtil.i("GC request " + action);

            // The action names the endpoint: the login task posts to the server URL followed by
            // /login.
            HttpURLConnection conn = (HttpURLConnection) new URL(lite.getServerUrl() + "/" + action).openConnection();

            // Ten-second limits on connecting and on each read, so a silent server ends the task
            // with REQUEST_FAILED instead of blocking it.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            OutputStream out = conn.getOutputStream();

            out.write(request.toString().getBytes("UTF-8"));
            out.close();

            // HttpURLConnection throws here on an HTTP error status, so an error response is
            // reported as REQUEST_FAILED rather than parsed.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];

            // The whole body is collected before decoding, so a multi-byte UTF-8 character split
            // across two reads still decodes correctly.
            for (int n; (n = in.read(buf)) > 0;) {
                body.write(buf, 0, n);
            }
            in.close();

            // A body that is not a JSON object throws here and is reported the same way as a
            // network failure.
            return new JSONObject(body.toString("UTF-8"));
        }
        catch (Exception ex) {
            Log.w("GCSDK", "Error occurred while request " + action + ".", ex);
            error = ex.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        if (reply == null) {
            // A fresh empty object, so subclasses can call opt methods on the reply without a null
            // check.
            onReply(REQUEST_FAILED, error, new JSONObject());
        }
        else {
            // A reply without a code counts as a failed request: {"msg":"x"} gives code -4 with
            // message x.
            onReply(reply.optInt("code", REQUEST_FAILED), reply.optString("msg", null), reply);
        }
    }

    /**
     * Converts every top-level value to its string form with optString, so nested objects become
     * their JSON text; null in gives null out, which listeners see as no map.
     */
    static Map<String, String> toMap(JSONObject json) {
        if (json == null) {
            return null;
        }

        Map<String, String> map = new HashMap<String, String>();

        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String key = keys.next();

            map.put(key, json.optString(key));
        }

        return map;
    }
}
