/*
 * Small replacement for the simple-fb library (not served): the session its caller hands it.
 */
package com.sromku.simple.fb;

import com.facebook.AccessToken;

public class SessionManager {
    private final AccessToken accessToken;

    public SessionManager(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isLogin() {
        return accessToken != null;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
