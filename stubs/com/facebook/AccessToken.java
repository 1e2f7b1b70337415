/*
 * Stand-in for the Facebook SDK (sign-in and ads, not served): a signed-in user's token.
 */
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final AccessTokenSource source;
    private final Date expires;
    private final Date lastRefresh;

    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, AccessTokenSource source, Date expires,
                       Date lastRefresh) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        // The Facebook SDK treats null permission collections as empty and returns unmodifiable
        // sets; here a null throws and the getters return modifiable sets.
        this.permissions = new HashSet<String>(permissions);
        this.declinedPermissions = new HashSet<String>(declinedPermissions);
        this.source = source;
        this.expires = expires;
        this.lastRefresh = lastRefresh;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public AccessTokenSource getSource() {
        return source;
    }

    public Date getExpires() {
        return expires;
    }

    public Date getLastRefresh() {
        return lastRefresh;
    }
}
