/*
 * Defines the base that each channel SDK implementation extends, with abstract lifecycle, login,
 * logout, payment and user-query calls that report back through Callback. getInstance picks the
 * concrete class once, by reading a class name from a classpath resource and instantiating it by
 * reflection. Optional features such as forum, member center and extra payment default to
 * finishing their callback at once. readLogo turns an asset image into a bitmap that fills the
 * screen; the logo iterator calls it for each logo.
 */
package com.bw.gamecomb.stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

public abstract class GameCombSDK {
	
	/**
	 * Codes passed to init as orientation and server, next to the language strings below.
	 */
	public static final int ORIENTATION_AUTO = 0;
	public static final int ORIENTATION_PORTRAIT = 1;
	public static final int ORIENTATION_LANDSCAPE = 2;
	
	public static final int SERVER_MAINLAND = 0;
	public static final int SERVER_AUSTRALIA = 1;		
	public static final int SERVER_NORTH_AMERICA = 2;

	public static final String LANGUAGE_CHINESE_SIMPLIFIED	= "zh-cn";
	public static final String LANGUAGE_ENGLISH_AMERICA		= "en-us";

	protected static final String TAG = "GCSDK";

	/**
	 * Singleton slot, written only inside the synchronized getInstance.
	 */
	private static GameCombSDK INST = null;

