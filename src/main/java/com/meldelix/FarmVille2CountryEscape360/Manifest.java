/*
 * Exposes two custom permission names as string constants for code that checks or declares them.
 */
package com.meldelix.FarmVille2CountryEscape360;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.meldelix.permission.C2D_MESSAGE";
		public static final String RECEIVE_ADM_MESSAGE="com.meldelix.permission.RECEIVE_ADM_MESSAGE";
	}
}
