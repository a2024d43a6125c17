package com.google.android.gms.auth;

/**
 * Stand-in for Google sign-in's exception, which can't be had here.
 */
public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
