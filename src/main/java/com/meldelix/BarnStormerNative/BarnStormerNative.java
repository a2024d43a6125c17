/*
 * Fetches an auth token for a named account off the main thread and reports it to a Unity scene
 * object as JSON. getGoogleAuthToken starts an AsyncTask whose doInBackground calls
 * GoogleAuthUtil.getToken. Its onPostExecute, back on the main thread, pairs the token with the
 * caller's callbackKey and sends it with UnitySendMessage.
 */
package com.meldelix.BarnStormerNative;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class BarnStormerNative {

	private static final String TAG = "BarnStormerNative";

	/**
	 * Every reply goes to this fixed object and method, so callbackKey is what lets the Unity side
	 * match a reply to its request.
	 */
	private static final String mUnityObject = "MeldelixUnityCallbacks";
	private static final String mUnityMethod = "HandleCallbacks";
	
	/**
	 * Returns at once, before the token exists; the result comes back only through the Unity
	 * callback.
	 */
	public static void getGoogleAuthToken(final Activity activity, final String callbackKey, final String accountName, final String scopes) {

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// Any failure is logged and leaves the token null, so Unity still gets a callback.
				// A failure the user can resolve, such as consent not yet given, also opens the
				// screen where the user resolves it.
				String token = null;
				try {
					token = GoogleAuthUtil.getToken(activity, accountName, scopes);
				} catch (IOException transientEx) {
					Log.e(TAG, transientEx.toString());
				} catch (UserRecoverableAuthException e) {
					Log.e(TAG, e.toString());
					activity.startActivity(e.getIntent());
				} catch (GoogleAuthException authEx) {
					Log.e(TAG, authEx.toString());
				}
				return token;

			}

			@Override
			protected void onPostExecute(String token) {
				Log.i(TAG, "Access token retrieved");
				Map<String, String> data = new HashMap<String, String>();
				data.put("data", token);

				// With callbackKey "k1" this serializes to
				// {"callbackKey":"k1","response":{"data":"abc"}}; Gson skips null values by
				// default, so a failed fetch gives "response":{}.
				Map<String, Object> responseDictionary = new HashMap<String, Object>();
				responseDictionary.put("callbackKey", callbackKey);
				responseDictionary.put("response", data);

				Type typeObj = new TypeToken<HashMap<String, Object>>(){}.getType();
				String responseString = new Gson().toJson(responseDictionary, typeObj);

				/* Call back Unity with the information */
				UnityPlayer.UnitySendMessage(mUnityObject, mUnityMethod, responseString);

			}

		};
		// AsyncTask.execute must be called from the main thread.
		task.execute();

	}
}
