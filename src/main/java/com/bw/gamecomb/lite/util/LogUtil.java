/*
 * Writes info logs under the same GCSDK tag that BwTask uses for its warnings.
 */
package com.bw.gamecomb.lite.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "GCSDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
