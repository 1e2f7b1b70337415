/*
 * Stand-in for the Facebook SDK (sign-in and ads, not served): where a token came from.
 */
package com.facebook;

public enum AccessTokenSource {
    NONE,
    WEB_VIEW
}
