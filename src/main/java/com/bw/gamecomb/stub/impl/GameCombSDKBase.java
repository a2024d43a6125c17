/*
 * Adapts one channel's SDK to a common GameComb interface, with subclasses supplying the
 * channel-specific steps. Settings come from assets/init.prop: game and channel ids, a test flag,
 * logo entries, plugin arguments and extra init arguments. init passes them to GcSdkLite and then
 * to the subclass's doInit. For login, startLogin clears the user fields and then calls
 * doStartChannelLogin. The channel reports its user to DefaultLoginResultNotifier, which posts
 * GcLoginRunnable to the UI thread to run BwLoginTask and store the resulting GC user. Payment,
 * activation, update and server login first check isInited or isLogin, and extra payment plugins
 * are loaded by a class name read from a resource and cached per lower-cased name.
 */
package com.bw.gamecomb.stub.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.bw.gamecomb.lite.GcSdkLite;
import com.bw.gamecomb.lite.remote.PaymentInfo;
import com.bw.gamecomb.lite.task.BwActivationTask;
import com.bw.gamecomb.lite.task.BwGameServerLoginTask;
import com.bw.gamecomb.lite.task.BwLoginTask;
import com.bw.gamecomb.lite.task.BwPayTask;
import com.bw.gamecomb.lite.task.BwUpdateTask;
import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.GameCombSDK;
import com.bw.gamecomb.stub.Logo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK功能实现基类。
 * <p>
 * 各渠道功能实现类需要重载该类，并重置相应的方法和变量。
 * </p>
 * 
 */
public abstract class GameCombSDKBase extends GameCombSDK {
    /**
     * Set by init; while it stays UNDEFINED, getLogos infers the orientation from the display's
     * width and height.
     */
    protected int orientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Filled from init.prop; init falls back to its gameAppId argument for gid only when init.prop
     * gave none, and cid has no fallback.
     */
    protected String gid, cid;
    /**
     * True only when the testmode value is "yes" or "true" in any case; this is not what
     * isTestMode() returns, which reads GcSdkLite.
     */
    private boolean isTestMode = false;
    /**
     * Becomes true only after a full parse succeeds, so a failed load is attempted again by the
     * next init or getLogos call.
     */
    private boolean isPropLoaded = false;

    // 登录变量
    protected String gcUserId, gcUserName;
    /**
     * Set by the login notifier and possibly overwritten from BwLoginTask's extra map; cleared by
     * startLogin and internalLogout.
     */
    protected String channelUserId, channelUserName;
    /**
     * Called by notifyLogout after the user fields are cleared; null means no one is told.
     */
    private Callback _logoutCallback = null;
    /**
     * Handed to the notifier built in notifyAccountSwitch; if it is null, the result of that login
     * is dropped.
     */
    private Callback _accountSwitchCallback = null;

    // init.prop配置及插件相关
    private final Hashtable<String, String> initExtraArgs = new Hashtable<String, String>();
    /**
     * Holds the base logo names in sorted key order; getLogos copies them and picks
     * orientation-specific files, leaving these entries unchanged.
     */
    private final Vector<Logo> logos = new Vector<Logo>();
    /**
     * Keys keep their original spelling minus "plugin.", e.g. "plugin.Pay.key" is stored as
     * "Pay.key" and matched case-insensitively later by initExtraPayment.
     */
    private final Hashtable<String, String> pluginArgs = new Hashtable<String, String>();
    /**
     * Cache keyed by lower-cased plugin name; only plugins that were instantiated successfully are
     * stored, so failed lookups are retried on every call.
     */
    private final Hashtable<String, BasePlugin> plugins = new Hashtable<String, BasePlugin>();
    /**
     * Captured by init; while it is null, getLogos treats an UNDEFINED orientation as portrait.
     */
    private Display display = null;

    /**
     * A status of 0 with channel user data continues to the GC login; any other status is passed
     * straight to the caller's callback with its message.
     */
    public interface LoginResultNotifier {
        public void notifyLoginResult(int status, String msg, String channelUserId, String channelUserName);
    }

