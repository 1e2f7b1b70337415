package org.cocos2dx.cpp;

/**
 * Coda Payments settings for Indonesia.
 */
public class CodePayConfig {
	/**
	 * Sent with each payment, followed by the country code, the currency code and the environment
	 * below.
	 */
	public static final String IDN_API_KEY = "YOUR_CODA_API_KEY";
	// ISO 3166 numeric code of Indonesia
	public static final short IDN_COUNTRY_CODE = 360;
	// ISO 4217 numeric code of the rupiah (IDR)
	public static final short IDN_CURRENCY_CODE = 360;
	public static final String ENVIRONMENT = "Sandbox";
}
