package com.bw.gamecomb.lite.util;

import java.util.UUID;

public class SDKHelper {
    private static String uuid = null;

    /**
     * This device's id, made on the first call and the same on every later one.
     */
    public static synchronized String getUUID() {
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }
}
