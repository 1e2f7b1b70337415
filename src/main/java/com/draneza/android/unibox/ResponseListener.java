package com.draneza.android.unibox;

/**
 * Receives the body of an HTTP response, or the error code of a failed request.
 */
interface ResponseListener {
    /**
     * The same parameter carries a failed request's error code, such as "-2", as text.
     */
    void onResponse(String msg);
}
