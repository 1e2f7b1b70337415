package com.draneza.android.unibox;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle communication from JavaScript
 *
 */

public class CJsInterface {
    private IUniBoxWidget m_delHost = null;

    /**
     * Constructor.
     *
     * @param delHost host that receives the widget callbacks
     */
    public CJsInterface(IUniBoxWidget delHost) {
        m_delHost = delHost;
    }

    /**
     * To be called from JavaScript.
     * sample: widgetCallback( {"status":1,"reference":"20150414210853537461","guid":"1C565ADC11","signature":"xx11223344","amount":"1000"}  );
     *
     * @param sMsg JSON text sent by the widget
     */
    @JavascriptInterface
    public void widgetCallback(final String sMsg) {
        // Called on the WebView's JavaScript thread, not the UI thread, so the host is called
        // there too.
        if (m_delHost == null)
            return;

        try {
            JSONObject result = new JSONObject(sMsg);
            m_delHost.delUniBoxWidget(result);
        } catch (JSONException e) {
            // Text that is not a JSON object never reaches the host.
            return;
        }
    }
}
