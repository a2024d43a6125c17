package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the 360 SDK (sign-in and billing), which can't be had here. Each screen that an
 * intent's function_code asks for answers at once through the callback, as the user would:
 * 257 login signs in the account held here, 1025 pay answers unpaid, 2050 the exit dialog answers
 * continue. Before init or after destroy, login fails and the others keep those answers.
 */
public class Matrix {
	public static final String UNPAID = "{\"error_code\":-1,\"error_msg\":\"cancelled\"}";
	/** The account signed in on this device, or null for none. */
	public static String account = "player360";
	/** The pay screen's answer: cancelled, unless a test sets another. */
	public static String payReply = UNPAID;
	/** The exit dialog's "which": 0 continue, 1 or 2 exit. */
	public static int exitWhich = 0;
	/** The intent of the last screen asked for. */
	public static Intent lastIntent;

	private static boolean initialized = false;

	public static void init(Context context) {
		initialized = true;
	}

	public static void destroy(Context context) {
		initialized = false;
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		callback.onFinished(answer(intent));
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		callback.onFinished(answer(intent));
	}

	private static String answer(Intent intent) {
		lastIntent = intent;
		JSONObject json = new JSONObject();
		try {
			switch (intent.getIntExtra("function_code", 0)) {
			case 257:
				if (!initialized || account == null) {
					json.put("errno", -1);
					break;
				}
				String userId = String.valueOf(Math.abs(account.hashCode()));
				JSONObject user = new JSONObject().put("id", userId).put("name", account).put("avatar", "");
				JSONObject loginRes = new JSONObject().put("data",
						new JSONObject().put("accessinfo", new JSONObject().put("user_me", user)));
				json.put("errno", 0);
				json.put("data", new JSONObject()
						.put("access_token", UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).toString())
						.put("user_login_res", loginRes));
				break;
			case 1025:
				return initialized ? payReply : UNPAID;
			case 2050:
				json.put("which", initialized ? exitWhich : 0);
				break;
			default:
				json.put("errno", -1);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}
}
