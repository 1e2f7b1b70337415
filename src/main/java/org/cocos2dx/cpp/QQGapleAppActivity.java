/*
 * Hosts the native game inside an Android activity and serves the calls the native layer makes
 * into Java. It also passes results back through the static native methods. A splash logo is faded
 * by a worker thread that changes logo_alpha and isFading, while mHandler applies each step on the
 * UI thread and removes the logo at the end. Runtime permission requests and their answers meet in
 * onRequestPermissionsResult, which uses the request code to resume album picking, to post dialogs
 * through permissionTipsHandler, or to notify native code. The class also sends SMS, registers for
 * cloud messages and stores the registration ID per app version, starts payments, manages a
 * like-button view and keeps the launch deep link for later reads.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.adjust.sdk.Adjust;
import com.codapayments.sdk.CodaSDK;
import com.codapayments.sdk.interfaces.PaymentResultHandler;
import com.codapayments.sdk.model.ItemInfo;
import com.codapayments.sdk.model.PayInfo;
import com.codapayments.sdk.model.PayResult;
import com.dortavex.poker.R;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.topfun.tool.LocalNotification;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.FacebookWrapper;
import org.cocos2dx.plugin.PluginWrapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the payment SDK's result handler, and passes this class to CodaSDK.getInstance in
 * onCodePayPayProduct.
 */
public class QQGapleAppActivity extends Cocos2dxActivity implements PaymentResultHandler{
	
	private BroadcastReceiver mBatteryInfoReceiver = null;
	private int currentBattery = 0;
	/**
	 * Stays null until onCreate runs, which is why onKeyDown checks it before adjusting volume.
	 */
	private AudioManager mAudioManager = null;
	private BroadcastReceiver mGcntest = null;
	GoogleCloudMessaging gcm;
	/**
	 * Application context set in onCreate; the permission checks, resource strings and
	 * cloud-message preference reads use it.
	 */
	Context context;
	/**
	 * Holds the registration ID from preferences or from the latest gcm.register call; it is
	 * shared with the background registration task.
	 */
	String regid;
	/**
	 * Passed to gcm.register and also used to build the upstream address for the echo message in
	 * registerInBackground.
	 */
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	static final String TAG = "Google Message";
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Used only as the shared-preferences key for the stored registration ID, next to
	 * PROPERTY_APP_VERSION.
	 */
	public static final String PROPERTY_REG_ID = "406717211949";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Each upstream message gets the next value as its ID, so the first one sent is "1".
	 */
	AtomicInteger msgId = new AtomicInteger();
	
	private ImageView mLogoView = null;
	Handler mHandler;
	/**
	 * Written by the fade thread and read by mHandler on the UI thread; it starts fully opaque and
	 * is lowered by 8 per step.
	 */
	int logo_alpha = 0xFF;
	/**
	 * Stays true until updatelogoAlpha reaches zero alpha; clearing it ends the fade loop and
	 * tells the handler to remove the logo.
	 */
	boolean isFading = true;
	
	private WebView m_webView;
	
	/**
	 * for fb like button
	 */
	LikeView m_fbLikeView = null;

	private final int REQUEST_CODE = 4097;

	/**
	 * load our libs
	 */
	@Override
	protected void onLoadNativeLibraries() {
		super.onLoadNativeLibraries();
	}

