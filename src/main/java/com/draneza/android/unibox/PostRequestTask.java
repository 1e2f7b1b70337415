/*
 * Sends a JSON body by HTTPS POST on a background thread and hands the reply text to a listener on
 * the UI thread. doInBackground reads the address and body from its parameters, calls postJson,
 * and on failure replaces the reply with the negative result code as text. onPostExecute then
 * passes that string on, so the listener gets either the response body or a code such as "-2".
 */
package com.draneza.android.unibox;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

/**
 * Class to do asynchronous HTTP request
 */

class PostRequestTask extends AsyncTask {
    private ResponseListener listener = null;

    public PostRequestTask(ResponseListener listener) {
        super();

        this.listener = listener;
    }

    /**
     * Each call builds a new client whose connection manager registers only an https scheme on
     * port 443, using the default SSL socket factory with the browser-compatible hostname
     * verifier.
     */
    private HttpClient createClient() {
        final X509HostnameVerifier verifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        HttpClient httpClient = new DefaultHttpClient();

        SchemeRegistry registry = new SchemeRegistry();
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        socketFactory.setHostnameVerifier(verifier);
        registry.register(new Scheme("https", socketFactory, 443));
        SingleClientConnManager mgr = new SingleClientConnManager(httpClient.getParams(), registry);
        HttpClient tmpHttpClient = new DefaultHttpClient(mgr, httpClient.getParams());

        // Set verifier
        HttpsURLConnection.setDefaultHostnameVerifier(verifier);

        return tmpHttpClient;
    }

    /**
     * Performs POST request.
     *
     * @param url          target address
     * @param dataText     JSON request body
     * @param responseText receives the response body
     * @return 0 on success, -1 without a response buffer or on a protocol error, -2 on an I/O error
     */
    public int postJson(String url, String dataText, StringBuilder responseText) {
        // Stays 0 unless a failure branch below sets -1 or -2.
        int nResult = 0;

        // A null buffer fails at once with -1, before any client or request is created.
        if (responseText == null)
            nResult = -1;
        else {
            final HttpClient httpClient = createClient();
            final HttpPost postRequest = new HttpPost(url);
            BufferedReader reader = null;

            try {
                // Append json text in the request body
                postRequest.setHeader("Accept", "application/json");
                postRequest.setHeader("Content-type", "application/json");
                postRequest.setEntity(new StringEntity(dataText, "UTF-8"));

                // Execute the request
                HttpResponse response = httpClient.execute(postRequest);
                // Lines are appended without separators, so a body of "a\nb" arrives as "ab".
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                // Get the response
                String line = "";
                while ((line = reader.readLine()) != null)
                    responseText.append(line);
            } catch (ClientProtocolException e) {
                nResult = -1;
            } catch (UnsupportedEncodingException e) {
                nResult = 0;
            } catch (IOException e) {
                nResult = -2;
            } finally {
                // The reader is still null when execute throws, so closing is only attempted once
                // a response was opened.
                if (reader != null) try {
                    reader.close();
                } catch (Exception e) {
                    Log.d("CHttp", e.getMessage());
                }
            }
        }

        return nResult;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Callers must pass the address first and the JSON body second, both as strings.
        String url = (String) params[0];
        String dataText = (String) params[1];
        StringBuilder responseText = new StringBuilder();
        int nResult = postJson(url, dataText, responseText);
        // A failure replaces the partial reply with the code alone, so -2 reaches the listener as
        // "-2". UniBoxWebController.onResponse cannot read a status from it and forwards it to the
        // host wrapped as a message.
        if (nResult < 0) {
            responseText = new StringBuilder();
            responseText.append(nResult);
        }
        return responseText.toString();
    }

    @Override
    protected void onPostExecute(Object obj) {
        // With no listener the result is dropped after the request has already run.
        if (listener == null)
            return;

        String msg = (String) obj;
        Log.i("CHttp.onPostExecute()", msg);
        // AsyncTask runs onPostExecute on the main thread, so the listener may touch views
        // directly.
        listener.onResponse(msg);
    }
}
