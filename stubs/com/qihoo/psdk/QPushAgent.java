package com.qihoo.psdk;

import android.content.Context;

/**
 * Stand-in for the 360 push agent: nothing to start here.
 */
public class QPushAgent {
	public static void init(Context context) {
	}
}
