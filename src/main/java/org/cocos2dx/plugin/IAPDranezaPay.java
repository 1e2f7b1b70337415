/*
 * Bridges the plugin framework's IAP calls to a separate payment activity. payForProduct checks
 * connectivity, copies the order fields from the info table into an intent and starts
 * IAPDranezaPayActivity for a result. The result reaches onActivityResult only after
 * configDeveloperInfo has registered this instance with PluginWrapper. The result code and any
 * "msg" extra go on to IAPWrapper.onPayResult, and onDestroy unregisters the listener.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Hashtable;

public class IAPDranezaPay implements InterfaceIAP, PluginListener {

	final static String TAG = "IAPDranezaPay";
	static boolean bDebug = false;
	/**
	 * Overwritten by every constructor, so it holds the last instance built; the static payResult
	 * reports through it.
	 */
	static InterfaceIAP mAdapter = null;
	Context mContext = null;

	/**
	 * Request code that picks this plugin's activity result out of those delivered to every
	 * registered listener.
	 */
	private static final int DRANEZA_PAY_INTENT = 6002;

	private String m_transactionId = "";
	
	protected static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (bDebug) {
			Log.d(TAG, msg);
		}
	}

	public IAPDranezaPay(Context context) {
		mContext = context;
		mAdapter = this;

	}
	
	private Context getContext() {
	    return mContext;
	}

	private Activity getActivity() {
	    return (Activity) mContext;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		LogD("draneza onActivityResult");
		// Results for other request codes are ignored here, yet the method still returns true for
		// them.
		if (requestCode == DRANEZA_PAY_INTENT) {
			String str = "";
			if (null != data) {
				str = data.getStringExtra("msg");
			}
			// The activity's code passes through unchanged: 0 paid, 1 failure or bad goods data, 2
			// back key.
			IAPWrapper.onPayResult(mAdapter, resultCode, str, "");
		}
		return true;
	}

	
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		try {					
			PluginWrapper.addListener(this);
		} catch (Exception e) {
			LogE("Developer info is wrong!", e);
		}

	}
	@Override
	public void payForProduct(Hashtable<String, String> info) {
		try {
			// Without a network the activity is never started and failure code 1 is reported at
			// once.
			if (!networkReachable()) {
				payResult(1, "Network Unreachable");
				return;
			}

			m_transactionId = info.get("transactionId");
			
			// getActivity casts the constructor's context, so that context must be an Activity;
			// otherwise the ClassCastException is caught below and only logged.
			Intent intent = new Intent(getActivity(), IAPDranezaPayActivity.class);
			intent.putExtra("transactionId", m_transactionId);
			intent.putExtra("product_type", info.get("product_type"));
			intent.putExtra("goods_arr", info.get("goods_arr"));
			intent.putExtra("gui", info.get("gui"));
			intent.putExtra("secret_key", info.get("secret_key"));
			intent.putExtra("by_merchant", info.get("by_merchant")); 
			
			// No result is reported here; it arrives later through onActivityResult.
			getActivity().startActivityForResult(intent, DRANEZA_PAY_INTENT);			

		} catch (Exception e) {
			LogE("payForProduct info is wrong!", e);
		}

	}
	
	private static void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mAdapter, ret, msg, "");
	}

	private boolean networkReachable() {
		boolean bRet = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			// No active network counts as unreachable, and so does any exception thrown while
			// checking.
			bRet = (null == netInfo) ? false : netInfo.isAvailable();
		} catch (Exception e) {
			LogE("Fail to check network status", e);
		}
		return bRet;
	}

	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}

	@Override
	public String getPluginVersion() {
		return "MYMINOPAYV1";
	}

	@Override
	public String getSDKVersion() {
		return "MYMINOPAYV1";
	}

	@Override
	public void onResume() {
		Log.d("IAPDranezaPay", "onResume");
	}

	@Override
	public void onPause() {
		Log.d("IAPDranezaPay", "onPause");
	}

	@Override
	public void onDestroy() {
		Log.d("IAPDranezaPay", "onDestroy");
		PluginWrapper.removeListener(this);
		Log.d("IAPDranezaPay", "removeListener");
	}
	

}
