/*
 * Holds the GC and channel user names and ids handed to a payment plug-in; the fields are final
 * and the constructor checks nothing, so any of them may be null.
 */
package com.bw.gamecomb.stub.impl;

/**
 * 插件支付时传入的登录用户信息。
 */
public class LoginInfo {
    private final String gcUserName;
    private final String gcUserId;
    private final String channelUserName;
    private final String channelUserId;

    public LoginInfo(String gcUserName, String gcUserId, String channelUserName, String channelUserId) {
        this.gcUserName = gcUserName;
        this.gcUserId = gcUserId;
        this.channelUserName = channelUserName;
        this.channelUserId = channelUserId;
    }

    public String getGcUserName() {
        return gcUserName;
    }

    public String getGcUserId() {
        return gcUserId;
    }

    public String getChannelUserName() {
        return channelUserName;
    }

    public String getChannelUserId() {
        return channelUserId;
    }
}
