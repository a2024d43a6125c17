package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Google sign-in, which can't be had here: the token is made from the account and
 * the scope, the same for the same pair; an empty account is refused.
 */
public class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null || accountName.isEmpty()) {
			throw new GoogleAuthException("no account");
		}
		return UUID.nameUUIDFromBytes((accountName + "|" + scope).getBytes(StandardCharsets.UTF_8)).toString();
	}
}
