/*
 * Base for the economy plug-ins: subclasses implement the SDK steps and report each result to
 * Unity through sendUnityMessage, which turns the map into a JSON string and sends it to the
 * UNITY_OBJECT game object, using the message name as the method. The lifecycle hooks do nothing
 * unless overridden, so a subclass handles only the events it needs.
 */
package com.meldelix.economy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the economy plug-ins that Unity creates with its activity. Results go back to the
 * plug-in's Unity game object as one JSON object each, the Unity method being the message name.
 */
public abstract class MeldelixEconomy
{
	public static final String UNITY_OBJECT = "MeldelixEconomy";
	private static final String TAG = "MeldelixEconomy";

	protected Activity mActivity;

	public MeldelixEconomy(Context context)
	{
		// A non-Activity context leaves mActivity null; nothing in this class sets it later.
		if (context instanceof Activity)
		{
			mActivity = (Activity) context;
		}
	}

	public abstract void initSDK(Object activity);
	public abstract void startup();
	public abstract void loginSDK(Object activity, boolean needPayAfterLogin);
	public abstract void logoutSDK();
	public abstract void switchUser();
	public abstract void purchase(String itemSku, String variantCode, Object activity, String additionalProperties);
	public abstract void purchaseSubscription(String itemSku, String variantCode, Object activity, String additionalProperties);
	public abstract void closePurchase(String transactionIdentifier, String notificationId, String signedData, String signature);
	public abstract void restorePurchases();
	public abstract void fetchItemInfo(String itemSkusString);
	public abstract void openExitPopup();

	public void onStart(Activity activity) {}
	public void onResume(Activity activity) {}
	public void onPause(Activity activity) {}
	public void onStop(Activity activity) {}
	public void onNewIntent(Intent intent) {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public void onDestroy(Activity activity) {}
	public void destroy() {}

	protected void logDebug(String message)
	{
		Log.d(TAG, message);
	}

	protected void logError(String message, Throwable e)
	{
		Log.e(TAG, message, e);
	}

	protected void sendUnityMessage(String name, Map<String, String> data)
	{
		// Each call sends exactly one JSON object string to the fixed game object; only the method
		// name and the map vary.
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, name, new JSONObject(data).toString());
	}

	protected void sendUnityErrorMessage(String name, String errorCode, String errorMessage)
	{
		Map<String, String> result = new HashMap<String, String>();
		// Both values are strings, so errorCode 3 and message x arrive as
		// {"errorCode":"3","errorMessage":"x"}, with keys in no fixed order.
		result.put("errorCode", errorCode);
		result.put("errorMessage", errorMessage);
		sendUnityMessage(name, result);
	}
}
