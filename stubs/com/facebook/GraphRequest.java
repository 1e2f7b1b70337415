/*
 * Stand-in for the Facebook SDK (sign-in and ads, not served). The Graph API can't be reached
 * from here: executeAsync logs the request under the tag "GraphRequest", then answers its
 * callback on the main thread with an error that says it was not sent.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private String graphPath = "me";
    private Bundle parameters = new Bundle();
    private HttpMethod httpMethod = HttpMethod.GET;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setGraphPath(String graphPath) {
        this.graphPath = graphPath;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void executeAsync() {
        // A null token throws here and a null callback throws on the main thread; the Facebook SDK
        // accepts both.
        final String request = httpMethod + " " + graphPath + " " + parameters
                + " as " + accessToken.getUserId() + " with " + accessToken.getPermissions();
        Log.i("GraphRequest", request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(null, new GraphResponse(
                        new FacebookRequestError("Not sent, the Graph API is not reachable here: " + request)));
            }
        });
    }
}
