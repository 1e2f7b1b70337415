/*
 * Sends a message through the Graph API by POSTing to me/messages, but only when the session is
 * logged in. Callers first store recipient and message string tables through the setters.
 * executeImpl then copies each table into its own nested Bundle, under "recipient" and "message",
 * and attaches both as the request parameters. The request starts as a me-request built on a token
 * rebuilt from the session token with one extra permission. Its path and method are then replaced
 * before it runs asynchronously, and its callback only logs the outcome.
 */
package com.sromku.simple.fb.actions;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.sromku.simple.fb.SessionManager;
import com.sromku.simple.fb.utils.Errors;
import com.sromku.simple.fb.utils.Logger;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONObject;

public class MessageAction extends AbstractAction {
	/**
	 * Key-value pairs copied into the nested "message" bundle; they must be set before executeImpl
	 * runs.
	 */
	private Hashtable<String, String> mMessage;
	/**
	 * Key-value pairs for the nested "recipient" bundle; each executeImpl run empties this table
	 * after copying it.
	 */
	private Hashtable<String, String> mRecipient;

	public MessageAction(SessionManager sessionManager) {
		super(sessionManager);
	}
	public void setMessage(Hashtable<String,String> message){
		mMessage = message;
	}
	public void setRecipient(Hashtable<String,String> recipient){
		mRecipient = recipient;
	}

	@Override
	protected void executeImpl() {
		if (sessionManager.isLogin()) {

			 // rebuild the token with the "pages_messaging" permission added
			 AccessToken accessToken = sessionManager.getAccessToken();
			 Collection<String> collection = accessToken.getPermissions();
			 collection.add("pages_messaging");
             // The me-request only supplies the token and the callback here; its graph path and
             // HTTP method are overwritten further down before execution.
             GraphRequest request = GraphRequest.newMeRequest(
                        new AccessToken(accessToken.getToken(),
                                accessToken.getApplicationId(),
                                accessToken.getUserId(),
                                collection,
                                accessToken.getDeclinedPermissions(),
                                accessToken.getSource(),
                                accessToken.getExpires(),
                                accessToken.getLastRefresh()
                        ),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject me, GraphResponse response) {
                                Log.i("newMeRequest","complete");
                                FacebookRequestError error = response.getError();
                                // Errors and success are only logged, so nothing is reported back
                                // to whoever called execute.
                                if (error != null) {
                                    Logger.logError(GetAction.class, "Failed to get what you have requested", error.getException());
                                    Log.i("message action callback is have error",error.getException().toString());
                                } else {
									Log.i("message action callback is not error","success");
                                }
                            }
                        });

			 Bundle payload = new Bundle();

			 Bundle bundleRecipient = new Bundle();
			 // A recipient table that was never set throws here, because keySet is called without
			 // a null check.
			 Set<String> keysRecipient = mRecipient.keySet();
			 for(String key : keysRecipient){
				 bundleRecipient.putString(key,mRecipient.get(key));
			 }
             payload.putBundle("recipient",bundleRecipient);
			  // keySet returns a live view, so clearing it removes every entry from mRecipient
			  // itself once the pairs are in the bundle.
			  keysRecipient.clear();

			 // The message table is read the same way but is not cleared, so it stays in place for
			 // later runs.
			 Set<String> keysMessage = mMessage.keySet();
			 Bundle bundleMessage = new Bundle();
			 for(String key : keysMessage){
				 bundleMessage.putString(key,mMessage.get(key));
			 }
             payload.putBundle("message",bundleMessage);
             request.setParameters(payload);
             request.setGraphPath("me/messages");
             request.setHttpMethod(HttpMethod.POST);
             // The request runs off the calling thread, so executeImpl returns before the callback
             // logs anything.
             request.executeAsync();
		} else {
			// Without a login no request is built and only the login error is logged.
			Logger.logError(InviteAction.class, Errors.getError(Errors.ErrorMsg.LOGIN), null);
		}
	}

	/**
	 * Builds a link share with fixed title, description and URL, and shows it in a message dialog
	 * only when canShow accepts that content.
	 */
	private void openMessageDialog(Activity activity) {
		MessageDialog messageDialog = new MessageDialog(activity);
		ShareLinkContent.Builder shareLinkContent = new ShareLinkContent.Builder();
		shareLinkContent.setContentDescription("test send message");
		shareLinkContent.setContentTitle("this is test");
		shareLinkContent.setContentUrl(Uri.parse("https://developers.facebook.com/"));
		ShareLinkContent shareContent = shareLinkContent.build();
		if(messageDialog.canShow(shareContent)){
			Log.i("success show dialog","---------------------------");
			messageDialog.show(shareContent);
		}else{
			Log.i("faild show dialog","---------------------------");
		}
	}
}
