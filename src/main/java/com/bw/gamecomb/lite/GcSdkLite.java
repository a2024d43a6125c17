/*
 * Process-wide holder of the GC settings: init stores the game and channel, setLocale stores zone
 * and language, and the request tasks read them back through the getters when building each
 * request. Until init runs, the getters return null, false or 0.
 */
package com.bw.gamecomb.lite;

import android.content.Context;

/**
 * GC客户端：保存INIT得到的游戏、渠道和区服信息，各任务据此访问GC服务器。
 */
public class GcSdkLite {
    /**
     * The setting that points the client at the GC server.
     */
    public static final String SERVER_PROPERTY = "gamecomb.server";
    private static final String DEFAULT_SERVER = "http://localhost:8080";

    private static GcSdkLite INST = null;

    private String gameId, channelId;
    private boolean testMode;
    private int serverId;
    private String language;

    /**
     * Lazily creates the one shared instance; synchronized so two first callers cannot each create
     * their own.
     */
    public static synchronized GcSdkLite getInstance() {
        if (INST == null) {
            INST = new GcSdkLite();
        }
        return INST;
    }

    public void init(Context context, String gameId, String channelId, boolean testMode) {
        this.gameId = gameId;
        this.channelId = channelId;
        this.testMode = testMode;
    }

    public void setLocale(int serverId, String lang) {
        this.serverId = serverId;
        this.language = lang;
    }

    /**
     * Read on every call rather than cached, so changing the property redirects all later
     * requests, as the tests do to reach a stopped server.
     */
    public String getServerUrl() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public int getServerId() {
        return serverId;
    }

    public String getLanguage() {
        return language;
    }
}