    /**
     * 额外的INIT动作，由各SDK实现类重载和实现。
     * 
     * @param context
     *            当前的Activity引用
     * @param gameId
     *            渠道分配的游戏标识
     * @param channelId
     *            渠道分配的联运包标识
     * @param orientation
     *            渠道分配的版本类型<br>
     *            {@link Configuration#ORIENTATION_PORTRAIT}：竖版<br>
     *            {@link Configuration#ORIENTATION_LANDSCAPE}：横版<br>
     *            其它未指定的版本类型
     * @param serverId
     *            渠道分配的游戏服务区标识
     * @param lang
     *            渠道使用的语言编码
     * @param isTestMode
     *            是否使用了测试包
     * @param extraArgs
     *            渠道按需使用的参数
     * @param callback
     *            INIT流程完成后的回调，若成功，返回值为0
     */
    protected abstract void doInit(Activity context, String gameId, String channelId, int orientation, int serverId, String lang,
            boolean isTestMode, Map<String, String> extraArgs, Callback callback);

    /**
     * 渠道额外的登录动作，由各SDK实现类重载和实现。
     * <p>
     * <b>调用时机</b><br>
     * 在调用方法{@link #startLogin(Activity, Callback)}时，清空用户信息后调用该方法。
     * </p>
     * <p>
     * <b>异步操作</b><br>
     * 若处理中存在异步处理，请在异步处理完成时通过{@link LoginResultNotifier}返回渠道用户ID和昵称，成功时返回值为0。
     * </p>
     * 
     * @param context
     *            当前的Activity引用
     * @param notifier
     *            渠道用户成功登录后，需要调用{@link LoginResultNotifier#notifyLoginResult(int, String, String, String)} 返回渠道用户信息
     * @param extraOut
     *            渠道按需附加的参数
     */
    protected void doStartChannelLogin(Activity context, LoginResultNotifier notifier, Map<String, String> extraOut) {
    };

    /**
     * 由使用者指定注销渠道用户的动作，由各渠道实现。
     * <p>
     * <b>调用时机</b><br>
     * 该方法在调用{@link #startLogout(Activity, Callback)}接口后，执行内部{@link #internalLogout()}方法前触发。
     * </p>
     */
    protected void doLogout(Activity context, Callback callback) {
        // Reports success at once; startLogout clears the user fields only after this returns, so
        // the callback still sees the old user.
        notifyFinished(callback, 0, null, null);
    }

    /**
     * 登录实现方法，由各SDK重载和实现。
     * <p>
     * 该方法在渠道用户调用登录接口{@link #startLogin(Activity, Callback)}时触发。<br>
     * 若处理中存在异步处理，请在异步处理完成时通过{@link Callback}接口返回结果，成功时返回值为0。
     * </p>
     * 
     * @param context
     *            当前活动上下文引用
     * @param callback
     *            回调，若返回值为0，则JSON字符串中包含用户ID在
     *            'userId'，用户名在'userName'，以及用于登录验证的sign信息在'sign'
     */
    protected void doStartLogin(Activity context, Callback callback) {

        // The default doStartChannelLogin does nothing, so a subclass must override it or this
        // method for the login callback to fire at all.
        Log.i("GCSDK", "start doStartLogin");
        // The same map instance goes to the channel and to the notifier, so entries the channel
        // adds are later handed to BwLoginTask.
        Hashtable<String, String> extraOut = new Hashtable<String, String>();
        doStartChannelLogin(context, new DefaultLoginResultNotifier(context, callback, extraOut), extraOut);
    }

    /**
     * 发起支付的实现方法，由各渠道重载和实现。
     * <p>
     * 默认返回32，表示渠道不支持。
     * </p>
     * 
     * @param context
     *            Activity窗口对象句柄
     * @param payValue
     *            支付金额
     * @param productName
     *            商品名称
     * @param gameServerZone
     *            游戏服标识
     * @param extraData
     *            要回传的信息
     * @param callback
     *            支付结果回调
     */
    protected void doStartPayment(Activity context, int payValue, String productName, String gameServerZone, String extraData, Callback callback) {
        // Reached only through startPayment after isLogin has passed.
        notifyFinished(callback, 32, null, null);
    }

    /**
     * 执行用户信息注销操作。
     */
    protected void internalLogout() {
        // Clears only the user identity; ids, callbacks, logos and loaded plugins are kept.
        gcUserId = null;
        gcUserName = null;
        channelUserId = null;
        channelUserName = null;
    }

    /**
     * 返回用户渠道标识，用作GC用户名的前缀。
     * 
     * @return 渠道标识
     */
    protected String getChannelType() {
        // With this default, the notifier builds names like "null_42", because concatenating a
        // null String yields the text "null".
        return null;
    }

