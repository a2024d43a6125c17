package com.bw.gamecomb.stub;

import android.app.Activity;

import com.bw.gamecomb.stub.impl.GameCombSDKBase;

import java.util.Map;

/**
 * The implementation used when no channel is named by the impl resource: init always succeeds.
 */
public class TestImpl extends GameCombSDKBase {

	@Override
	protected void doInit(Activity context, String gameId, String channelId, int orientation, int serverId, String lang,
			boolean isTestMode, Map<String, String> extraArgs, Callback callback) {
		notifyFinished(callback, 0, null, null);
	}
}
