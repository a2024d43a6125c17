package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google sign-in's exception for a failure the user can resolve: getIntent opens the
 * screen where the user resolves it.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