    /**
     * 生成Logo文件名，若存在对应屏幕方向的Logo，则取后者，否则使用原文件名。
     * 
     * @param fileName
     *            原Logo文件名
     * @param oritName
     *            旋转方向标识字符串
     * @return 最终Logo文件名
     */
    private String decideLogoName(String fileName, String oritName) {
        // For example, "splash.png" with "land" is tried as "splash-land.png" and used only if
        // that asset exists. Names with no dot, or whose only dot is the first character, are
        // returned unchanged.
        int pos = fileName.lastIndexOf(".");

        if (pos > 0) {
            String tmpPname = fileName.substring(0, pos) + "-" + oritName + "." + fileName.substring(pos + 1);

            if (isAssetsFileExists(tmpPname)) {
                fileName = tmpPname;
            }
        }

        return fileName;
    }

    /**
     * 判断Assets文件是否存在。
     * 
     * @param name
     *            文件名
     * @return 是否存在，存在返回true，否则返回false
     */
    private boolean isAssetsFileExists(String name) {
        boolean rtn = false;

        try {
            // Looks the file up as a classpath resource under /assets/; any exception counts as
            // not found.
            rtn = this.getClass().getResource("/assets/" + name) != null;
        }
        catch (Exception e) {}

        return rtn;
    }

    /**
     * 检测初始化状态。
     * <p>
     * 要求先调用{@link #init(Activity, String, int, int, String, Callback)}方法。
     * </p>
     * 
     * @param callback
     *            回调，未初始化时返回2
     * @return 是否已初始化
     */
    protected final boolean isInited(Callback callback) {
        boolean inited = false;

        // The check reads GcSdkLite's ids rather than this object's gid and cid, so it depends on
        // GcSdkLite.init having stored both.
        if (GcSdkLite.getInstance().getChannelId() != null && GcSdkLite.getInstance().getGameId() != null) {
            inited = true;
        }
        else {
            // Status 2 tells the caller that init has not completed.
            notifyFinished(callback, 2, null, null);
        }

        return inited;
    }

    /**
     * 检测登录状态。
     * <p>
     * 在调用登录前，要求调用{@link #init(Activity, String, int, int, String, Callback)}方法。
     * </p>
     * 
     * @param callback
     *            回调，未初始化时返回2，未登录时返回3
     * @return 是否登录
     */
    protected final boolean isLogin(Callback callback) {
        boolean login = false;

        if (isInited(callback)) {
            // gcUserId is assigned only when BwLoginTask reports success. After startLogin clears
            // it, this stays false even though the notifier has already set a provisional
            // gcUserName.
            if (gcUserId != null && gcUserName != null) {
                login = true;
            }
            else {
                // Status 3; when isInited fails it has already sent 2, so the callback receives
                // exactly one of these codes.
                notifyFinished(callback, 3, null, null);
            }
        }

        return login;
    }

    // 是否为测试包
    public boolean isTestMode() {
        // Reads GcSdkLite's flag, not the value parsed from init.prop.
        return GcSdkLite.getInstance().isTestMode();
    }

