/*
 * Connects the game's economy layer to GameCombSDK for login, logout, account switching, updates
 * and payments. initSDK reads manifest meta-data, probes the SIM and starts SDK init, whose
 * callback chain runs activation, optional carrier SMS payment setup and an update check. Login,
 * logout and account-switch results arrive in Callback inner classes that set hasLogin, show or
 * hide the floating view and report through sendSDKLoginSuccessMessage or
 * sendSDKLoginFailedMessage. purchase checks the JSON properties, makes a request id and schedules
 * a PurchaseThread on the UI thread, whose PaymentCallback maps SDK result codes to purchase
 * messages. Lifecycle overrides forward each Activity event to the SDK.
 */
package com.meldelix.economy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.GameCombSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MeldelixEconomyCnFengcaoImpl extends MeldelixEconomy
{
	public static final String LOG_TAG = "Li Example";
	private boolean mHasStarted = false;
    private Object mLock = new Object();    
    
    /**
     * hasInit follows the last InitCallback result. hasLogin decides whether onResume re-shows the
     * floating view. canUseSms turns true only in InitExtraPaymentCallback and is never cleared
     * here. simReady turns true only in determineCarrierPaymentType and is never cleared.
     */
    boolean hasInit = false;
    boolean hasLogin = false;
    boolean canUseSms = false;
    boolean simReady = false;
    
    /**
     * Filled in by initSDK and determineCarrierPaymentType and read later by the callbacks and by
     * PurchaseThread. smsPaymentType keeps its "PPMM" default only while the SIM is not ready, and
     * in that case InitCallback skips SMS setup anyway because simReady is false.
     */
    String gameServerInfo = "";
    String smsPaymentType = "PPMM";
    String serverDesc = "";
    String channelId = "";
    
    /**
     * Shows a callback's code, message and data in an alert dialog on mActivity, so mActivity must
     * already be set.
     */
    Callback genericCallback = new Callback()
    {
    	@Override
    	public void onFinished(int code, String message, String data)
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    		builder.setMessage("Code:"+code+"\nMessage:"+message+"\nData:"+data).setTitle("fengcao demo")
    				.setPositiveButton("OK", null).show();
    	}
    };
    
    /**
     * Keys of the additionalProperties JSON. purchase reads the item name, price and useSMS
     * entries, and PurchaseThread reads zId.
     */
    public interface CNFengcaoConstants
    {
    	public static final String APP_NAME 					= "appName";
    	public static final String APP_USER_NAME 				= "appUserName";
    	public static final String IS_LANDSCAPE 				= "isLandscape";
    	public static final String ITEM_LOCALIZED_NAME 			= "itemLocalizedName";
    	public static final String ITEM_LOCALIZED_PRICE 		= "itemLocalizedPrice";
    	public static final String ITEM_LOCALIZED_DESCRIPTION 	= "itemLocalizedDescription";
    	public static final String ITEM_AMOUNT 					= "itemAmount";
    	public static final String ITEM_RATE 					= "itemRate";
    	public static final String USE_SMS                      = "useSMS";
    	public static final String SNID                         = "snId";
    	public static final String ZID                          = "zId";    
    	public static final String SERVER_DESC                  = "serverDesc";
    	public static final String PLAYER_ID                    = "playerId";
    }   
	
    public MeldelixEconomyCnFengcaoImpl(Context context)
    {
		super(context);
	}

    /**
     * Returns the SMS payment type picked from the SIM's IMSI prefix, or null when the SIM is not
     * ready or no prefix matches. For example, an IMSI starting "46001" yields "PPWoshangdian".
     * The result is also stored in smsPaymentType, but only when the SIM is ready.
     */
    public String determineCarrierPaymentType()
    {
        String type = null;
        TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY is handled, so any other state leaves simReady as it was.
        switch(telephonyManager.getSimState())
        {
		case TelephonyManager.SIM_STATE_READY:
			simReady = true;
			break;
		}    
        if(!simReady)
        {
        	logDebug("can't use sim card");
        }
        else
        {
	        String IMSI = telephonyManager.getSubscriberId();
	        logDebug("IMSI" + IMSI);
	        // With no subscriber ID (no phone-state permission, say) no prefix matches.
	        if (IMSI == null)
	        {
	        	IMSI = "";
	        }
	        // map the operator prefix of the IMSI to an SMS payment channel
	        if (IMSI.startsWith("46000") || IMSI.startsWith("46002"))
	        {
	            type = "PPMM";
	        }
	        else if(IMSI.startsWith("46001"))
	        {
	        	type = "PPWoshangdian";
	        }
	        else if(IMSI.startsWith("46003"))
	        {
	        	type = "PPAiyouxi";
	        }
	        
	        // An unmatched prefix stores null here, replacing the "PPMM" default, so no SMS
	        // plug-in is set up.
	        smsPaymentType = type;
	        logDebug("smsPaymentType=" + smsPaymentType);
        }
        return type;
    }
    
    public String setLoginFailType(String data,String type)
    {
    	if(data == null)
    	{
  			data = "";
    	}
    	if(type == null)
    	{
  			type = "";
    	}
    	String ret = data + type;
    	logDebug("setLoginFailType data=" + data + "type=" + type + "ret=" + ret);
    	return ret;
    }

    /**
     * Reads the gameIdFengcao, gameServerInfo, isLandscapeFengcao, serverPos and serverDesc
     * meta-data keys. A missing gameIdFengcao gives "0", and a missing serverPos fails at
     * equalsIgnoreCase. Any serverPos other than mainLand or northAmerica keeps SERVER_MAINLAND.
     */
    @Override
    public void initSDK(Object activity)
    {
    	try {
    		mActivity = (Activity) activity;
    		ApplicationInfo ai = mActivity.getPackageManager()
    				.getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
    		Bundle bundle = ai.metaData;
    		String gameId = String.valueOf(bundle.getInt("gameIdFengcao"));
    		gameServerInfo = bundle.getString("gameServerInfo");
    		// getBoolean returns false for a missing key, so a manifest without isLandscapeFengcao
    		// gets portrait orientation.
    		Boolean isLandscape = bundle.getBoolean("isLandscapeFengcao");
    		int orient = GameCombSDK.ORIENTATION_PORTRAIT;
            if(isLandscape)
            {
            	orient = GameCombSDK.ORIENTATION_LANDSCAPE;
            }
            
    		int serverPos = GameCombSDK.SERVER_MAINLAND;
    		String serverStr = bundle.getString("serverPos");
            if(serverStr.equalsIgnoreCase("mainLand"))
            {
            	serverPos = GameCombSDK.SERVER_MAINLAND;
            }
            else if(serverStr.equalsIgnoreCase("northAmerica"))
            {
            	serverPos = GameCombSDK.SERVER_NORTH_AMERICA;
            }
            
            String language = GameCombSDK.LANGUAGE_CHINESE_SIMPLIFIED;
            
            serverDesc = bundle.getString("serverDesc");
            logDebug("serverDesc=" + serverDesc);
            
            logDebug(String.format("init fengcao SDK with gameId: %s, gameServerInfo: %s, isLandscape:%b, serverPos %s， mActivity = %s", gameId, gameServerInfo, isLandscape, serverStr, mActivity));
            // Runs before init so that simReady and smsPaymentType are already set when
            // InitCallback reads them, even if the callback fires at once.
            determineCarrierPaymentType();           
            GameCombSDK.getInstance().init(mActivity, gameId, orient, serverPos, language, new InitCallback());            	            
            // The logout and account-switch handlers are registered on the same singleton after
            // init. SDK-driven events then reach ImplicitLogoutCallback and AccountSwitchCallback.
            GameCombSDK.getInstance().setLogoutCallback(new ImplicitLogoutCallback());
            GameCombSDK.getInstance().setAccountSwitchCallback(new AccountSwitchCallback());
            GameCombSDK.getInstance().onCreate(mActivity);
            
    	} catch (PackageManager.NameNotFoundException e) {
            // Thrown only when the package's own ApplicationInfo can't be found; the original
            // exception is kept as the cause.
            throw new IllegalArgumentException("Cannot retrieve appId or appKey from manifest", e);
        }  
    }

    /**
     * Sends the player's role data to the SDK as a JSON string under the "loginGameRole" tag. If a
     * put throws, the exception is ignored and the partly built object is still submitted.
     */
    void submitExtendData(String roleId, String roleName, String roleLevel, int zoneId, String balance)
    {
    	JSONObject json = new JSONObject();
    	try{
    		json.put("roleId", roleId);
    		json.put("roleName", roleName);
    		json.put("roleLevel", roleLevel);
    		json.put("zoneId", zoneId);
    		json.put("balance", balance);
    	}catch(JSONException e){
    		
    	}
    	GameCombSDK.getInstance().submitExtendData("loginGameRole", json.toString());
    }
    
    @Override
    public void openExitPopup() {
    	// The exit popup is opened on the UI thread, and its result goes to ExitPopupCallback.
    	mActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			GameCombSDK.getInstance().openExitPopup(mActivity, new ExitPopupCallback());
    			logDebug("after openExitPopup");
    		}
    	});
    }
    
    class ImplicitLogoutCallback implements Callback
	{
		@Override
		public void onFinished(int code, String message, String data)
		{
			if(code == 0)
			{
				logDebug("logout1 success, callback string is:" + data);
				
				hasLogin = false;
				logDebug("before hideFloatingView");
				GameCombSDK.getInstance().hideFloatingView(mActivity);
				logDebug("after hideFloatingView");
				
				sendSDKLoginFailedMessage(setLoginFailType(data,"@@ImplicitLogout@@"));
				logDebug("after sendSDKLoginFailedMessage");
				loginSDK(mActivity, false);
				logDebug("after loginSDK");
			}
			else
			{
				logDebug("logout error, status is:" + data);
			}
			
		}
	}
    
    class LogoutCallback implements Callback
	{
		@Override
		public void onFinished(int code, String message, String data)
		{
			if(code == 0)
			{
				logDebug("logout success, callback string is:" + data);
				
				hasLogin = false;
				logDebug("before hideFloatingView LogoutCallback");
				GameCombSDK.getInstance().hideFloatingView(mActivity);
				logDebug("after hideFloatingView LogoutCallback");
				sendSDKLoginFailedMessage(setLoginFailType(data,"@@Explicit@@"));
				logDebug("after sendSDKLoginFailedMessage LogoutCallback");
			}
			else
			{
				logDebug("logout error, status is:" + data);
			}
			
		}
	}
    
    /**
     * On code 0 the order is: finish the activity, kill background processes of this package,
     * forward onDestroy so the SDK cleans up, then end the process with System.exit(0). Any other
     * code is only logged and the app keeps running.
     */
    class ExitPopupCallback implements Callback
    {
        @Override
        public void onFinished(int code, String message, String data)
        {
            if(code == 0)
            {
            	logDebug("ExitPopupCallback success, callback string is:" + data);            
            	ActivityManager activityManager=(ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE); 
            	mActivity.finish();
            	logDebug("after finish");
            	logDebug("before killBackgroundProcesses, package name=" + mActivity.getPackageName());
            	activityManager.killBackgroundProcesses(mActivity.getPackageName());
            	logDebug("after killBackgroundProcesses");
            	onDestroy(mActivity);
            	System.exit(0);
            	logDebug("after exit");
            }
            else
            {
            	logDebug("ExitPopupCallback error, status is:" + data);
            }
        }
    }
	
	/**
	 * Activation results are only logged, and no state depends on them.
	 */
	class ActivationCallback implements Callback
	{
		@Override
		public void onFinished(int code, String message, String data)
		{
			logDebug("Code:"+code+"\tMessage:"+message+"\tData:"+data);
			if(code == 0)
			{
				logDebug("ActivationCallback success");

			}
			else
			{
				logDebug("ActivationCallback failed");
			}
			
		}		
	}
	
	/**
	 * Activation, carrier SMS payment init and the update check start only after a successful
	 * init. SMS init also needs simReady and a payment type from determineCarrierPaymentType.
	 */
	class InitCallback implements Callback
	{
		@Override
		public void onFinished(int code, String message, String data)
		{
			// On success, activation, SMS setup and the update check are all started from here,
			// and the channel id is read only once init has succeeded.
			logDebug("Code:"+code+"\tMessage:"+message+"\tData:"+data);
			if(code == 0)
			{
				logDebug("init success");
				hasInit = true;
				GameCombSDK.getInstance().startActivation(mActivity, new ActivationCallback());
				// smsPaymentType is null when the IMSI prefix matched none of the known values,
				// which skips SMS setup.
				if(simReady && smsPaymentType != null)
				{
					logDebug("simReady");
					GameCombSDK.getInstance().initExtraPayment(smsPaymentType, mActivity, new InitExtraPaymentCallback());
				}
				GameCombSDK.getInstance().startUpdate(mActivity, "version 1.9.17", new UpdateCallback());
				channelId = GameCombSDK.getInstance().getChannelId();
			}
			else
			{
				logDebug("login failed");
				hasInit = false;
			}
			
		}		
	}

	/**
	 * Sets mHasStarted under mLock, so only the first call changes it and concurrent calls cannot
	 * race.
	 */
	@Override
	public void startup(){
		synchronized(mLock){
			if(!mHasStarted){
				mHasStarted = true;
			}
		}
	}
	
	/**
	 * Starts the activity registered for this action; CLEAR_TOP removes any activities above it if
	 * it is already on the stack.
	 */
	public void restartUnity(){
		Intent intent = new Intent("com.meldelix.baidu.relogin");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Uses mActivity rather than the argument and starts the SDK login UI on the UI thread. The
	 * result arrives in LoginCallback.
	 */
	@Override
	public void loginSDK(Object activity, final boolean needPayAfterLogin) {
		mActivity.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				GameCombSDK.getInstance().startLogin(mActivity, new LoginCallback());
				logDebug("after loginActivity");
			}
		});		
	}
	
	/**
	 * Starts the SDK logout on the UI thread, and the result goes to LogoutCallback.
	 */
	@Override
	public void logoutSDK() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameCombSDK.getInstance().startLogout(mActivity, new LogoutCallback());
				logDebug("after logoutSDK");
			}
		});
	}
	
	class LoginCallback implements Callback
	{
		@Override
		public void onFinished(int code, String message, String data)
		{
			logDebug("Code:"+code+"\tMessage:"+message);
			if(code == 0)
			{			
				try {
					JSONObject jsonObj = new JSONObject(data);
					logDebug("login callback received");
		            String userName = jsonObj.getString("userName");
		            logDebug("userName=" + userName);
		            String userId = jsonObj.getString("userId");
		            logDebug("userId=" + userId);
		            String userSessionId = jsonObj.getString("sign");
		            logDebug("userSessionId received");
		            sendSDKLoginSuccessMessage(userSessionId,userName,userId);
		            hasLogin = true;
		            GameCombSDK.getInstance().startGameServerLogin(mActivity, gameServerInfo, new GameServerLoginCallback());
		            
		            GameCombSDK.getInstance().showFloatingView(mActivity);
				} catch (JSONException e) {			
					logError("Error parsing login response", e);
					Toast.makeText(mActivity, "登陆失败", Toast.LENGTH_LONG).show();
					sendSDKLoginFailedMessage(setLoginFailType(data,"@@LoginParseError@@"));
				}
			}
			else
			{
				Toast.makeText(mActivity, "登陆失败", Toast.LENGTH_LONG).show();
				sendSDKLoginFailedMessage(setLoginFailType(data,"@@LoginFail@@"));
			}
			
		}
	}
	
	/**
	 * This is the only place canUseSms becomes true, so PurchaseThread takes the SMS path only
	 * after carrier payment setup succeeded.
	 */
	class InitExtraPaymentCallback implements Callback
	{
		@Override
		public void onFinished(int code, String message, String data)
		{
			logDebug("Code:"+code+"\tMessage:"+message+"\tData:"+data);
			if(code == 0)
			{
				logDebug("InitExtraPaymentCallback success");
				canUseSms = true;

			}	
			else
			{
				logDebug("InitExtraPaymentCallback failed");
			}
			
		}		
	}	
	
	/**
	 * Reads flag and url from the update data. Flag 1 is only logged, and flag 2 with a url opens
	 * it with ACTION_VIEW. A missing flag, flag 2 without a url, or a parse error before flag is
	 * read all leave flag at 0 or do nothing further.
	 */
	class UpdateCallback implements Callback
	{
		@Override
		public void onFinished(int code, String message, String data)
		{
			logDebug("Code:"+code+"\tMessage:"+message+"\tData:"+data);
			if(code == 0)
			{
				logDebug("UpdateCallback success");
				
				int flag = 0;          // 0: no update, 1: optional update, 2: forced update
				String url = null;
				if(code == 0){
					try {
						JSONObject jo = new JSONObject(data);
						if(jo.has("flag")){
							flag = jo.getInt("flag");
						}
						if(jo.has("version")){
							jo.getString("version");
						}
						if(jo.has("desc")){
							jo.getString("desc");
						}
						if(jo.has("url")){
							url = jo.getString("url");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// For example, data {"flag":2,"url":u} leads to startActivity with u parsed as
					// a Uri, while {"flag":1} only logs.
					if(flag == 1){
						logDebug("optional update");
					}
					if(flag == 2){
						if(url != null){						
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
							mActivity.startActivity(intent);
						}				
					}
				}				
			}			
			else
			{
				logDebug("UpdateCallback failed");
			}
			
		}		
	}
	
	/**
	 * Game-server login results are only logged, and hasLogin is not changed here.
	 */
	class GameServerLoginCallback implements Callback
	{
		@Override
		public void onFinished(int code, String message, String data)
		{
			if(code == 0)
			{
				logDebug("GameServerLoginCallback success");
			}
			else
			{
				logDebug("GameServerLoginCallback failed");
			}
			
		}
	}
	
	class AccountSwitchCallback implements Callback
	{
		@Override
		public void onFinished(int status, String message, String data)
		{
			logDebug("Code:"+status+"\tMessage:"+message);
			if (status == 0)
			{
				logDebug("AccountSwitchCallback callback received");
				try {
					JSONObject jsonObj = new JSONObject(data);					
					logDebug("AccountSwitchCallback callback received");
					String userName = jsonObj.getString("userName");
					logDebug("userName=" + userName);
					String userId = jsonObj.getString("userId");
					logDebug("userId=" + userId);
					String userSessionId = jsonObj.getString("sign");
					logDebug("userSessionId received");

					userName = setLoginFailType(userName,"@@ImplicitAccountSwitch@@");
					
					Map<String, String> result = new HashMap<String, String>();
		            result.put("userLoginToken", userSessionId);
		            result.put("SDKUserName", userName);
		            result.put("SDKUserID", userId);
		            String json = new JSONObject(result).toString();
		            
		            logDebug("sendSDKLoginFailedMessage AccountSwitchCallback:" + userName);
		            logDebug("before sendSDKLoginFailedMessage AccountSwitchCallback");
		            sendSDKLoginFailedMessage(json);	
		            logDebug("after sendSDKLoginFailedMessage AccountSwitchCallback");
		            hasLogin = true;
		            GameCombSDK.getInstance().startGameServerLogin(mActivity, gameServerInfo, new GameServerLoginCallback());
		            GameCombSDK.getInstance().showFloatingView(mActivity);
				} catch (JSONException e) {			
					logError("Error parsing login response", e);
					// On a parse error or a non-zero status hasLogin is cleared, so onResume will
					// not show the floating view.
					hasLogin = false;
					sendSDKLoginFailedMessage(setLoginFailType(data,"@@LoginParseError@@"));
				}	            
			}
			else
			{
				logDebug("AccountSwitchCallback error, status is:" + data);
				hasLogin = false;
				sendSDKLoginFailedMessage(setLoginFailType(data,"@@LoginFail@@"));
			}			
		}	
	}	
	
	/**
	 * Does nothing; SDK-driven switches are handled in AccountSwitchCallback.
	 */
	@Override
	public void switchUser(){
	}

	/**
	 * Subscriptions take exactly the same path as one-off purchases.
	 */
	@Override
	public void purchaseSubscription(String itemSku, String variantCode, Object activity, String additionalProperties){
		purchase(itemSku, variantCode, activity, additionalProperties);
	}
	
	/**
	 * Needs an activity and a JSON string with itemLocalizedName, itemLocalizedPrice, aid and
	 * useSMS. Any missing key or malformed JSON reports "failed to parse additional properties".
	 * Each error is sent as an OnPurchaseError without a requestId, and the method returns without
	 * starting a payment.
	 */
	@Override
	public void purchase(final String itemSku, String variantCode, Object activity, String additionalProperties){
		logDebug(String.format("Purchase with ItemSku: %s AdditionalProperties: %s", itemSku, additionalProperties));
		if(activity == null){
			sendPurchaseErrorMessage(itemSku, "DeveloperError", "Activity must be specified");
			return;
		}
		
		if(additionalProperties == null){
			sendPurchaseErrorMessage(itemSku, "DeveloperError", "Additional Properties must be specified");
			return;
		}
		
		try { 
			JSONObject jsonObject = new JSONObject(additionalProperties);
			String requestId = UUID.randomUUID().toString();
			String itemName = jsonObject.getString(CNFengcaoConstants.ITEM_LOCALIZED_NAME);
			logDebug("itemName=" + itemName);
			String itemLocalizedPrice = jsonObject.getString(CNFengcaoConstants.ITEM_LOCALIZED_PRICE);
			logDebug("itemLocalizedPrice=" + itemLocalizedPrice);
			// UUID without dashes, 32 characters
			requestId = requestId.replace("-", "").substring(0, 32);
			logDebug("requestId=" + requestId);  
			String aidData = jsonObject.getString("aid");
			// aid must itself hold a JSON object string. The request id is added to it as
			// transaction_id, so the payment's extra data and the game messages share one id.
			JSONObject aidJson = new JSONObject(aidData);
			aidJson.put("transaction_id", requestId);
			aidData = aidJson.toString();
			logDebug("aidData=" + aidData);
			Boolean useSms = jsonObject.getBoolean(CNFengcaoConstants.USE_SMS);
			logDebug("useSms=" + useSms + " serverDesc=" + serverDesc);	
			// The price must be an integer string such as "6"; parseInt rejects "6.00" with
			// NumberFormatException, reported as a DeveloperError. The payment runs later on the
			// UI thread, so OnPurchaseInitiated below is sent before the payment screen opens.
			mActivity.runOnUiThread(new PurchaseThread(mActivity, Integer.parseInt(itemLocalizedPrice), itemName, serverDesc, aidData, new PaymentCallback(itemSku, requestId), useSms,jsonObject));
			
			// OnPurchaseInitiated carries the same requestId that PaymentCallback later puts on
			// its messages, so both can be matched.
			Map<String, String> result = new HashMap<String, String>();
			result.put("requestId", requestId);
			result.put("itemSku", itemSku);
			result.put("variantCode", variantCode);
			result.put("additionalProperties", additionalProperties);
			//log Initiation
 			sendUnityMessage("OnPurchaseInitiated", result);
		}catch(NullPointerException | NumberFormatException e){
			sendPurchaseErrorMessage(itemSku, "DeveloperError", e.getMessage());
			
		} catch (JSONException e) {
			sendPurchaseErrorMessage(itemSku, "DeveloperError", "failed to parse additional properties");
		}
	}
	
	/**
	 * Base handling runs first, then the SDK receives the new intent with mActivity.
	 */
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		GameCombSDK.getInstance().onNewIntent(mActivity, intent);
		logDebug("after  fengcao onNewIntent ======================");
	}
	
	/**
	 * Results from activities are passed to the SDK after the base class handles them.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		GameCombSDK.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
		logDebug("after  fengcao onActivityResult ======================");
	}
	
	/**
	 * Keeps the item sku and request id of one purchase. It maps the SDK code to a message: 0
	 * gives OnPurchaseBeingProcessed rather than success, 1 gives a cancel, 32 gives
	 * ServerCommunicationError, and every other code, 9 included, gives UnknownError.
	 */
	class PaymentCallback implements Callback
	{
		private String mItemSku;
	    private String mRequestId;

	    private PaymentCallback(String itemSku, String requestId) {
	       mItemSku = itemSku;
	       mRequestId = requestId;
	    }	
	    
		@Override
		public void onFinished(int code, String message, String data)
		{
			logDebug("PaymentCallback Code:"+code+"\tMessage:"+message+"\tData:"+data);
			if(code == 0)
			{
				sendPurchaseBeingProcessedMessage(mItemSku, String.valueOf(code), message, mRequestId);
			}else if(code == 1)
			{
				sendPurchaseCancelMessage(mItemSku, mRequestId);
			}
			else if(code == 32)
			{
				sendPurchaseErrorMessage(mItemSku, "ServerCommunicationError", message, mRequestId);
			}
			else if(code == 9)
			{
				sendPurchaseErrorMessage(mItemSku, "UnknownError", message, mRequestId);
			}
			else
			{
				sendPurchaseErrorMessage(mItemSku, "UnknownError", message, mRequestId);
			}
			
			
		}
		
	}
	
	@Override
	public void closePurchase(String transactionIdentifier, String notificationId,
			String signedData, String signature) {
		
	}

	/**
	 * Always answers with OnPurchaseRestoreError, because restoring is not offered by this
	 * provider.
	 */
	@Override
	public void restorePurchases(){
		sendUnityErrorMessage("OnPurchaseRestoreError", "FailedToRestore", "Restore not supported with CnBaidu Payment Provider");
	}

	/**
	 * The requested skus are ignored, and the completion message always carries an empty map.
	 */
	@Override
	public void fetchItemInfo(String itemSkusString){
		//send empty data
		sendUnityMessage("OnItemInfoFetchCompleted", new HashMap<String, String>());
	}

	/**
	 * The errorCode entry holds the SDK result code as text, "0" on the success path, and
	 * errorMessage holds the SDK message.
	 */
	private void sendPurchaseBeingProcessedMessage(String itemSku,
		String returnCode, String errorMessage, String requestId) {
		Map<String, String> result = new HashMap<String, String>();
        result.put("requestId", requestId);
        result.put("itemSku", itemSku);
        result.put("errorCode", returnCode);
        result.put("errorMessage", errorMessage);
        sendUnityMessage("OnPurchaseBeingProcessed", result);
	}
	
	/**
	 * The whole failure payload, often data plus a cause marker, travels under the single
	 * SDKLoginFailCallBack key.
	 */
	private void sendSDKLoginFailedMessage(String callbackJson){
		Map<String, String> result = new HashMap<String, String>();
        result.put("SDKLoginFailCallBack", callbackJson);
        sendUnityMessage("OnSDKLoginFailed", result);
	}
	
	private void sendSDKLoginSuccessMessage(String userLoginToken,String SDKUserName, String SDKUserId){
	
		logDebug("sendSDKLoginSuccessMessage:begin");
		Map<String, String> result = new HashMap<String, String>();
	    result.put("userLoginToken", userLoginToken);
	    result.put("SDKUserName", SDKUserName);
	    result.put("SDKUserID", SDKUserId);
	    // Only the key names are logged, so the token, name and id values stay out of the log.
	    logDebug("sendSDKLoginSuccessMessage:" + result.keySet());
	    sendUnityMessage("OnSDKLoginSuccess", result);
	}

	/**
	 * This overload leaves requestId out of the map entirely rather than storing null.
	 */
	private void sendPurchaseErrorMessage(String itemSku, String errorCode, String errorMessage){
		sendPurchaseErrorMessage(itemSku, errorCode, errorMessage, null);
	}
	
	private void sendPurchaseErrorMessage(String itemSku, String errorCode, String errorMessage, String requestId){
		//process Purchase Failure
		Map<String, String> result = new HashMap<String, String>();
        if(requestId != null) {
            result.put("requestId", requestId);
        }
        result.put("itemSku", itemSku);
        result.put("errorCode", errorCode);
        result.put("errorMessage", errorMessage);
        sendUnityMessage("OnPurchaseError", result);
	}
	
	private void sendPurchaseCancelMessage(String itemSku, String requestId){
		Map<String, String> result = new HashMap<String, String>();
		result.put("itemSku", itemSku);
		result.put("requestId", requestId);
		sendUnityMessage("OnPurchaseCancelled", result);
	}
	
	/**
	 * Sends OnPurchaseSuccess with sku, request id and order id.
	 */
	private void sendPurchaseSuccessMessage(String itemSku, String requestId, String orderId){		
		//process your successful purchase
		Map<String, String> result = new HashMap<String, String>();
		result.put("itemSku", itemSku);
		result.put("requestId", requestId);
		result.put("orderId", orderId);
		sendUnityMessage("OnPurchaseSuccess", result);
	}
	
	/**
	 * Despite its name, this runs on the UI thread through runOnUiThread, not on a thread of its
	 * own. Item data is captured when the purchase is scheduled, but smsPaymentType and canUseSms
	 * are read from the outer object when it runs.
	 */
	class PurchaseThread implements Runnable {

		Activity mActivity;
		int itemLocalizedPrice;
		String itemName;
		String serverDesc;
		String aidData;
		boolean useSms;
		PaymentCallback callback;
		JSONObject jsonObject;
		
		PurchaseThread(Activity activity, int itemLocalizedPrice, String itemName, String serverDescription, 
				String aidData, PaymentCallback callback, boolean useSms,JSONObject jsonObject)
		{
			this.mActivity = activity;
			this.itemLocalizedPrice = itemLocalizedPrice;
			// The item name passed to the SDK gets a leading "1"; for example, "Gems" becomes
			// "1Gems".
			this.itemName = "1" + itemName;
			this.aidData = aidData;
			this.callback = callback;
			this.useSms = useSms;
			this.serverDesc = serverDescription;
			this.jsonObject= jsonObject;
		}
		
		@Override
		public void run() {  
				logDebug("payment in ui thread");				
					// Role data is submitted before the payment starts, with zId as the role id
					// and zone id fixed at 1. If any of these keys is missing, submission is
					// skipped but the payment still goes ahead.
					try {
						String zid = jsonObject.getString(CNFengcaoConstants.ZID);
						String roleName = jsonObject.getString("roleName");
						String roleLevel = jsonObject.getString("roleLevel");
						String balance = jsonObject.getString("balance");
						submitExtendData(zid, roleName, roleLevel, 1, balance);
					} catch (JSONException e) {
						logDebug("get data from json error!");
					}
                logDebug("serverDesc=" + serverDesc + " smsPaymentType=" + smsPaymentType + " itemLocalizedPrice=" + itemLocalizedPrice +
					" itemName=" + itemName + " aidData=" + aidData);

				// SMS payment only when the carrier payment was initialised and the item allows it
				if(canUseSms && useSms)
				{
					Log.e("", "use sms");
					logDebug("use sms");
					// The SMS overload takes the carrier payment type first; the channel overload
					// below has no type argument.
					GameCombSDK.getInstance().startPayment(smsPaymentType, mActivity, itemLocalizedPrice, itemName, serverDesc, aidData, callback);
				}
				else
				{	
					logDebug("use channel payment");
					Log.e("", "use channel payment");
					GameCombSDK.getInstance().startPayment(mActivity, itemLocalizedPrice, itemName, serverDesc, aidData, callback);
				}
				logDebug("after payment in ui thread");
		}		
	}
	
	/**
	 * Runs the base destroy, then SDK cleanup with mActivity. ExitPopupCallback also calls this
	 * before the process exits.
	 */
	@Override
	public void onDestroy(Activity activity) {		
		super.destroy();
		logDebug("onDestroy fengcao======================");
		GameCombSDK.getInstance().onDestroy(mActivity);
	}
	
	@Override
	public void onPause(Activity activity) {
		// Each lifecycle forward calls the base method first and then the SDK method, always with
		// mActivity rather than the argument.
		super.onPause(mActivity);
		
		GameCombSDK.getInstance().onPause(mActivity);
		
		logDebug("after  fengcao onPause======================");
	}
	
	@Override
	public void onResume(Activity activity) {
		super.onResume(mActivity);
		GameCombSDK.getInstance().onResume(mActivity);
		// Re-shows the floating view after a pause while logged in; logout handlers hide it and
		// clear hasLogin.
		if(hasLogin)
		{
			GameCombSDK.getInstance().showFloatingView(mActivity);
		}

		logDebug("after  fengcao onResume======================");

	}
	
	@Override
	public void onStart(Activity activity) {		
		super.onStart(mActivity);		
		GameCombSDK.getInstance().onStart(mActivity);	
		logDebug("after  fengcao onStart ======================");
	}
	
	@Override
	public void onStop(Activity activity) {
		super.onStop(mActivity);
		GameCombSDK.getInstance().onStop(mActivity);	
		logDebug("after  fengcao onStop ======================");
	}

}
