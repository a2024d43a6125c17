package com.bw.gamecomb.stub;

/**
 * Result of an SDK call: status 0 is success, the other codes are those the calls document.
 */
public interface Callback {
	public void onFinished(int status, String message, String data);
}