    /**
     * 加载assets/init.prop文件
     */
    synchronized void loadInitProp() {

        // If init.prop is missing, the stream is null and Properties.load throws; the catch below
        // logs it and isPropLoaded stays false.
        try {
            Properties properties = new Properties();
            InputStream in = this.getClass().getResourceAsStream("/assets/init.prop");
            properties.load(in);
            in.close();

            Vector<String> logoPropList = new Vector<String>();
            Enumeration<Object> propEnumer = properties.keys();

            while (propEnumer.hasMoreElements()) {
                String originalKey = propEnumer.nextElement().toString();
                // Only the lower-cased copy is used for matching. originalKey keeps the spelling
                // so stored names are unchanged.
                String key = originalKey.toLowerCase();
                // Values are trimmed, and a key with no value is read as an empty string.
                String value = properties.getProperty(originalKey, "").trim();

                // Keys are compared in lower case, so "TestMode" and "testmode" both set the flag.
                if (key.equals("testmode")) {
                    isTestMode = value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true");
                }
                else if (key.equals("gid")) {
                    // Stored exactly as given after trimming; init uses this in preference to its
                    // gameAppId argument.
                    gid = value;
                }
                else if (key.equals("cid")) {
                    cid = value;
                }
                else if (key.startsWith("logo")) {
                    // 按键名排序，值的格式为：文件名[,显示秒数]
                    logoPropList.add(originalKey + "-" + value);
                }
                else if (key.startsWith("plugin.")) {
                    // 去掉"plugin."前缀，保存为插件参数
                    originalKey = originalKey.substring(7);
                    // For example, "plugin.Pay.key=abc" stores "Pay.key" → "abc"; substring(7)
                    // removes the seven characters of "plugin." in their original case.
                    pluginArgs.put(originalKey, value);
                }
                else {
                    // 去掉"attr."前缀，其余属性保留原名称
                    if (key.startsWith("attr.")) {
                        // For example, "attr.appKey" becomes "appKey". If both "attr.x" and "x"
                        // exist they collide on one key, and the one enumerated later wins;
                        // Properties gives no enumeration order.
                        originalKey = originalKey.substring(5);
                    }

                    // Every unrecognised key ends up here and is passed to doInit as its extraArgs
                    // table.
                    initExtraArgs.put(originalKey, value);
                }
            }

            // Sorting "key-value" strings orders logos lexically by key, so "logo1-…" comes before
            // "logo10-…", which comes before "logo2-…", and upper-case keys sort before lower-case
            // ones.
            String[] logoPropArr = logoPropList.toArray(new String[logoPropList.size()]);

            Arrays.sort(logoPropArr);

            for (String logoPropStr : logoPropArr) {
                // Each entry has the form "key-value", so the logo value is the text after the
                // first dash. For example, "logo1-splash.png,5" gives asset "splash.png" shown for
                // 5 seconds.
                String[] logoPropInfo = logoPropStr.split("[-]", 2)[1].split(",");
                // The split on the first dash keeps any dashes inside the value, since the key is
                // matched only up to its own text.
                Logo logo = new Logo();

                logo.assetsName = logoPropInfo[0];
                // Defaults to 3 seconds when no comma part is given; a non-numeric part such as "
                // 5" throws and ends the whole load in the catch below.
                logo.visibleSeconds = logoPropInfo.length > 1 ? Integer.valueOf(logoPropInfo[1]) : 3;

                logos.add(logo);
            }

            // Reached only if every key and logo parsed without an exception.
            isPropLoaded = true;
        }
        catch (Exception ex) {
            // Logged only; fields already set by the partial parse keep their values.
            Log.w("GCSDK", "Error occurred while loading <init.prop>.", ex);
        }
    }

    /**
     * Lifecycle hooks are empty defaults for subclasses to override.
     */
    @Override
    public void onStart(Activity context) {}

    @Override
    public void onResume(Activity context) {}

    @Override
    public void onPause(Activity context) {}

    @Override
    public void onStop(Activity context) {}

    @Override
    public void onNewIntent(Activity activity, Intent intent) {}

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {}

    @Override
    public void onDestroy(Activity context) {}

    @Override
    public void onCreate(Activity context) {}

    @Override
    public final void init(Activity context, String gameAppId, int orientation, int serverId, String lang, Callback callback) {
        Log.i("GCSDK", "start init");

        // Stored before anything else so getLogos sees the caller's choice even if the steps below
        // fail.
        this.orientation = orientation;

        // init.prop is parsed at most once successfully, whether first by init or by getLogos.
        if (!isPropLoaded) {
            loadInitProp();
        }

        // A gid from init.prop takes priority over the gameAppId passed in.
        if (gid == null) {
            gid = gameAppId;
        }

        try {
            // The display is needed only by getLogos to infer the orientation; a failure here is
            // logged and leaves the display null.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            if (wm != null) {
                display = wm.getDefaultDisplay();
            }
        }
        catch (Exception e) {
            Log.w("GCSDK", "Error occurred while fetch Display.", e);
        }

        try {
            // GcSdkLite must hold the ids before doInit runs, because isInited and the getters
            // read them from GcSdkLite.
            GcSdkLite.getInstance().init(context, gid, cid, isTestMode);
            GcSdkLite.getInstance().setLocale(serverId, lang);

            // doInit receives the live initExtraArgs table. If anything in this block throws, the
            // callback is not called here.
            doInit(context, gid, cid, orientation, serverId, lang, isTestMode, initExtraArgs, callback);
        }
        catch (Exception ex) {
            Log.w("GCSDK", "Error occurred while perform INIT.", ex);
        }

