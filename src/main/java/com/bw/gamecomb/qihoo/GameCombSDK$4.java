package com.bw.gamecomb.qihoo;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * activity must be set before a non-zero error_code arrives, because the error toast is shown on
 * it.
 */
class GameCombSDK$4 implements IDispatcherCallback {
    Activity activity;
    public void onFinished(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonRes = new JSONObject(data);
                int error_code = jsonRes.getInt("error_code");
                if (error_code == 0) {
                    JSONArray retArray = jsonRes.getJSONObject("content").getJSONArray("ret");
                    Log.d("GCSDK", "ret data = " + retArray);
                    // An empty ret array throws a JSONException here, which is caught and printed.
                    Log.d("GCSDK", "status = "+retArray.getJSONObject(0).getInt("status"));
                } else {
                    Toast.makeText(activity, jsonRes.getString("error_msg"),
                                   Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
