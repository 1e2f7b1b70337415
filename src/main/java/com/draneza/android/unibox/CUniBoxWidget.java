package com.draneza.android.unibox;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * UniBox payment widget: a fragment that shows the payment page for the merchant's items.
 */
public class CUniBoxWidget extends Fragment {
    /**
     * Every call on the widget goes to this controller, which getInstance sets.
     */
    UniBoxWebController controller = null;

    /**
     * Creates a widget.
     *
     * @param guid        Guid of merchant
     * @param merchantKey Merchant key
     * @param host        receives the widget's result
     */
    public static CUniBoxWidget getInstance(String guid, String merchantKey, IUniBoxWidget host) {
        // Use this factory rather than the constructor, since only it gives the widget a
        // controller.
        CUniBoxWidget widget = new CUniBoxWidget();
        widget.controller = new UniBoxWebController(guid, merchantKey, host);
        return widget;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built by the controller on the hosting activity, and the container is not
        // used.
        return controller.createView(getActivity());
    }

    public void setReference(String reference) {
        controller.setReference(reference);
    }

    public void setMessage(String message) {
        controller.setMessage(message);
    }

    public void setUrlAck(String urlAck) {
        controller.setUrlAck(urlAck);
    }

    public void setUrlReturn(String urlReturn) {
        controller.setUrlReturn(urlReturn);
    }

    public void setChannel(String channel) {
        controller.setChannel(channel);
    }

    public String getChannel() {
        return controller.getChannel();
    }

    /**
     * Adds an item to pay for.
     *
     * @param amount      price of the item
     * @param description what the item is
     */
    public void vAddDenomination(String amount, String description) {
        // The amount stays a string and is handed on as given.
        controller.addItem(amount, description);
    }
}