	@Override
	protected void onCreate(final Bundle icicle) {
		// The logo is added to mFrameLayout only after super.onCreate, so it sits on top of what
		// that call already placed and covers the game until onCloseLogoActivity fades it.
		super.onCreate(icicle);
		
		// Keeps the display awake for as long as this window is shown, so the device does not dim
		// during play.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		context = getApplicationContext();
		
		/**
		 * logo image
		 */
		mLogoView = new ImageView(this);
		mLogoView.setImageResource(R.drawable.topofun);
		mLogoView.setScaleType(ScaleType.CENTER_CROP);
		mFrameLayout.addView(mLogoView);
		
		
		LocalNotification.getInstance();
		
		// Runs on the thread that built the activity and applies the current logo_alpha to the
		// logo. Once isFading is false it removes the logo and nulls the reference, which also ends
		// the fade thread's loop.
		mHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try{
					// API levels up to 16 use ImageView.setAlpha(int), and later levels use
					// setImageAlpha. Both take the 0 to 255 value in logo_alpha.
					if ( Build.VERSION.SDK_INT <= 16 )
					{
						if ( mLogoView != null){
							Log.d("updatelogoAlpha",logo_alpha + "");
							mLogoView.setAlpha(logo_alpha);
							mLogoView.invalidate();
						}
					} 
					else {
						if ( mLogoView != null){
							Log.d("updatelogoAlpha",logo_alpha + "");
							mLogoView.setImageAlpha(logo_alpha);
							mLogoView.invalidate();
						}
					}
					
					// The final alpha is applied before the view is removed. Nulling mLogoView
					// makes any later queued message skip the alpha update.
					if ( false == isFading  ){
						Log.d(TAG, "remove logo come here");
						mFrameLayout.removeView(mLogoView);
						mLogoView = null;
					}
				}
				catch (Exception e){
					e.printStackTrace();
				}
				
			}
		};
		
		// Creates the like view once with a default page target; createFbLikeBtn later points it
		// at the ID the game passes in.
		if ( m_fbLikeView == null ){
			m_fbLikeView = new LikeView(this);
			Log.d("appActivity", "m_fbLikeView = " + m_fbLikeView.toString());
			m_fbLikeView.setObjectIdAndType("https://www.facebook.com/example-page", LikeView.ObjectType.PAGE);
			m_fbLikeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.BOTTOM);
		}
		
		
		// Cleared on every create, so a launch without a data URI does not keep the link from an
		// earlier launch.
		m_adjustCallbackParam = "";
		
		// Get the data the activity was opened with
		Intent intent = getIntent();
		Uri uri = intent.getData();

		if ( uri != null )
		{
			m_adjustCallbackParam = uri.toString();
			// Hands the deep-link URI to the Adjust SDK, while the same string stays in
			// m_adjustCallbackParam for getAdjustCallbackParam.
			Adjust.appWillOpenUrl(uri);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Forwards the lifecycle change to the plugin layer, the Facebook wrapper and the local
		// notification helper on every resume.
		PluginWrapper.onResume();
		FacebookWrapper.onResume(this);
		LocalNotification.getInstance().onResume(false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		PluginWrapper.onPause();
		LocalNotification.getInstance().onPause(false);
	}
	
	

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		// Plugins receive this activity and the GL view before it is returned to Cocos2dxActivity,
		// and the Facebook wrapper is initialised here as well.
		PluginWrapper.init(this);
		PluginWrapper.setGLSurfaceView(glSurfaceView);

		FacebookWrapper.onCreate(this, "YOUR_FACEBOOK_APP_ID", "YOUR_FACEBOOK_APP_NAMESPACE");
		return glSurfaceView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("appActivity", "onActivityResult" + requestCode + resultCode);
		// The superclass sees the result only when no plugin consumed it, but the Facebook proxy
		// is given every result.
		if (!PluginWrapper.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}

		FacebookWrapper.getProxy().onActivityResult(requestCode, resultCode, data);
		// 1001 is the code startAlbumSelection uses for AlbumActivity. On a non-OK result, native
		// code receives "-1" as the URL along with the type that AlbumActivity sent back.
		if ( requestCode == 1001 ) {
			if ( resultCode != RESULT_OK){
				albumSelectionCallback("-1", data.getExtras().getInt("type"));
				Log.e("appActivity","onActivityResult resultCode err");
				return;
			}
			String imgUrl = data.getExtras().getString("imageUrl");
			Log.d("appActivity imgurl", imgUrl.toString());
			albumSelectionCallback(imgUrl, data.getExtras().getInt("type") );
			Log.d("appActivity","onActivityResult");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Request code 1 is the storage request from startAlbumSelection, 2 is the SMS request from
	 * the dialog, and 3 reports a grant to native code as 1. Empty arrays mean the request was
	 * interrupted, and only a log line results.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)  
	{
		if(permissions.length>= 1 && grantResults.length>=1)
		{ 
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			if ( requestCode == 1)
			{
				if(grantResults[0]==PackageManager.PERMISSION_GRANTED)  
				{  
					// Resumes the album pick that startAlbumSelection paused, using the type it
					// saved before asking.
					startAlbumSelection(sAlbumSelectionType);
				}
				else
				{ 
					Message msg = new Message();
					msg.what = 1;
					msg.obj = context.getResources().getString(R.string.get_phone_store_permission_tip);
					permissionTipsHandler.sendMessage(msg);
				}
			}
			else if (requestCode == 2)
			{
				// Only grantResults[0], the answer for SEND_SMS, is checked here; a denial posts
				// the settings-dialog tip.
				if(grantResults[0]!=PackageManager.PERMISSION_GRANTED)  
				{ 
					Message msg = new Message();
					msg.what = 1;
					msg.obj = context.getResources().getString(R.string.get_sms_permission_tip2);
					permissionTipsHandler.sendMessage(msg);
				}
			}
			else if (requestCode == 3)
			{
				if ( grantResults[0] == PackageManager.PERMISSION_GRANTED )
				{
					readPhoneStatusPermissionCallback(1);
				}
			}
		 }
		else
		{
			Log.d("PermissionsResult", "grantResults length is 0");
		}
	}  
	/**
	 * Static so the type survives the asynchronous permission round-trip between
	 * startAlbumSelection and onRequestPermissionsResult.
	 */
	static int sAlbumSelectionType;
	/**
	 * Returns 1 when AlbumActivity was started and 0 when permission had to be requested or an
	 * exception occurred. For example, on API 23 or later without storage permission it returns 0,
	 * and a later grant reopens the picker with the saved type.
	 */
	public int  startAlbumSelection(int type){
		try{
			Log.d("appActivity","startAlbumSelection");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				String[] permissions = new String[]{
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
				getPermissions(permissions, 1);
				sAlbumSelectionType = type;
				return 0;
			}
			else
			{
				Intent intent = new Intent(this, AlbumActivity.class);
				intent.putExtra("type", type);
				startActivityForResult(intent, 1001);
			}
		}
		catch (Exception e){
			Log.d("appActivity","startAlbumSelection Exception");
			return 0;
		}
		return 1;
	}
	
	/**
	 * Shows a dialog with the given text, and its positive button opens this app's system details
	 * page so the user can grant permissions there.
	 */
	public void openSettingActivity(String msg)  
	{
		try{
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(R.string.get_permission);
			builder.setIcon(R.drawable.ic_stat_gcm);
			builder.setMessage(msg);
			builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent=new Intent();  
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					Log.d(TAG, "getPackageName(): " + getPackageName());
					intent.setData(Uri.fromParts("package", getPackageName(), null));
					startActivity(intent);
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		}
		catch (Exception e ){
			Log.d("openSettingActivity","openSettingActivity Exception");
		}
    } 

	/**
	 * Explains why SMS permission is needed. Confirm requests SEND_SMS and READ_SMS under request
	 * code 2, and the other button opens the app settings page.
	 */
	public void openGetSmsPermissionDlg()  
	{
		try{
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(R.string.get_permission);
			builder.setIcon(R.drawable.ic_stat_gcm);
			builder.setMessage(R.string.get_sms_permission_tip1);
			builder.setNegativeButton(R.string.setting_simple, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent=new Intent();  
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					Log.d(TAG, "getPackageName(): " + getPackageName());
					intent.setData(Uri.fromParts("package", getPackageName(), null));
					startActivity(intent);
				}
			});
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getPermissions(new String[]{
					android.Manifest.permission.SEND_SMS,
					android.Manifest.permission.READ_SMS},2);
				}
			});
			builder.create();
			builder.show();
		}
		catch (Exception e ){
			Log.d("openGetSmsPermissionDlg","openGetSmsPermissionDlg Exception");
		}
    } 
	
	public static native void sendSMSResultCallback(int success);
	/**
	 * Thin wrapper around ActivityCompat.requestPermissions; the answer arrives later in
	 * onRequestPermissionsResult under the same request code.
	 */
	public void getPermissions(String[] permissions, int request)  
	{ 
		try{
			ActivityCompat.requestPermissions(this, permissions, request); 
		}
		catch (Exception e){
			Log.d("getPermissions", e.getMessage());
		}
    } 

	/**
	 * Returns 1 below API 23, where permissions are granted at install, or when both SMS
	 * permissions are held. Otherwise it posts what 2 so the explanation dialog appears, and
	 * returns 0.
	 */
	public int checkSmsPermissions()
	{
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if ( context.checkSelfPermission(Manifest.permission.SEND_SMS)== PackageManager.PERMISSION_GRANTED
				&&	context.checkSelfPermission(Manifest.permission.READ_SMS)== PackageManager.PERMISSION_GRANTED)
				{
					return 1;
				}
				else{
					
					Message msg = new Message();
					msg.what = 2;
					permissionTipsHandler.sendMessage(msg);
					return 0;
				}
			}
			else 
			{
				return 1;
			}
		}
		catch (Exception e){
			return 0;
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so dialogs are built there
	 * even when a request comes from another thread. what 1 expects a String tip in obj; what 2
	 * needs none; other values are ignored.
	 */
	public Handler permissionTipsHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) { 
		case 1:
			openSettingActivity((String)msg.obj);
			break;
		case 2:
			openGetSmsPermissionDlg();
			break;
		default: 
			break;
		}
		}
	};
	
	/**
	 * Starts the fade thread; the logo stays fully visible until this is called.
	 */
	public void onCloseLogoActivity()
	{
		Log.d("appActivity", "onGameLoadComplete");
		try{
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "remove logo");
					// Polls every 10 ms until the fade clears isFading or the logo is gone, so the
					// full fade from 0xFF takes about 32 ticks, roughly a third of a second. The
					// view itself is only touched on the UI thread through mHandler, never here.
					while (true == isFading && null!=mLogoView) { 
						try {
							Thread.sleep(10); 
							Log.d("thread"," updatelogoAlpha ");
							updatelogoAlpha();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start(); 
		}catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Fades the splash logo one step per call: alpha drops by 8 from 0xFF, so 255 reaches 7 after
	 * 31 calls and the 32nd clamps it to 0. That 32nd call also clears isFading, which stops the
	 * fade loop and makes the handler remove the logo.
	 */
	private void updatelogoAlpha(){
		if ( logo_alpha - 8 >= 0 )
		{
			logo_alpha -= 8;
		}
		else
		{
			logo_alpha = 0x00;
			isFading = false;
		}
		// The message carries no data; the handler reads logo_alpha and isFading directly when it
		// runs.
		mHandler.sendMessage(mHandler.obtainMessage());
	}
	
	/**
	 * Receives the chosen image URL, or "-1" on failure, with the selection type that was passed
	 * to startAlbumSelection.
	 */
	public static native void albumSelectionCallback(String imgUrl, int type);
	
	public void openFaceBookApp(String url, String id){
		Log.d("appActivity", "openFaceBookApp");
		PackageManager packageManager = getPackageManager();
		try{
			packageManager.getPackageInfo("com.facebook.katana", 0);
			Log.d("appActivity", "startActivity1");
			Uri uri = Uri.parse("fb://page/" + id );
			startActivity(new Intent(Intent.ACTION_VIEW, uri ) );
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.d("appActivity", "startActivity2");
			showSystemWebView(url);
		}
		catch (Exception e){
			Log.d("appActivity", "startActivity3");
			showSystemWebView(url);
		}
	}
	
	public void sendSMS( final String phoneNumber,  final String sms_message ) {
		Log.d("sendSMS", "sendSMS");
        String SENT_SMS_ACTION = "SENT_SMS_ACTION";
        String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
        // send SMS
        SmsManager sms = SmsManager.getDefault();
        // The two intents use different actions, so both request code 0 PendingIntents stay
        // distinct. Every part of a split message reuses the same pair.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT_SMS_ACTION), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED_SMS_ACTION), 0);

        divideMessage(sms_message, sms, phoneNumber, sentPI, deliveredPI);
	}
	
	/**
	 * divideMessage splits text that does not fit one SMS into parts, and each part is sent as a
	 * separate message to the same number.
	 */
	private void divideMessage(String message, SmsManager sms, String phoneNumber, PendingIntent sentPI,
            PendingIntent deliveredPI) {
        ArrayList<String> dividedMessages = sms.divideMessage(message);
        for (String msg : dividedMessages)
            sms.sendTextMessage(phoneNumber, null, msg, sentPI, deliveredPI);
    }

	
	/**
	 * Opens appStoreUrl in the Play Store app only when Play services are available and the URL is
	 * neither null nor the text "null" in any case. Otherwise webViewUrl loads in AppWebView under
	 * request code 1002. For example, appStoreUrl "NULL" leads to the web view.
	 */
	public void showWebView(String webViewUrl, String appStoreUrl) {
		Log.d("appActivity", "showWebView");
		Log.d("appActivity appStoreUrl", appStoreUrl);
		
		
		int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
		// 0:yes
		// other:no (can use webview only)
		Log.d("appActivity appStoreUrl ", errorCode+"");
		
		if ( errorCode == ConnectionResult.SUCCESS && appStoreUrl != null && !appStoreUrl.equalsIgnoreCase("null") )//has google play service
		{
			Log.d("show ","appStoreUrl");
			Uri uri = Uri.parse(appStoreUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setPackage("com.android.vending");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try{
				startActivity(intent);	
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		else						// no google play service
		{
			Intent intent = new Intent(this, AppWebView.class);
			Log.d("show ","webViewUrl");
			intent.putExtra("url", webViewUrl);
			startActivityForResult(intent, 1002);
		}
	}
	
	/**
	 * ACTION_VIEW lets the system choose a handler for the URL; if none exists, the exception is
	 * caught and only printed.
	 */
	public void showSystemWebView(String webViewUrl )
	{
		Uri uri = Uri.parse(webViewUrl);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		try{
			startActivity(it);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	

	/**
	 * Volume keys change the music stream by one step and show the system volume bar. Returning
	 * true consumes the key, so a level of 7 becomes 8 on volume up. Other keys, or a missing
	 * AudioManager, go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (mAudioManager != null) {
			int current_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			switch (keyCode) {
		    	case KeyEvent.KEYCODE_VOLUME_UP:
		    		current_volume++;
			    	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current_volume, AudioManager.FLAG_SHOW_UI);
			        return true;
		    	case KeyEvent.KEYCODE_VOLUME_DOWN:
		    		current_volume--;
			    	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current_volume, AudioManager.FLAG_SHOW_UI);
			        return true;
				default:
				break;
			}
		}
        return super.onKeyDown(keyCode, event);
    }
	
	public static native void nativeOnBatteryChanged(int power);
	public static native void nativeSendGoogleMsgRegid2Server(String regid);

	public static native void readPhoneStatusPermissionCallback(int result);

	/**
	 * Without Play services nothing happens but a log line. Otherwise a valid stored ID is
	 * unregistered first, and a fresh registration always runs in the background afterwards.
	 */
	public void startGoogleMsgReg() {
		Log.d("startGoogleMsgReg", " startGoogleMsgReg ");
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(context);

			if (!regid.isEmpty())
			{
				try {
					gcm.unregister();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			registerInBackground();
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
		Log.d("startGoogleMsgReg", " start to send intent ");
	}
	
	/**
	 * True only for ConnectionResult.SUCCESS; any other status returns false without showing a
	 * resolution dialog.
	 */
	private boolean checkPlayServices() {

		int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		Log.d("checkPlayServices", " result " + result );
			
		if(result ==  ConnectionResult.SUCCESS) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Saves the ID together with the current versionCode, so getRegistrationId can reject it after
	 * an app update.
	 */
	private void storeRegistrationId(Context context, String regid) {
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_REG_ID, regid);
	    editor.putInt(PROPERTY_APP_VERSION, appVersion);
	    editor.commit();
	}
	
	/**
	 * Returns "" when no ID is stored or the stored version differs from the installed one. The
	 * Integer.MIN_VALUE default makes a missing version count as changed.
	 */
	private String getRegistrationId(Context context) {
		Log.d("getRegistrationId", "getRegistrationId");
	    final SharedPreferences prefs = getGcmPreferences(context);
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    if (registrationId.isEmpty()) {
	        Log.i(TAG, "Registration not found.");
	        return "";
	    }
	    else
	    {
	    	Log.d("getRegistrationId", "id stored " + registrationId);
	    }
	    // Check if app was updated; if so, the stored registration ID is not used
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        Log.i(TAG, "App version changed.");
	        return "";
	    }
	    return registrationId;
	}
	
	@SuppressLint("NewApi")
	private void registerInBackground() {
		Log.d("registerInBackground ", "regester in back");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;
					Log.d("registerInBackground ", msg);
					// Hand the registration ID to the native layer
					sendRegistrationIdToBackend(regid);

					// Persist the regID - no need to register again.
					storeRegistrationId(context, regid);
					
						Log.d("registerInBackground ", "start to send msg");
						try {
						  Bundle data = new Bundle();
						  data.putString("my_message", "Hello World");
						  data.putString("my_action",
						      "com.google.android.gcm.demo.app.ECHO_NOW");
						  String id = Integer.toString(msgId.incrementAndGet());
						  gcm.send(SENDER_ID + "@gcm.googleapis.com", id, data);
						} catch (IOException ex) {
						  String sendError = "Error :" + ex.getMessage();
						  Log.d("registerInBackground ", " send exception " + sendError);
						}
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.d("onPostExecute ", msg);
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Reads this package's versionCode; NameNotFoundException is rethrown unchecked because the
	 * app's own package is expected to exist.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	/**
	 * All registration data goes into one private preferences file named after this class's simple
	 * name.
	 */
	private SharedPreferences getGcmPreferences(Context context) {
	    return getSharedPreferences(QQGapleAppActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * Called from the AsyncTask, so the native method runs on that background thread, not on the
	 * GL or UI thread.
	 */
	private void sendRegistrationIdToBackend(String regid) {
		nativeSendGoogleMsgRegid2Server(regid);
	}
	
	/**
	 * Expects JSON with order_id, user_id, item_code, item_name and item_price. A missing key is
	 * logged as a JSONException, and a non-numeric price falls to the outer catch, so no payment
	 * starts in either case. For example, item_price "15000" becomes one ItemInfo priced 15000.0
	 * with quantity 1.
	 */
	public void onCodePayPayProduct(final String param){
		try{
			final Context thiscontext = this;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{	
						try {
							JSONObject json = new JSONObject(param);
							final String orderId = json.getString("order_id");
							final String  userId = json.getString("user_id");
							final String  itemCode = json.getString("item_code");
							final String  itemName = json.getString("item_name");
							final String  itemPrice = json.getString("item_price");
							
							ArrayList<ItemInfo> itemList = new ArrayList<ItemInfo>();
							itemList.add(new ItemInfo(orderId, itemName, Double.parseDouble(itemPrice), Short.parseShort("1" )));
										
							// Gives this new thread a message queue before the SDK is created;
							// Looper.loop then keeps the thread processing messages after pay
							// returns, and does not return until that looper is quit.
							Looper.prepare();
							CodaSDK codaSDK = CodaSDK.getInstance(thiscontext, QQGapleAppActivity.class);
							
							HashMap<String, String> extras = new HashMap<String, String>();
							extras.put("need_mno_id", "Yes");
							PayInfo pay = new PayInfo(CodePayConfig.IDN_API_KEY, orderId, CodePayConfig.IDN_COUNTRY_CODE,
									CodePayConfig.IDN_CURRENCY_CODE, CodePayConfig.ENVIRONMENT, itemList, extras);
							codaSDK.pay(pay);
							Looper.loop();
						} catch (JSONException e) {
							 Log.d("json err", e.toString());
							e.printStackTrace();
						}								
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}}).start();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override  
	public void handleClose(PayResult result) {
		if(result != null && result.getResultCode() != 0 )
		{
			if(result.getResultDesc()!=null)
			{
				String resultDesc = result.getResultDesc();
				resultDesc.length();
			}
		}
	}  
	@Override  
	public void handleResult(PayResult result) { 
		result.getResultCode();
	} 
	
	/**
	 * Runs on the UI thread: it points the view at objId, adds it to mFrameLayout and moves its
	 * content up with a -400 top padding. Adding it again while it still has a parent throws, and
	 * the catch logs it.
	 */
	public void createFbLikeBtn(final String objId){
		Log.d("appActivity", "showFBLikeButton");
		runOnUiThread(new Runnable() {
			@Override
				public void run() {
					try{	
						Log.d(TAG, "showFBLikeButton"); 
						if ( m_fbLikeView != null )
						{
							
							Log.d("appActivity", "m_fbLikeView = " + m_fbLikeView.toString());
							m_fbLikeView.setObjectIdAndType(objId, LikeView.ObjectType.PAGE);
							m_fbLikeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.BOTTOM);

							mFrameLayout.addView(m_fbLikeView);
							m_fbLikeView.setPadding(0, -400, 0, 0);
						}
					}	
					catch (Exception e){
						Log.e("showFBLikeButton", " Exception : " + e.toString() );
						e.printStackTrace();
					}
				}});
	}
	/**
	 * Only detaches the view; the instance is kept so createFbLikeBtn can add it again.
	 */
	public void removeFbLikeBtn(){
		Log.d("appActivity", "removeFbLikeBtn");
		runOnUiThread(new Runnable() {
			@Override
				public void run() {
					try{	
						Log.d(TAG, "removeFbLikeBtn"); 
						if ( m_fbLikeView != null )
						{
							mFrameLayout.removeView(m_fbLikeView);
						}
					}	
					catch (Exception e){
						Log.e("removeFbLikeBtn", " Exception : " + e.toString() );
						e.printStackTrace();
					}
				}});
	}
	
	/**
	 * INVISIBLE hides the button but keeps its layout space, so showing it again does not shift
	 * other views.
	 */
	public void setFbLikeBtnVisible(final boolean bVisible){
		
		Log.d("appActivity", "LikeView setFbLikeBtnVisible " + bVisible);
		runOnUiThread(new Runnable() {
			@Override
				public void run() {
					try{	
						Log.d(TAG, "removeFbLikeBtn"); 
						if ( m_fbLikeView != null )
						{
							if ( bVisible == true )
							{
								m_fbLikeView.setVisibility(View.VISIBLE);
							}
							else
							{
								m_fbLikeView.setVisibility(View.INVISIBLE);
							}
						}
					}	
					catch (Exception e){
						Log.e("removeFbLikeBtn", " Exception : " + e.toString() );
						e.printStackTrace();
					}
				}});
	}
	
	/**
	 * Only y is applied, as top padding, and the button is centred horizontally. x appears only in
	 * the logs, so y = 300 gives a 300-pixel top padding wherever x points.
	 */
	public void setFbLikeBtnPosition(final int x, final int y){
		Log.d("appActivity", "LikeView setFbLikeBtnPosition x = " + x + " y = " + y);
		runOnUiThread(new Runnable() {
			@Override
				public void run() {
					try{	
						Log.d(TAG, "removeFbLikeBtn"); 
						if ( m_fbLikeView != null )
						{
							Log.d(TAG, "width = " + m_fbLikeView.getWidth() + " height = " + m_fbLikeView.getHeight());
							Log.d(TAG, "x = " + (x - (m_fbLikeView.getWidth()/2) ) + " y = " + (y - (m_fbLikeView.getHeight()/2) ));
							m_fbLikeView.setPadding(0, y, 0, 0);
							
							Log.d(TAG, "left = " + m_fbLikeView.getLeft());
							Log.d(TAG, "top = " + m_fbLikeView.getTop());
							Log.d(TAG, "right = " + m_fbLikeView.getRight());
							Log.d(TAG, "bottom = " + m_fbLikeView.getBottom());
							m_fbLikeView.setHorizontalAlignment(LikeView.HorizontalAlignment.CENTER);
						}
					}	
					catch (Exception e){
						Log.e("removeFbLikeBtn", " Exception : " + e.toString() );
						e.printStackTrace();
					}
				}});
	}
	
	/**
	 * Passes the colour int straight to the like view's foreground colour on the UI thread.
	 */
	public void setNativeForegroundColor(final int color ){
		Log.d("appActivity", "setNativeForegroundColor " + color);
		runOnUiThread(new Runnable() {
			@Override
				public void run() {
					try{	
						Log.d(TAG, "removeFbLikeBtn"); 
						if ( m_fbLikeView != null )
						{
							m_fbLikeView.setForegroundColor(color);
						}
					}	
					catch (Exception e){
						Log.e("removeFbLikeBtn", " Exception : " + e.toString() );
						e.printStackTrace();
					}
				}});
	}
	
	/**
	 * Static, set in onCreate from the launch URI; getAdjustCallbackParam returns it, or "" when
	 * it is null or empty.
	 */
	static String m_adjustCallbackParam = "";
	public String getAdjustCallbackParam()
	{
		try{
			if ( m_adjustCallbackParam != null && !m_adjustCallbackParam.isEmpty() )
			{
				return m_adjustCallbackParam;
			}
			else
			{
				return "";
			}
		}
		catch (NullPointerException e) {
			return "";
		}
	}
	
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; the user must place the call.
	 */
	public void showPhoneView(String phone){
		Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ phone));
		try{
			startActivity(it);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike sendSMS, this opens the messaging app with the number and body filled in for the user
	 * to send. With no app for smsto: the launch exception reaches the caller, because this call
	 * is not wrapped in a try.
	 */
	public void sendSMSSelecMessager(String phoneNum, String smsContent){
		Log.d("sendSMSSelecMessager", "sendSMS");
		Log.d("sendSMSSelecMessager phoneNum = ", phoneNum);
		Log.d("sendSMSSelecMessager smsContent = ", smsContent);
		Uri smsTo = Uri.parse("smsto:" + phoneNum);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsTo);
		intent.putExtra("sms_body", smsContent);
		startActivity(intent);
	}
	
	private void AppFlyerSendLoginTrack(String loginTrackEventVal)
	{
	}
}
