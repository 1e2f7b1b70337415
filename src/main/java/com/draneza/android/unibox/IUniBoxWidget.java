package com.draneza.android.unibox;

import org.json.JSONObject;

/**
 * Host of the UniBox widget: receives the widget's result.
 */
public interface IUniBoxWidget {
    /**
     * Called with the payment page's callback, or with a server reply that has no widget URL.
     *
     * @param jObj the result as JSON
     */
    void delUniBoxWidget(JSONObject jObj);
}
