package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

/**
 * Stand-in for the 360 SDK's screen activity, named by the intents the channel builds.
 */
public class ContainerActivity extends Activity {
}
