/*
 * Stand-in for the Facebook SDK (sign-in and ads, not served): why a request failed.
 */
package com.facebook;

public class FacebookRequestError {
    private final Exception exception;

    public FacebookRequestError(String message) {
        exception = new Exception(message);
    }

    public Exception getException() {
        return exception;
    }
}
