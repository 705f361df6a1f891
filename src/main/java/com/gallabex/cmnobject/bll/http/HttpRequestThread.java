/*
 * Runs one background worker that takes GET requests from a shared queue in arrival order and
 * sends each through a SyncHttpClient. Its get call blocks this thread until the response handler
 * has run, so requests go out one at a time. The handler passes a 200 body decoded as UTF-8 to the
 * listener's onSuccess. Other outcomes go to onFailure with either the server's body or the app's
 * net_error string. startThread and stopThread toggle dequeuing; the loop never exits and polls
 * every 50 ms.
 */
package com.gallabex.cmnobject.bll.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.gallabex.cmnobject.R;
import com.gallabex.cmnobject.bll.func.ContextOpt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpParams;

public class HttpRequestThread extends Thread {

    private static HttpRequestThread sInstance = null;
    private List<HttpRequestInfo> mHttpRequestArrayList = Collections.synchronizedList(new ArrayList<HttpRequestInfo>());// filled on the main thread, emptied here
    private boolean bRunning = false;
    private SyncHttpClient mSyncHttpClient = null;
    private HttpClient mHttpClient;
    private HttpParams mHttpParams;

    /**
     * The client is built before start(), so the loop never sees it null.
     */
    private HttpRequestThread() {
        initHttpClient();
        startThread();
        start();

    }

    /**
     * Synchronized lazy creation, so one worker and one client serve every caller.
     */
    public synchronized static HttpRequestThread getInstance() {

        if (sInstance == null) {

            sInstance = new HttpRequestThread();

        }

        return sInstance;

    }

    private void initHttpClient() {

        mSyncHttpClient = new SyncHttpClient();
        // 20000 ms limit for establishing connections.
        mSyncHttpClient.setConnectTimeout(20000);
    }

    @Override
    public void run() {

        while (true) {

            if (bRunning && mHttpRequestArrayList.size() > 0) {

                // Takes the oldest request first. It is final so the anonymous handler can reach
                // its listener.
                final HttpRequestInfo  httpRequestInfo= mHttpRequestArrayList.remove(0);

                try {

                    String url = httpRequestInfo.getUrlWithParam();
                    Log.d("HttpRequest",url);
                    mSyncHttpClient.get(url, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // The library routes 2xx statuses here, so any 2xx other than 200 is
                            // turned into a failure with the net_error text.
                            if(statusCode == 200) {
                                try {
                                    String value = new String(responseBody, "UTF-8");
                                    Log.d("HttpRequest", value);
                                    httpRequestInfo.getListener().onSuccess(value);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            } else {
                                httpRequestInfo.getListener().onFailure(ContextOpt.getInstance().getAppContext().getString(R.string.net_error));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            String value = ContextOpt.getInstance().getAppContext().getString(R.string.net_error);
                            // A body sent with the error replaces the generic text. It is decoded
                            // with the platform default charset, unlike the UTF-8 used on success.
                            if(responseBody!=null) {
                                value = new String(responseBody);
                            }
                            httpRequestInfo.getListener().onFailure(value);
                        }
                    });

                } catch (Exception e) {

                    // Exceptions thrown out of the try itself, such as from getUrlWithParam or the
                    // get call, end here as a generic net_error failure.
                    String strResult = ContextOpt.getInstance().getAppContext().getString(R.string.net_error);
                    e.printStackTrace();
                    httpRequestInfo.getListener().onFailure(strResult);

                }
            }

            try {
                sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Joins UTF-8 response lines with no separator, dropping line breaks.
     */
    private StringBuilder getStringBuilder(HttpResponse response) throws IOException {

        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

        for (String s = bufferedReader.readLine(); s != null; s = bufferedReader.readLine()) {
            builder.append(s);
        }
        return builder;
    }

    public void startThread() {

        bRunning = true;
    }

    /**
     * Pauses dequeuing only; waiting requests stay in the list.
     */
    public void stopThread() {

        bRunning = false;
    }

    public void appendQueue(HttpRequestInfo obj) {

        mHttpRequestArrayList.add(obj);

    }

}