	public static final synchronized GameCombSDK getInstance() {
		// An implementation is loaded only while INST is null, so a failed load leaves it null and
		// the next call tries again.
		if (INST == null) {
			String implClass = null;
			try {
				// The first line of this resource names the implementation class. If the resource
				// is absent, building the reader fails, the empty catch swallows it and implClass
				// stays null.
				BufferedReader br = new BufferedReader(new InputStreamReader(
						GameCombSDK.class
								.getResourceAsStream("/com/bw/gamecomb/stub/impl/impl")));
				implClass = br.readLine();
				br.close();
			} catch (Exception e) {
			}
			try {
				if (implClass != null) {
					Log.i(TAG, "Will load " + implClass);
					// Reflection needs a public no-arg constructor. Any failure is printed and
					// getInstance then returns null.
					INST = (GameCombSDK) Class.forName(implClass).newInstance();
				} else {
					INST = new TestImpl();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return INST;
	}

	/**
	 * Wraps the subclass's logo list lazily. Each next() builds a new Logo with the same asset
	 * name and seconds plus a bitmap fitted to the screen, leaving the source Logo untouched. If
	 * reading fails, the unloaded source Logo is returned instead.
	 */
	private Iterator<Logo> getLogos(final Context context) {
		return new Iterator<Logo>() {
			final Iterator<Logo> logos = getLogos().iterator();
			
			@Override
			public boolean hasNext() {
				return logos.hasNext();
			}

			@Override
			public Logo next() {
				Logo logo = logos.next();
				try {
					Logo loaded = new Logo(logo.assetsName, logo.visibleSeconds);
					loaded.bitmap = readLogo(context, logo.assetsName);
					logo = loaded;
				} catch (IOException e) {
					e.printStackTrace();
				}
				return logo;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("This logo list is readonly.");
			}
		};
	}
	
	public abstract void onCreate(Activity context);
	public abstract void onResume(Activity context);
	public abstract void onPause(Activity context);
	public abstract void onStart(Activity context);
	public abstract void onStop(Activity context);
	public abstract void onDestroy(Activity context);
	public abstract void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);
	public abstract void onNewIntent(Activity context, Intent intent);
	
	public abstract void init(final Activity context, final String gameAppId, final int orientation, 
			final int server, final String language, final Callback callback);
	public abstract List<Logo> getLogos();
	
	public abstract void startUpdate(final Activity context, final String version, final Callback callback);
	public abstract void startLogin(final Activity context, final Callback callback);
	public abstract void startLogout(final Activity context, final Callback callback);
	public abstract void startGameServerLogin(final Context context, final String gameServerName, final Callback callback);
	public abstract void startActivation(final Context context, final Callback callback);
	public abstract void showFloatingView(final Activity context);
	public abstract void hideFloatingView(final Activity context);
	public abstract void openExitPopup(final Activity context, final Callback callback);
	/**
	 * Default for channels with no forum or member center: the callback gets code 0 with null data
	 * right away.
	 */
	public void openForum(Activity context, Callback closeCallback){
		if (closeCallback != null) closeCallback.onFinished(0, null, null);};
	public void openMemberCenter(Activity context, Callback closeCallback){
		if (closeCallback != null) closeCallback.onFinished(0, null, null);};
	
	public abstract void setLogoutCallback(final Callback callback);
	public abstract void setAccountSwitchCallback(final Callback callback);//账户切换的回调接口

	public abstract void startPayment(final Activity context, final int payValue, 
			final String productName, final String gameServerZone, final String extraData, final Callback callback);
	
	/**
	 * Default for channels without named extra payments: code 1 with null data is reported at
	 * once. Subclasses override this and the named startPayment below.
	 */
	public void initExtraPayment(String name, Activity context, Callback callback){
		if (callback != null) callback.onFinished(1, null, null);
	}
	
	public void startPayment(final String payName, final Activity context, final int payValue, 
			final String productName, final String gameServerZone, final String extraData, final Callback callback){
		if(callback != null)callback.onFinished(1, null, null);
	}
	
	public abstract String getGameId();
	public abstract int getOrientation();
	public abstract String getChannelId();
	
	/**
	 * Get id of logined user in channel.
	 * 
	 * @return Id of logined user in channel
	 */			
	public abstract String getChannelUserId();
	/**
	 * Get name of logined user in channel.
	 * 
	 * @return Name of logined user in channel
	 */			
	public abstract String getChannelUserName();
	
	/**
	 * Get id of logined user in GameComb.
	 * 
	 * @return Id of logined user in GameComb
	 */			
	public abstract String getGcUserId();
	/**
	 * Get name of logined user in GameComb.
	 * 
	 * @return Name of logined user in GameComb
	 */			
	public abstract String getGcUserName();

	public void submitExtendData(String actionType, String data) { //渠道接口cp可选接入,如果没有就不接
	}
	
	/**
	 * Decodes an asset image, center-crops it to the screen's aspect ratio and scales it to
	 * exactly the screen size. For example, a 1000x500 image on an 800x600 screen has imgScale 2
	 * above viewScale 1.333. That gives cropWidth = 1000 - 800*500/600 = 333.3, so a 666x500
	 * region starting at x 166 is cut out and scaled to 800x600.
	 */
	Bitmap readLogo(final Context context, final String assetsname) throws IOException {
		final WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		final float screenWidth = metrics.widthPixels;
		final float screenHeight = metrics.heightPixels;
		// Width over height in pixels for the display as it is currently oriented.
		final float viewScale = screenWidth / screenHeight;
		float cropWidth = 0F;
		float cropHeight = 0F;
		final InputStream in = context.getAssets().open(assetsname);
		final Bitmap img = BitmapFactory.decodeStream(in);
		in.close();
		final float imgWidth = img.getWidth();
		final float imgHeight = img.getHeight();
		final float imgScale = imgWidth / imgHeight;
		// When the ratios are equal, both crop amounts stay zero and the whole image is kept.
		if (imgScale > viewScale)
			cropWidth = imgWidth - ((screenWidth * imgHeight) / screenHeight);
		else if (imgScale < viewScale)
			cropHeight = imgHeight - ((screenHeight * imgWidth) / screenWidth);
		// Halving each crop amount keeps the cut region centered. A crop or scale that changes
		// nothing returns its input, which must then stay unrecycled.
		final Bitmap cImg = Bitmap.createBitmap(img, ((int) cropWidth) >> 1,
				((int) cropHeight) >> 1, ((int) (imgWidth - cropWidth)),
				((int) (imgHeight - cropHeight)));
		if (cImg != img)
			img.recycle();
		final Bitmap rImg = Bitmap.createScaledBitmap(cImg,
				((int) screenWidth), ((int) screenHeight), true);
		if (rImg != cImg)
			cImg.recycle();
		return rImg;
	}
}
