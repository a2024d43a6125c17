/*
 * Application subclass that loads the native library megjb when the application object is created.
 */
package com.bw.gamecomb.stub.ctx;

import android.app.Application;

public class GamecombPPApplication extends Application {

	@Override
	public void onCreate() {
		System.loadLibrary("megjb");
	}
}