        Log.i("GCSDK", "init finish");
    }

    @Override
    public final void startLogin(Activity context, Callback callback) {
        Log.i("GCSDK", "start startLogin");

        // When the init check fails, the callback gets status 2 and the previous user stays set.
        if (isInited(callback)) {
            gcUserId = null;
            gcUserName = null;

            channelUserId = null;
            channelUserName = null;

            doStartLogin(context, callback);
        }
    }

    @Override
    public void startGameServerLogin(Context context, final String gameServerName, final Callback callback) {
        Log.i("GCSDK", "start startGameServerLogin");

        // The login check sends status 2 or 3 on failure; on success the GC user name is passed to
        // the task, and task code 10090 becomes 0 while any other becomes 9.
        if (isLogin(callback)) {
            BwGameServerLoginTask loginTask = new BwGameServerLoginTask(context,
                    new BwGameServerLoginTask.GameServerLoginTaskListener() {

                        @Override
                        public void onFinished(int retCode, String message) {
                            notifyFinished(callback, retCode == 10090 ? 0 : 9, message, null);
                        }
                    });

            loginTask.execute(gcUserName, gameServerName);
        }
    }

    @Override
    public final void startLogout(Activity context, Callback callback) {
        Log.i("GCSDK", "start startLogout");

        try {
            // An exception from doLogout is printed, and internalLogout still runs, so the user
            // fields are always cleared.
            doLogout(context, callback);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        internalLogout();
    }

    /**
     * 用户切换账户后触发，以新的渠道用户信息完成GC登录，结果通过账户切换回调返回。
     * 
     * @param extraOut
     *            渠道按需传出
     */
    protected void notifyAccountSwitch(Activity activity, String channelUserId, String channelUserName, Map<String, String> extraOut) {
        // Unlike startLogin, this does not clear gcUserId, so the previous value remains until the
        // new GC login succeeds; the result goes to the account-switch callback.
        new DefaultLoginResultNotifier(activity, _accountSwitchCallback, extraOut).notifyLoginResult(0, null, channelUserId, channelUserName);
    }

    /**
     * A null callback is skipped silently; most status reports in this class pass through here.
     */
    protected final void notifyFinished(Callback callback, int status, String msg, String data) {
        if (callback != null) {
            callback.onFinished(status, msg, data);
        }
    }

    protected void notifyLogout() {
        // Fields are cleared before the callback runs, so the callback observes the logged-out
        // state.
        internalLogout();

        if (_logoutCallback != null) {
            _logoutCallback.onFinished(0, null, null);
        }
    }

    @Override
    public void setLogoutCallback(Callback callback) {
        Log.i("GCSDK", "start setLogoutCallback");

        _logoutCallback = callback;
    }

    @Override
    public void setAccountSwitchCallback(Callback callback) {
        Log.i("GCSDK", "start setAccountSwitchCallback");

        this._accountSwitchCallback = callback;
    }

    @Override
    public final void startPayment(Activity context, int payValue, String productName, String gameServerZone, String extraData, Callback callback) {
        Log.i("GCSDK", "start startPayment");

        // The login check reports 2 or 3 through the callback, and doStartPayment is not called.
        if (isLogin(callback)) {
            doStartPayment(context, payValue, productName, gameServerZone, extraData, callback);
        }
    }

    /**
     * 执行GC的订单提交动作。
     * 
     * @param context
     *            当前Activity引用
     * @param platform
     *            支付渠道｜货币类型标识
     * @param payValue
     *            支付金额(元)
     * @param productName
     *            商品名称
     * @param gameServerZone
     *            游戏服务区标识
     * @param extraData
     *            额外数据
     * @param extraArr
     *            渠道按需提供的参数
     * @param listener
     *            结果监听
     */
    protected final void performGcPayment(Activity context, String platform, int payValue, String productName, String gameServerZone, String extraData,
            Map<String, String> extraArr, BwPayTask.PayTaskListener listener) {
        // Order data uses this object's gid, cid and gcUserName, so it needs init and a completed
        // login first.
        PaymentInfo paymentInfo = new PaymentInfo();

        paymentInfo.gameId = gid;
        paymentInfo.channelId = cid;
        paymentInfo.userId = gcUserName;
        // Yuan are converted to cents, e.g. 6 becomes 600; a payValue above 21474836 overflows
        // int.
        paymentInfo.consumeValue = payValue * 100;
        paymentInfo.productName = productName;
        paymentInfo.extraData = extraData;
        paymentInfo.gameServerZone = gameServerZone;

        // 订单号生成：游戏ID＋用户名＋时间毫秒
        paymentInfo.orderId = gid + gcUserName + String.valueOf(System.currentTimeMillis());

        paymentInfo.payInfo = extraArr;
        // Carries the same cent value as consumeValue.
        paymentInfo.payValue = payValue * 100;

        new BwPayTask(context, platform, paymentInfo, listener).execute();
    }

    @Override
    public void startActivation(Context context, final Callback callback) {
        Log.i("GCSDK", "start startActivation");

        if (isInited(callback)) {
            BwActivationTask activationTask = new BwActivationTask(context, new BwActivationTask.ActivationTaskListener() {
                @Override
                public void onFinished(int activationStatus, String message) {
                    // Task code 10062 maps to 0; any other activation result becomes 9.
                    notifyFinished(callback, activationStatus == 10062 ? 0 : 9, message, null);
                }
            });

            activationTask.execute();
        }
    }

    @Override
    public void startUpdate(Activity context, String version, final Callback callback) {
        Log.i("GCSDK", "start startUpdate");

        if (isInited(callback)) {
            BwUpdateTask updateTask = new BwUpdateTask(context, new BwUpdateTask.UpdateTaskListener() {
                @Override
                public void onFinished(int updateStatus, String message, int updateFlag, String newVersion, String updateUrl) {
                    if (callback != null) {
                        JSONObject jb = new JSONObject();

                        try {
                            // flag is 0 when updateStatus is -4 and otherwise the task's
                            // updateFlag. The callback always gets status 0, and is not called at
                            // all if building the JSON fails.
                            jb.put("flag", updateStatus == -4 ? 0 : updateFlag);

                            // version, desc and url are added only when updateStatus is 7.
                            if (updateStatus == 7) {
                                jb.put("version", newVersion);
                                jb.put("desc", message);
                                jb.put("url", updateUrl);
                            }

                            callback.onFinished(0, message, jb.toString());
                        }
                        catch (JSONException ex) {
                            Log.w("GCSDK", "Error occurred while parse UPDATE RESP.", ex);
                        }
                    }
                }
            });

            updateTask.execute(version);
        }
    }

    @Override
    public void openForum(Activity context, Callback callback) {
        // These defaults only check init and report 0; channels that have such screens override
        // them.
        if (isInited(callback)) {
            notifyFinished(callback, 0, null, null);
        }
    }

    @Override
    public void openExitPopup(Activity context, Callback callback) {
        if (isInited(callback)) {
            notifyFinished(callback, 0, null, null);
        }
    }

    @Override
    public void openMemberCenter(Activity context, Callback callback) {
        if (isInited(callback)) {
            notifyFinished(callback, 0, null, null);
        }
    }

    /**
     * Floating-view hooks do nothing unless a subclass overrides them.
     */
    @Override
    public void showFloatingView(Activity context) {
    }

    @Override
    public void hideFloatingView(Activity context) {
    }

    @Override
    public String getChannelId() {
        // Read from GcSdkLite, the same source isInited checks.
        return GcSdkLite.getInstance().getChannelId();
    }

    /**
     * GC用户ID
     */
    @Override
    public String getGcUserId() {
        return gcUserId;
    }

    /**
     * GC用户名
     */
    @Override
    public String getGcUserName() {
        return gcUserName;
    }

    /**
     * 渠道用户ID
     */
    @Override
    public String getChannelUserId() {
        return channelUserId;
    }

    /**
     * 渠道用户昵称
     */
    @Override
    public String getChannelUserName() {
        return channelUserName;
    }

    /**
     * 游戏ID
     */
    @Override
    public String getGameId() {
        return GcSdkLite.getInstance().getGameId();
    }

    /**
     * 游戏服务区ID
     */
    public int getServerId() {
        // Comes from the serverId that init passed to GcSdkLite.setLocale.
        return GcSdkLite.getInstance().getServerId();
    }

    public String getLang() {
        return GcSdkLite.getInstance().getLanguage();
    }

    @Override
    public int getOrientation() {
        return this.orientation;
    }

    /**
     * 返回按当前屏幕方向选取的Logo列表。
     */
    @Override
    public List<Logo> getLogos() {
        Log.i("GCSDK", "start getLogos");

        // getLogos may run before init; it then parses init.prop itself, but the display is still
        // null.
        if (!isPropLoaded) {
            loadInitProp();
        }

        int orient = this.orientation;

        // 未指定版本类型时，按屏幕宽高判断方向
        if (orient == Configuration.ORIENTATION_UNDEFINED && display != null) {
            // A square display counts as portrait.
            if (display.getWidth() > display.getHeight()) {
                orient = Configuration.ORIENTATION_LANDSCAPE;
            }
            else {
                orient = Configuration.ORIENTATION_PORTRAIT;
            }
        }

        // Only LANDSCAPE yields "land"; PORTRAIT, or UNDEFINED with no display, yields "port".
        String oritName = orient == Configuration.ORIENTATION_LANDSCAPE ? "land" : "port";

        Log.i("GCSDK", "Screen orientation: " + oritName);

        Vector<Logo> logoList = new Vector<Logo>();

        // Fresh Logo objects are built so the stored base names stay unchanged and can be resolved
        // again for another orientation.
        for (Logo logo : logos) {
            Logo newLogo = new Logo();

            newLogo.visibleSeconds = logo.visibleSeconds;
            newLogo.assetsName = decideLogoName(logo.assetsName, oritName);

            Log.i("GCSDK", "getLogos: " + newLogo.assetsName);
            logoList.add(newLogo);
        }

        return logoList;
    }

    /**
     * 初始化附属支付渠道插件。
     * <p>
     * 将init.prop中以"plugin.插件名."为前缀的参数去掉前缀后传给插件；插件未定义时返回9。
     * </p>
     */
    @Override
    public void initExtraPayment(String extPayment, Activity a, Callback cb) {
        if (isInited(cb)) {
            // A null extPayment throws here. The lower-cased name is the cache key and the
            // resource suffix, e.g. "PayPal" looks up "plugin.payment.paypal".
            String key = extPayment.toLowerCase();
            BasePlugin plugin = initPlugin(key);

            if (plugin == null) {
                notifyFinished(cb, 9, null, null);
                return;
            }

            // The trailing dot stops plugin "pay" from also taking arguments meant for "paypal".
            // For example, "Pay.key" becomes "key", while "paypal.key" is not matched.
            String headKey = key + ".";
            // The prefix length is cut from each matching key, e.g. "Pay.AppKey" yields "AppKey"
            // in its original case.
            int keyLen = headKey.length();
            Hashtable<String, String> extraPropList = new Hashtable<String, String>();

            for (String propKey : pluginArgs.keySet()) {
                if (propKey.toLowerCase().startsWith(headKey)) {
                    extraPropList.put(propKey.substring(keyLen), pluginArgs.get(propKey));
                }
            }

            // The plugin gets the same gid, cid and test flag as doInit, with server id and
            // language read from GcSdkLite.
            plugin.init(a, gid, cid, orientation, getServerId(), getLang(), isTestMode, extraPropList, cb);
        }
    }

    /**
     * 通过附属支付渠道插件发起支付。
     * <p>
     * 插件未定义或不支持支付时返回9。
     * </p>
     */
    @Override
    public void startPayment(String extPayment, Activity a, int payValue, String productName, String gameServer, String extraInfo, Callback cb) {
        if (isLogin(cb)) {
            String key = extPayment.toLowerCase();
            // initPlugin creates the plugin if it is not cached, so this path does not depend on
            // initExtraPayment having run.
            BasePlugin plugin = initPlugin(key);

            if (plugin == null || !(plugin instanceof PaymentPlugin)) {
                notifyFinished(cb, 9, null, null);
                return;
            }

            PaymentPlugin paymentPlugin = (PaymentPlugin) plugin;
            // LoginInfo receives the GC name, GC id, channel name and channel id, in that order.
            LoginInfo loginInfo = new LoginInfo(gcUserName, gcUserId, channelUserName, channelUserId);

            paymentPlugin.startPayment(loginInfo, a, payValue, productName, gameServer, extraInfo, cb);
        }
    }

    /**
     * 加载附属支付渠道插件，已加载的插件直接返回。
     * 
     * @param key
     *            支付渠道名
     * @return 插件实现引用
     */
    BasePlugin initPlugin(String key) {
        // The class name is the first line of a resource named plugin.payment.<key> beside this
        // package. The class is instantiated through a no-argument constructor, and any failure
        // returns null without caching.
        BasePlugin rtn = null;

        if (plugins.containsKey(key)) {
            rtn = plugins.get(key);
        }
        else {
            String className = null;

            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(GameCombSDK.class.getResourceAsStream("/com/bw/gamecomb/stub/impl/plugin.payment."
                        + key)));

                // A missing resource makes the stream null, which throws inside the reader; the
                // empty catch leaves className null.
                className = br.readLine();
                br.close();
            }
            catch (Exception ex) {}

            if (className != null) {
                try {
                    Log.i("GCSDK", "Will load plugin " + className);
                    rtn = (BasePlugin) Class.forName(className).newInstance();
                    plugins.put(key, rtn);

                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return rtn;
    }

    /**
     * 默认的登录结果实现类
     */
    class DefaultLoginResultNotifier implements LoginResultNotifier {

        private Activity context;
        private Callback callback;
        private Map<String, String> extraOut;

        public DefaultLoginResultNotifier(Activity context, Callback callback, Map<String, String> extraOut) {
            this.context = context;
            this.callback = callback;
            this.extraOut = extraOut;
        }

        @Override
        public void notifyLoginResult(int status, String msg, String channelUserId, String channelUserName) {

            // A failure status skips the GC login; the user fields keep whatever startLogin or an
            // earlier login left in them.
            if (status != 0) {
                GameCombSDKBase.this.notifyFinished(callback, status, msg, null);
                return;
            }

            GameCombSDKBase.this.channelUserId = channelUserId;
            GameCombSDKBase.this.channelUserName = channelUserName;

            String channelType = GameCombSDKBase.this.getChannelType();

            // For example, channel type "qq" and id "42" give "qq_42". This provisional name is
            // what GcLoginRunnable sends to BwLoginTask.
            GameCombSDKBase.this.gcUserName = channelType + "_" + channelUserId;

            // Posting to the UI thread means BwLoginTask is created and executed there, whichever
            // thread called the notifier.
            context.runOnUiThread(new GcLoginRunnable(context, callback, channelType, extraOut));
        }
    }

    /**
     * Runs the GC server login for the user the notifier recorded, then stores the GC id and name
     * and reports 0 with userName, userId and sign as JSON.
     */
    class GcLoginRunnable implements Runnable {

        private Activity context;
        private Callback callback;

        private String channelType;
        private Map<String, String> extraOut;

        public GcLoginRunnable(Activity context, Callback callback, String channelType, Map<String, String> extraOut) {
            this.context = context;
            this.callback = callback;
            this.channelType = channelType;
            this.extraOut = extraOut;
        }

        @Override
        public void run() {
            BwLoginTask loginTask = new BwLoginTask(context, new BwLoginTask.LoginTaskListener() {
                @Override
                public void onFinished(int loginStatus, String message, String userName, int userNumId, String sign, Map<String, String> extra) {
                    JSONObject jb = new JSONObject();

                    try {
                        // On 10023, a channelUserId in the extra map replaces the stored one and
                        // rebuilds gcUserName as type_id, overriding the name the server returned.
                        if (loginStatus == 10023) {
                            GameCombSDKBase.this.gcUserId = String.valueOf(userNumId);
                            GameCombSDKBase.this.gcUserName = userName;

                            if (extra != null) {
                                if (extra.containsKey("channelUserId")) {
                                    GameCombSDKBase.this.channelUserId = extra.get("channelUserId");
                                    GameCombSDKBase.this.gcUserName = channelType + "_" + GameCombSDKBase.this.channelUserId;
                                }

                                if (extra.containsKey("channelUserName")) {
                                    GameCombSDKBase.this.channelUserName = extra.get("channelUserName");
                                }
                            }

                            jb.put("userName", GameCombSDKBase.this.gcUserName);
                            jb.put("userId", GameCombSDKBase.this.gcUserId);
                            jb.put("sign", sign);
                        }

                        // Any code other than 10023 becomes 16 with data "{}", because no fields
                        // were added to the JSON object.
                        GameCombSDKBase.this.notifyFinished(callback, loginStatus == 10023 ? 0 : 16, message,
                                jb.toString());
                    }
                    catch (JSONException ex) {
                        Log.w("GCSDK", "Error occurred while parse LOGIN RESP.", ex);
                    }
                }
            }, extraOut);

            // gcUserName is read when the runnable executes, so it is the provisional type_id
            // name, passed as both execute arguments.
            loginTask.execute(GameCombSDKBase.this.gcUserName, GameCombSDKBase.this.gcUserName);
        }
    }
}
