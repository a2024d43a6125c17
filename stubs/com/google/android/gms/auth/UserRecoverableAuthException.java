package com.google.android.gms.auth;

/**
 * Stand-in for Google sign-in's exception for a failure the user can resolve.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
	public UserRecoverableAuthException(String message) {
		super(message);
	}
}
