/*
 * Singleton HTTP layer over a blocking client. Every request starts a new thread, runs one GET or
 * POST, captures the outcome in local holders, then posts exactly one callback to the main looper.
 * The public methods differ only in how they adapt the outcome: a raw body, a JSON envelope split
 * into code and data, or an upload result. The stored application Context serves only to load the
 * network-error text, and the 20 s connect timeout applies to every request.
 */
package com.gallabex.cmnobject.bll.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gallabex.cmnobject.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.HashMap;

/** Shared HTTP client: requests run on a worker thread, callbacks arrive on the main thread. */
public class HttpManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static HttpManager sInstance = null;
    private Context mContext = null;
    /**
     * A blocking client; it is used only from the worker threads started in request.
     */
    private final SyncHttpClient mClient = new SyncHttpClient();
    /**
     * Bound to the main looper, so callbacks run there whichever thread made the request.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Internal success-or-error outcome that each public method adapts to its own listener type.
     */
    private interface Callback {
        void onBody(String body);

        void onError(String error);
    }

    private HttpManager() {
        // Connect timeout in milliseconds, that is 20 seconds.
        mClient.setConnectTimeout(20000);
    }

    public static synchronized HttpManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpManager();
        }
        if (context != null) {
            // Only the application context is kept, so the singleton does not hold on to an
            // activity; a null argument keeps the previous one.
            sInstance.mContext = context.getApplicationContext();
        }
        return sInstance;
    }

    /** GET; the listener receives the raw body. */
    public void getHttp(String url, final IHttpRequestListener listener, HashMap<String, String> params) {
        request(false, url, params, new Callback() {
            @Override
            public void onBody(String body) {
                listener.onSuccess(body);
            }

            @Override
            public void onError(String error) {
                listener.onFailure(error);
            }
        });
    }

    /** GET of a .do service; the {"code":..,"data":..} envelope is unwrapped. */
    public void get(String url, IHttpListener listener, HashMap<String, String> params) {
        request(false, url, params, unwrap(listener));
    }

    /** Form-encoded POST of a .do service; the envelope is unwrapped. */
    public void post(String url, IHttpListener listener, HashMap<String, String> params) {
        request(true, url, params, unwrap(listener));
    }

    private Callback unwrap(final IHttpListener listener) {
        return new Callback() {
            @Override
            public void onBody(String body) {
                // The body {"code":0,"data":{"a":1}} yields code 0 and data "{"a":1}"; a missing
                // code gives -1, and missing or JSON-null data gives "".
                int code;
                String data;
                try {
                    JSONObject object = new JSONObject(body);
                    code = object.optInt("code", -1);
                    Object value = object.opt("data");
                    data = (value == null || value == JSONObject.NULL) ? "" : value.toString();
                } catch (Exception e) {
                    // A body that is not a JSON object is passed to onFailure as it is, so the
                    // listener sees the raw text.
                    listener.onFailure(body);
                    return;
                }
                listener.onSuccess(code, data);
            }

            @Override
            public void onError(String error) {
                listener.onFailure(error);
            }
        };
    }

    private String netError() {
        // Falls back to a literal English text while no Context has been stored.
        return mContext != null ? mContext.getString(R.string.net_error) : "network error";
    }

    /** Multipart POST of the given fields and files; the listener receives the raw body. */
    public void upload(String url, RequestParams params, final IhttpUpLoadListener listener) {
        request(true, url, params, new Callback() {
            @Override
            public void onBody(String body) {
                listener.onSuccess(body);
            }

            @Override
            public void onError(String error) {
                // The upload listener's failure takes no argument, so the error text is dropped.
                listener.onFailure();
            }
        });
    }

    private void request(boolean post, String url, HashMap<String, String> params, Callback callback) {
        // A null map becomes empty params, so the request still goes out with no query or form
        // fields.
        request(post, url, params == null ? new RequestParams() : new RequestParams(params), callback);
    }

    private void request(final boolean post, final String url, final RequestParams requestParams, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Single-element arrays let the anonymous handler, which can only capture
                // effectively final locals, write its results back.
                final String[] body = new String[1];
                final boolean[] ok = new boolean[1];
                // The client is synchronous, so these callbacks have run by the time the get or
                // post call below returns.
                AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        ok[0] = true;
                        body[0] = decode(responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A failed status that has a body, such as an error page, delivers that
                        // body as the error text; with no body the network-error string is used.
                        body[0] = responseBody != null ? decode(responseBody) : netError();
                    }
                };
                try {
                    if (post) {
                        mClient.post(url, requestParams, handler);
                    } else {
                        mClient.get(url, requestParams, handler);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception from the client call replaces any partial result with the
                    // network-error text.
                    ok[0] = false;
                    body[0] = netError();
                }
                // A null body, meaning no callback fired, becomes the network-error text; success
                // is only what onSuccess recorded.
                final String result = body[0] == null ? netError() : body[0];
                final boolean success = ok[0];
                // Copied into finals so the main-thread runnable reads a consistent pair.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onBody(result);
                        } else {
                            callback.onError(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static String decode(byte[] bytes) {
        try {
            // Null gives ""; the bytes are always read as UTF-8, whatever charset the response
            // declares.
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
