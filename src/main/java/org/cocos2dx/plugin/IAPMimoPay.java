/*
 * Runs payments through the Mimopay SDK inside the game's own activity. configDeveloperInfo stores
 * the account fields and secret keys and registers with PluginWrapper; it must come before
 * payForProduct, because initMimopay reads those keys. Each payForProduct checks connectivity,
 * builds a fresh Mimopay and calls the execute method chosen by the numeric by_merchant channel.
 * The SDK answers through mMimopayInterface.onReturn, which maps its status to 0 success, 1
 * failure or 2 cancelled and reports it via IAPWrapper.onPayResult with the static mAdapter.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.mimopay.Mimopay;
import com.mimopay.MimopayInterface;
import com.mimopay.merchant.Merchant;

import java.util.ArrayList;
import java.util.Hashtable;

public class IAPMimoPay implements InterfaceIAP, PluginListener {

	final static String TAG = "IAPMimoPay";
	static boolean bDebug = false;
	static InterfaceIAP mAdapter = null;
	Context mContext = null;

	static final int RC_REQUEST = 10001;
	boolean mQuietMode = true;

	private static final int MINOPAY_PAY_INTENT = 6001;
	
	/**
	 * These defaults hold only until configDeveloperInfo overwrites them; Hashtable.get returns
	 * null for absent keys, so a missing entry leaves the field null.
	 */
	private String m_emailOrUserId = "YOUR_EMAIL_OR_USER_ID";
	private String m_merchantCode = "YOUR_MERCHANT_CODE";
	private String m_productName = "YOUR_PRODUCT_NAME";
	private String m_transactionId = "";
	/**
	 * Filled by configDeveloperInfo and then replaced by initMimopay with what Merchant.get
	 * returns.
	 */
	private String m_secretKeyStaging = null;
	private String m_secretKeyGateway = null;
	private Hashtable<String, String> m_cpInfo = null;

	Mimopay mMimopay = null;
	
	protected static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (bDebug) {
			Log.d(TAG, msg);
		}
	}

	public IAPMimoPay(Context context) {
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
		LogD("mimoPay onActivityResult");
		if (requestCode == MINOPAY_PAY_INTENT) {
			String str = "";
			if (null != data) {
				str = data.getStringExtra("msg");
			}
			IAPWrapper.onPayResult(mAdapter, resultCode, str, "");
		}
		return true;
	}

	/**
	 * Channel numbers compared with the parsed by_merchant value in payForProduct.
	 */
	public class ChanelType{
		public final static int SMARTFREN = 2;
		public final static int SEVELIN = 3;
		public final static int BCA = 5;
		public final static int BERSAMA = 6;
		public final static int UPOINT = 7;
		public final static int UPOINT_HRN = 8;
		public final static int XLAIRTIME = 9;
		public final static int XLHRN = 10;
		public final static int DIGI = 23;
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		try {
			m_cpInfo = cpInfo;
			m_emailOrUserId = m_cpInfo.get("emailOrUserId");
			m_merchantCode = m_cpInfo.get("merchantCode");
			m_productName = m_cpInfo.get("productName");
			
			m_secretKeyStaging = m_cpInfo.get("secretKeyStaging");
			m_secretKeyGateway = m_cpInfo.get("secretKeyGateway");
			
			PluginWrapper.addListener(this);
		} catch (Exception e) {
			LogE("Developer info is wrong!", e);
		}

	}
	@Override
	public void payForProduct(Hashtable<String, String> info) {
		try {
			if (!networkReachable()) {
				payResult(1, "Network Unreachable");
				return;
			}

			m_transactionId = info.get("transactionId");
			// parseInt throws NumberFormatException for a missing or non-numeric by_merchant,
			// which is reported as failure 1 below; a number matching no case calls nothing.
			int channelType = Integer.parseInt(info.get("by_merchant"));
			// m_transactionId is set first because initMimopay passes it to the new Mimopay. If
			// the keys are null, no new instance is built; a null mMimopay then throws below,
			// which reports failure 1.
			initMimopay();
			switch (channelType) {
			case ChanelType.SMARTFREN:{
				String runningNumber = info.get("card");
				mMimopay.executeTopup("smartfren", runningNumber);
			}
				break;
			case ChanelType.SEVELIN:{
				String runningNumber = info.get("card");
				mMimopay.executeTopup("sevelin", runningNumber);
			}
				break;
			case ChanelType.BCA:{
				String VAOrukopAmount = info.get("money");
				mMimopay.executeATMs("atm_bca", VAOrukopAmount);
			}
				break;
			case ChanelType.BERSAMA:{
				String VAOrukopAmount = info.get("money");
				mMimopay.executeATMs("atm_bersama", VAOrukopAmount);
			}
				break;
			// Voucher-style channels pass the "card" value, ATM channels pass "money", and airtime
			// channels pass "money" plus, where needed, "phone".
			case ChanelType.UPOINT_HRN:{
				String serialNumber = info.get("card");
				mMimopay.executeUPointHrn(serialNumber);
			}
				break;
			case ChanelType.UPOINT:{
				String amountOrSphone = info.get("money");
				String sphone = info.get("phone");
				String originServer = info.get("name");
				mMimopay.executeUPointAirtime(amountOrSphone, sphone, true, originServer);
			}
				break;
			case ChanelType.XLAIRTIME:{
				String amountOrSphone = info.get("money");
				String sphone = info.get("phone");
				mMimopay.executeXLAirtime(amountOrSphone, sphone, true);
			}
				break;
			case ChanelType.XLHRN:{
				String serialNumber = info.get("card");
				mMimopay.executeXLHrn(serialNumber);				
			}
				break;
			case ChanelType.DIGI:{
				String amountOrSphone = info.get("money");
				// Overrides the IDR currency given when initMimopay built the instance, and only
				// for this channel.
				mMimopay.setCurrency("MYR");
				mMimopay.executeDPointAirtime(amountOrSphone);
			}
				break;
			}
		} catch (Exception e) {
			LogE("channel info is wrong!", e);
			// Any exception during dispatch, including a bad channel or a null SDK instance, is
			// reported as failure 1.
			payResult(1, "channel info is wrong!");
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
		LogD("IAPMimoPay onResume");
	}

	@Override
	public void onPause() {
		LogD("IAPMimoPay onPause");
	}

	@Override
	public void onDestroy() {
		LogD("IAPMimoPay onDestroy");
		PluginWrapper.removeListener(this);
		LogD("IAPMimoPay removeListener");
	}
	
	/**
	 * onReturn turns the info list into a JSON-style string array, e.g. the items a and b give
	 * ["a","b"], and a null or empty list gives "[]". Only SUCCESS passes that string on; any
	 * status not listed counts as failure 1.
	 */
	MimopayInterface mMimopayInterface = new MimopayInterface() {
		@Override
		public void onReturn(String status, ArrayList<String> alistInfo) {
			String authInfo = "[";
			if (null != alistInfo && alistInfo.size() > 0) {
				int length = alistInfo.size();
				authInfo += "\"" + alistInfo.get(0) + "\"";

				for (int i = 1; i < length; ++i) {
					authInfo += ",\"" + alistInfo.get(i) + "\"";
				}
			}
			authInfo += "]";

			// 0 = success, 1 = fail, 2 = cancelled
			if (status.equals("SUCCESS")) {
				IAPWrapper.onPayResult(mAdapter, 0, "", authInfo);
			} else if (status.equals("ERROR")){
				IAPWrapper.onPayResult(mAdapter, 1, "", "");
			} else if (status.equals("FATALERROR")){
				IAPWrapper.onPayResult(mAdapter, 1, "", "");
			} else if (status.equals("UserCancelled")){
				IAPWrapper.onPayResult(mAdapter, 2, "", "");
			} else {
				IAPWrapper.onPayResult(mAdapter, 1, "", "");
			}
		}		
	}; 
		
	void initMimopay(){
		try{
			// Each call overwrites the stored keys, so a second payment passes the
			// already-converted value back into Merchant.get. An exception is logged only in debug
			// mode and keeps the earlier values.
			m_secretKeyStaging = Merchant.get(true, m_secretKeyStaging);
			m_secretKeyGateway = Merchant.get(false, m_secretKeyGateway);
		}
		catch (Exception e){  
			LogD("e: " + e.toString());
		}
		
		// Both keys must be non-null; otherwise a toast is shown and mMimopay keeps whatever value
		// it held before.
		if (m_secretKeyStaging != null && m_secretKeyGateway!= null) {
			mMimopay = new Mimopay(getActivity(), m_emailOrUserId, m_merchantCode, m_productName,  
					m_transactionId, m_secretKeyStaging, m_secretKeyGateway, "IDR", mMimopayInterface); 
			mMimopay.enableGateway(true);
			mMimopay.enableLog(false);		
		}else{
			Toast.makeText(getActivity().getApplicationContext(), "secretKey problem!", Toast.LENGTH_LONG).show();
		}
	}
}
