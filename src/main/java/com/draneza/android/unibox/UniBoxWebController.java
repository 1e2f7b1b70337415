package com.draneza.android.unibox;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller to UniBox Webview
 * Responsibility
 * - Generate signature
 * - Submit items to server
 * - Load the widget URL returned by the server
 */

class UniBoxWebController implements ResponseListener {
    private WebView webView = null;
    // store items of merchant.
    // key: amount
    // value: item description
    private LinkedHashMap items = null;
    private IUniBoxWidget host = null;
    // api url
    private String url = "https://payment.draneza.co.id/unibox/new";
    private String guid = null;
    private String merchantKey = null;
    private String reference = "";
    private String message = "";
    private String channel = "";
    private String urlAck = "";
    private String urlReturn = "";
    // signature_base = guid + reference + message + urlAck + urlReturn + items + channel + merchantKey
    private String signatureBase = "";
    private String signature = "";
    // host of the widget URL returned by the server
    private String widgetHost = null;

    /**
     * Constructor
     *
     * @param guid        Guid of merchant
     * @param merchantKey Merchant key
     * @param host        A host that will implement IUniBoxWidget
     */
    public UniBoxWebController(String guid, String merchantKey, IUniBoxWidget host) {
        this.guid = guid;
        this.merchantKey = merchantKey;
        this.host = host;
        // LinkedHashMap keeps insertion order, which is the order items enter both the request and
        // the signature.
        this.items = new LinkedHashMap();
    }

    /**
     * Calculates the MD5 hash of a text as lowercase hex.
     *
     * @param field text to hash
     * @return hex digest, or an empty string if MD5 is unavailable
     */
    private static String md5(final String field) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(field.getBytes());
            final byte[] bytes = messageDigest.digest();
            final StringBuffer sb = new StringBuffer();
            for (byte aByte : bytes) {
                String sa = Integer.toHexString(aByte & 0xff);
                // & 0xff maps a negative byte to 0..255, and the padding keeps two digits: 0x0a
                // gives "a", stored as "0a", so 16 bytes give 32 characters.
                while (sa.length() < 2)
                    sa = "0" + sa;
                sb.append(sa);
            }

            return sb.toString();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Build json request
     */
    private JSONObject buildRequestJson() {
        // guid + reference + message + urlAck + urlReturn
        StringBuffer sb = new StringBuffer();
        JSONObject jsonMerchant = new JSONObject();
        final JSONArray jsonItems = new JSONArray();
        JSONObject data = new JSONObject();

        try {
            // The append order is part of the signature; reordering changes the digest. A null
            // field appends "null" here, while put drops that key from the JSON.
            sb.append(this.guid);
            sb.append(this.reference);
            sb.append(this.message);
            sb.append(this.urlAck);
            sb.append(this.urlReturn);

            jsonMerchant.put("guid", this.guid);
            jsonMerchant.put("reference", this.reference);
            jsonMerchant.put("message", this.message);
            jsonMerchant.put("urlAck", this.urlAck);
            jsonMerchant.put("urlReturn", this.urlReturn);

            // 10000 => item_description1
            for (Object key : this.items.keySet()) {
                JSONObject item = new JSONObject();
                item.put("amount", key);
                item.put("description", this.items.get(key));
                jsonItems.put(item);
                // Each item adds its amount, then its description, e.g. "10000" +
                // "item_description1".
                sb.append(key);
                sb.append(this.items.get(key));
            }

            sb.append(this.channel);
            sb.append(this.merchantKey);
            // The signature is only refreshed here, so getSignature and getSignatureBase return ""
            // until createView has run.
            this.signatureBase = sb.toString();
            this.signature = md5(this.signatureBase);

            data.put("merchant", jsonMerchant);
            data.put("denominations", jsonItems);
            data.put("channel", this.channel);
            data.put("signature", this.signature);
        } catch (JSONException e) {
            Log.d("UniBoxWidget", e.getMessage());
        }

        return data;
    }

    /**
     * Create UniBox View
     */
    public View createView(Context context) {
        // submit data and get url
        new PostRequestTask(this).execute(this.url, this.buildRequestJson().toString());
        // The request starts first, but its reply is posted to the UI thread and runs only after
        // this method returns, so webView is set by then; call this on the UI thread.
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            // Returning true cancels the navigation. Until a reply sets widgetHost, every link
            // with a host is cancelled; loadUrl calls from code do not pass through here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // pages off the widget's host do not load here, where the native bridge is
                return !TextUtils.equals(Uri.parse(url).getHost(), widgetHost);
            }
        });
        // do enable javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // set javascript to native code communication
        webView.addJavascriptInterface(new CJsInterface(this.host), "jsInterface");

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
            webView.getSettings().setSavePassword(false);
        return webView;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onResponse(String msg) {
        String status = null;
        JSONObject jsonMsg = null;
        String url;
        try {
            jsonMsg = new JSONObject(msg);
            status = jsonMsg.getString("status");
            url = jsonMsg.getString("url");
        } catch (Exception e) {
            // status is read before url, so a non-null status means the reply parsed; only then is
            // the reply passed on as is.
            if (status == null) {
                Log.d("vHttpResponse", e.getMessage());
                // a reply without status, such as the error code of a failed request
                jsonMsg = new JSONObject(Collections.singletonMap("message", msg));
            }

            // a reply without url is passed on to the host
            if (this.host != null)
                this.host.delUniBoxWidget(jsonMsg);
            return;
        }
        // Set before loading so links within the widget's host pass the filter in
        // shouldOverrideUrlLoading.
        widgetHost = Uri.parse(url).getHost();
        webView.loadUrl(url);
    }

    public void addItem(String amount, String description) {
        // A repeated amount replaces its description but keeps its original position.
        this.items.put(amount, description);
    }

    public String getGuid() {
        return guid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getReference() {
        return reference;
    }

    public void setMerchantKey(String merchantKey) {
        this.merchantKey = merchantKey;
    }

    public String getMessage() {
        return message;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getChannel() {
        return channel;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrlAck() {
        return urlAck;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getUrlReturn() {
        return urlReturn;
    }

    public void setUrlAck(String urlAck) {
        this.urlAck = urlAck;
    }

    public String getSignatureBase() {
        return signatureBase;
    }

    public void setUrlReturn(String urlReturn) {
        this.urlReturn = urlReturn;
    }

    public String getSignature() {
        return signature;
    }

    public void clearItems() {
        this.items.clear();
    }
}
