/*
 * Stand-in for the Facebook SDK (sign-in and ads, not served): a Graph request's method.
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}
