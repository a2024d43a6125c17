package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Google sign-in, which can't be had here: the token is made from the account and
 * the scope, the same for the same pair; an empty account is refused. While a test sets
 * consentNeeded, the user has not yet granted the scope and is sent to the consent screen.
 */
public class GoogleAuthUtil {
	public static final String CONSENT_ACTION = "com.google.android.gms.auth.CONSENT";
	public static boolean consentNeeded = false;

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null || accountName.isEmpty()) {
			throw new GoogleAuthException("no account");
		}
		if (consentNeeded) {
			throw new UserRecoverableAuthException("consent needed", new Intent(CONSENT_ACTION).putExtra("scope", scope));
		}
		return UUID.nameUUIDFromBytes((accountName + "|" + scope).getBytes(StandardCharsets.UTF_8)).toString();
	}
}
