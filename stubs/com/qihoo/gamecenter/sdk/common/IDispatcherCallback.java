package com.qihoo.gamecenter.sdk.common;

/**
 * Stand-in for the 360 SDK's result callback: data is the JSON answer of a screen.
 */
public interface IDispatcherCallback {
	void onFinished(String data);
}
