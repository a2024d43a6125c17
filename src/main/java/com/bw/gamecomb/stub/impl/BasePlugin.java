/*
 * Base for channel plug-ins: the public init forwards every argument unchanged to the subclass's
 * doInit, which reports its result through the callback.
 */
package com.bw.gamecomb.stub.impl;

import android.app.Activity;

import com.bw.gamecomb.stub.Callback;

import java.util.Map;

/**
 * 附属渠道插件基类，由资源plugin.payment.插件名指定的实现类继承。
 */
public abstract class BasePlugin {

    /**
     * 插件的INIT动作，extra为init.prop中"plugin.插件名."后的参数，成功时返回值为0。
     */
    protected abstract void doInit(Activity context, String gameId, String channelId, int orientation, int serverId, String lang,
            boolean testMode, Map<String, String> extra, Callback callback);

    /**
     * Adds nothing between caller and doInit, so when and on which thread the callback runs
     * depends only on the subclass.
     */
    public void init(Activity context, String gameId, String channelId, int orientation, int serverId, String lang,
            boolean testMode, Map<String, String> extra, Callback callback) {
        doInit(context, gameId, channelId, orientation, serverId, lang, testMode, extra, callback);
    }
}
