/*
 * Connects the game framework to the Qihoo 360 game SDK for init, login, payment and the exit
 * dialog. doInit reads app settings from the preset map and initializes the push agent and Matrix,
 * which every later SDK screen goes through. Login opens the SDK container screen and keeps the
 * returned access token in mAccessToken. Payment first creates an order on the game servers, then
 * fills the SDK pay screen with that token, the order id and the notify URL that the server
 * returned. The pay result decides the status sent to the caller and can clear the static flags,
 * which block further payments until the next login.
 */
package com.bw.gamecomb.qihoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bw.gamecomb.lite.task.BwPayTask;
import com.bw.gamecomb.qihoo.user.AccountInfo;
import com.bw.gamecomb.qihoo.user.UserProfile;
import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.impl.GameCombSDKBase;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.psdk.QPushAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCombSDK extends GameCombSDKBase {
    /**
     * Replaced on every login response that is not an error, even by null when no token can be
     * found; buildQihooPay sends it as the pay token.
     */
    protected String mAccessToken = null;
    /**
     * These settings are read from the preset map in doInit and are null when a key is absent.
     */
    private String appId;
    private String appKey;
    private String privateKey;
    private String exchangeRate;
    private String appName;
    private int orientation;
    /**
     * These flags are static, so all instances share them. Pay error 4010201 or 4009911 clears one
     * of them. A new 360 login and codes 0, -1, -2 and 1 set both back to true. While either is
     * false, every payment fails with 32 after the order is created, without opening the pay screen.
     */
    protected static boolean isAccessTokenValid = true;
    protected static boolean isQTValid = true;


    /**
     * Builds the fields that getPayIntent puts on the pay screen.
     */
    private AccountInfo buildQihooPay(int payMoney , String productName, String notifyUrl ,String appOrderId) {
        AccountInfo qihooPay = new AccountInfo();
        qihooPay.setOpenId(getChannelUserId());
        qihooPay.setAccessToken(mAccessToken);
        // Appends two zeros as text, so 6 becomes "600", a hundredfold of payMoney.
        qihooPay.setAmount(payMoney  + "00");

        qihooPay.setRate(exchangeRate);//兑换比率
        qihooPay.setProductName(productName);
        // Every payment sends product id "1", whatever the product.
        qihooPay.setProductId(1 + "");
        qihooPay.setNotifyUri(notifyUrl);  //回调地址
        System.out.println("notifyUrl"+notifyUrl);
        qihooPay.setAppName(appName);
        qihooPay.setAppUserName(getGcUserName());//应用用户名
        qihooPay.setAppUserId(getGcUserId());//cpuserid
        // The same order id fills both the app and the cp order fields; doStartPayment passes the
        // order id returned by the game servers.
        qihooPay.setAppOrderId(appOrderId);//应用订单号
        qihooPay.setCpOrderId(appOrderId);//cpordid
        return qihooPay;
    }
    private boolean isLandscape() {
        // Only ORIENTATION_LANDSCAPE counts as landscape. Anything else opens the SDK screens in
        // portrait.
        return orientation == ORIENTATION_LANDSCAPE;
    }

    private boolean isErrorResponse(String resp) {
        try {
            JSONObject json = new JSONObject(resp);
            // optInt gives -1 when errno is missing or not a number, so a response without errno
            // counts as an error. Text that is not JSON returns false here, and the login then
            // fails later because no token can be parsed from it.
            int errno = json.optInt("errno", -1);
            if (-1 == errno)
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    private String parseAccessToken(String resp) {
        String token = null;
        try {
            JSONObject json = new JSONObject(resp);
            // Returns null if the JSON lacks data.access_token or does not parse;
            // doStartChannelLogin treats null as a failed login.
            token = json.getJSONObject("data").getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    private UserProfile parseUser(String resp) {
        UserProfile user = null;
        try {
            JSONObject json = new JSONObject(resp);
            // Walks data.user_login_res.data.accessinfo.user_me; a missing level at any step
            // yields null instead of throwing.
            user = UserProfile
                    .fromJson(json.getJSONObject("data")
                            .getJSONObject("user_login_res").getJSONObject("data")
                            .getJSONObject("accessinfo").getJSONObject("user_me"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

        @Override
             protected void doInit(Activity context, String gameId ,String channelId ,
									   int oritation, int serverId, String lang, boolean testMode,
									   Map<String, String> preset, Callback cb) {
        // Must run before any login or payment, because isLandscape and the pay screen read these
        // fields.
        orientation = oritation;
        appId = preset.get("AppId");
        appKey = preset.get("App-Key");
        appName=preset.get("appName");
        privateKey = preset.get("privateKey");
        exchangeRate = preset.get("exchangeRate");

        // Matrix must be initialized before Matrix.execute or invokeActivity is used in the login,
        // pay and exit flows.
        QPushAgent.init(context);
        Matrix.init(context);
        notifyFinished(cb, 0, null,null);
    }


    @Override
    protected void doLogout(Activity activity, Callback callback) {

        super.doLogout(activity, callback);
    }

    @Override
    protected void doStartChannelLogin(Activity context, final LoginResultNotifier resultNotifier, final Map<String, String> outParams) {
        Intent i = new Intent(context, ContainerActivity.class);
        // The SDK screen takes orientation as a boolean, true meaning landscape.
        i.putExtra("screen_orientation", isLandscape());
        i.putExtra("function_code", 257);  // 设置调用功能为登录

        i.putExtra("login_show_close_icon", true);
        i.putExtra("show_autologin_switch", true);                          // 显示自动登录开关
        Matrix.execute(context, i, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                Log.d("GCSDK", "mLoginCallback, data is " + data);
                // Failure code 16 is returned both for an error response and for a response with
                // no token.
                if (isErrorResponse(data)) {
                    resultNotifier.notifyLoginResult(16, "登陆失败", null, null);
                } else {
                    parseUser(data);
                    mAccessToken = parseAccessToken(data);
                    System.out.println("mAccessToken"+mAccessToken);
                    // Only a non-empty token counts as a login. The token and channel type reach
                    // the caller through outParams. The new token ends any earlier token or QT error.
                    if (!TextUtils.isEmpty(mAccessToken)) {
                        isAccessTokenValid = true;
                        isQTValid = true;
                        outParams.put("channelType","360");
                        outParams.put("token", mAccessToken);
                        outParams.put("isNewVersion","yes");
                        resultNotifier.notifyLoginResult(0, "登陆成功", null, null);
                    } else {
                        resultNotifier.notifyLoginResult(16, "登陆失败", null, null);
                    }
                }
            }
        });
    }

    @Override
    protected void doStartPayment(Activity context, int payMoney, String productName, String gameServer, String extraData, Callback callback) {
        // These settings go to performGcPayment as the order's extra fields, together with the pay
        // type "QihooClient".
        Map<String,String> loginInfo =  new HashMap<String, String>();
        loginInfo.put("appId",appId);
        loginInfo.put("appKey",appKey);
        loginInfo.put("privateKey",privateKey);
        loginInfo.put("qh_version","2.0");
        loginInfo.put("isNewVersion","yes");
        performGcPayment(context,"QihooClient",payMoney,productName,gameServer,extraData,loginInfo,new BwPayTask.PayTaskListener() {

            @Override
            public void onFinished(int status, String msg, String bwOrderId, String notifyUrl, Map<String, String> params) {
                // Any order status other than 20 fails the payment with 32 and the message from
                // the order step.
                if (20 != status) {
                    notifyFinished(callback, 32, msg, null);
                } else {
                    System.out.println("下单成功"+bwOrderId);
                    // After an earlier token or QT error, the payment fails with the
                    // order-creation message until the user logs in to 360 again.
                    if(!isAccessTokenValid){
                        notifyFinished(callback, 32, msg, null);
                    }else if (!isQTValid){
                        notifyFinished(callback, 32, msg, null);
                    }else {
                        // notifyUrl and bwOrderId come from the order just created, so the pay
                        // screen refers to that order.
                        final AccountInfo qihooPay = buildQihooPay(payMoney,productName,notifyUrl,bwOrderId);

                        Intent intent = getPayIntent(qihooPay,bwOrderId,context);
                        // Sets the same function code again on the intent after getPayIntent has
                        // already put it in the extras.
                        intent.putExtra("function_code",
                                1025);

                        Matrix.invokeActivity(context, intent, new IDispatcherCallback() {

                            @Override
                            public void onFinished(String data) {
                                // An empty reply from the pay screen counts as a failure and
                                // reuses the order-step message.
                                if (TextUtils.isEmpty(data)) {
                                    notifyFinished(callback, 32, msg, null);
                                } else {
                                    try {
                                        JSONObject jsonRes = new JSONObject(
                                                data);
                                        int errorCode = jsonRes
                                                .getInt("error_code");
                                        String errorMsg = jsonRes
                                                .getString("error_msg");
                                        System.out.println("errorMsg"+errorMsg);
                                        // Codes map to caller status as follows: 0 and -2 give 0,
                                        // -1 gives 1, and 1, the two token errors and any other
                                        // code give 32. For example, -2 is reported as success 0
                                        // with the in-progress message. Unknown codes leave both
                                        // flags as they were.
                                        switch (errorCode) {

                                            case 0:
                                                isAccessTokenValid = true;
                                                isQTValid =true;
                                                notifyFinished(callback, 0, "支付成功" + errorMsg, null);
                                                break;
                                            case -1:
                                                isAccessTokenValid = true;
                                                isQTValid =true;
                                                notifyFinished(callback, 1, "支付取消" + errorMsg, null);
                                                break;
                                            case -2:
                                                isAccessTokenValid = true;
                                                isQTValid =true;
                                                notifyFinished(callback, 0, "支付进行中" + errorMsg, null);
                                                break;

                                            case 1:
                                                isAccessTokenValid = true;
                                                isQTValid =true;
                                                notifyFinished(callback, 32, "支付失败" + errorMsg, null);
                                                break;
                                            case 4010201:
                                                isAccessTokenValid = false;
                                                notifyFinished(callback, 32, "支付失败" + errorMsg, null);
                                                // notifyLogout runs after the failure callback, so
                                                // the caller sees the failed payment before the
                                                // logout.
                                                notifyLogout();
                                                Toast.makeText(context, "用户信息失效，请重新登陆", Toast.LENGTH_LONG).show();
                                                break;
                                            case 4009911:
                                                isQTValid =false;
                                                notifyFinished(callback, 32, "支付失败" + errorMsg, null);
                                                notifyLogout();
                                                Toast.makeText(context, "由于您长时间未支付，请重新登陆", Toast.LENGTH_LONG).show();
                                                break;
                                            default:
                                                notifyFinished(callback, 32, "支付失败" + errorMsg, null);
                                                break;
                                        }
                                    } catch (JSONException e) {

                                        // A reply that lacks error_code or error_msg ends here and
                                        // leaves both flags unchanged.
                                        notifyFinished(callback, 32, "支付失败", null);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Copies the AccountInfo fields into a Bundle under the keys the SDK pay screen reads, and
     * puts the order id a second time as app_ext_1.
     */
    protected Intent getPayIntent(AccountInfo qihooPay,String bwOrderId,Context context){

        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation",
                isLandscape());
        bundle.putString("access_token",
                qihooPay.getAccessToken());
        bundle.putString("qihoo_user_id",
                qihooPay.getOpenId());
        bundle.putString("amount",
                qihooPay.getAmount());//订单总金额
        bundle.putString("rate",
                qihooPay.getRate());//兑换比率
        bundle.putString("product_name",
                qihooPay.getProductName()); // 商品名
        bundle.putString("product_id",
                qihooPay.getProductId());
        bundle.putString("notify_uri",
                qihooPay.getNotifyUri());// 回调地址
        System.out.println("url"+qihooPay.getNotifyUri());
        bundle.putString("app_name",
                qihooPay.getAppName());// 应用名称
        bundle.putString("app_user_name",
                qihooPay.getAppUserName());
        bundle.putString("app_user_id",
                qihooPay.getAppUserId());// 应用内用户ID
        bundle.putString("app_order_id",
                qihooPay.getAppOrderId());// 应用订单号
        System.out.println("应用订单号"+qihooPay.getAppOrderId());

        bundle.putString("app_ext_1",
                bwOrderId);// BW订单号

        bundle.putInt("function_code",
                1025);

        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
    @Override
    public void onDestroy(Activity con) {
        super.onDestroy(con);
        // The super call runs before Matrix is destroyed.
        Matrix.destroy(con);
    }


    @Override
    protected String getChannelType() {
        // Matches the channelType value that login writes to outParams.
        return "360";
    }

    @Override
    public void openExitPopup(Activity context, final Callback exitCallback) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation",isLandscape());

        bundle.putInt("function_code", 2050);

        Intent intent = new Intent(context, ContainerActivity.class);

        intent.putExtras(bundle);
        Matrix.invokeActivity(context, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                // which stays 0 when the reply is not JSON or has no which key, so such replies
                // count as continuing the game.
                int which =0;
                try {

                    JSONObject json=new JSONObject(data);
                    if (json.has("which")){
                        which= json.getInt("which");
                    }
                }
                catch (JSONException e){

                }
                // 继续游戏
                if(which!=1&&which!=2) {
                    // Only which values 1 and 2 exit; any other value, e.g. 0 or 3, is reported as
                    // a cancel with status 1.
                    exitCallback.onFinished(1, "cancel",null);

                    return;
                }

                // 退出游戏
                exitCallback.onFinished(0, "exit success",null);

            }
        });
    }

    /**
     * Logs the status of the first ret entry when error_code is 0, and otherwise shows error_msg
     * in a toast, so activity must be set before a failing reply arrives. Empty replies are
     * ignored, and JSON errors, including those from an empty ret array, are only printed.
     */
    static class StatusResultCallback implements IDispatcherCallback {
        Activity activity;
        public void onFinished(String data) {
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonRes = new JSONObject(data);
                    int error_code = jsonRes.getInt("error_code");
                    if (error_code == 0) {
                        JSONArray retArray = jsonRes.getJSONObject("content").getJSONArray("ret");
                        Log.d("GCSDK", "ret data = " + retArray);
                        Log.d("GCSDK", "status = "+retArray.getJSONObject(0).getInt("status"));
                    } else {
                        Toast.makeText(activity, jsonRes.getString("error_msg"),
                                       Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Drops whatever reply the SDK passes in.
     */
    static class IgnoreResultCallback implements IDispatcherCallback {
        public void onFinished(String data) {
        }
    }
}
