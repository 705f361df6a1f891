/*
 * Holds a GET request for the request worker: base URL, parameter map and the listener for the
 * text response. getUrlWithParam appends the map as a query string and logs the result under the
 * http tag. Its output is the exact URL the worker fetches.
 */
package com.gallabex.cmnobject.bll.http;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpRequestInfo {

    private String mUrl;
    private HashMap mParam;
    private IHttpRequestListener mListener = null;

    public HttpRequestInfo(String url, HashMap map,IHttpRequestListener httpListener) {
        setUrl(url);
        setParam(map);
        setListener(httpListener);
    }

    private String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public HashMap getParam() {
        return mParam;
    }

    public void setParam(HashMap map) {
        mParam = map;
    }

    public IHttpRequestListener getListener() {
        return mListener;
    }


    public void setListener(IHttpRequestListener httpListener) {
        mListener = httpListener;
    }

    public String getUrlWithParam() {
        String url = getUrl();
        HashMap map = getParam();
        // Entries follow HashMap iteration order, which is not fixed. {k=v} on base u gives u?k=v,
        // and an empty map returns u.
        Iterator iter = map.entrySet().iterator();
        String urlParam ="";
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            String s = "&" + key + "=" + val;
            urlParam += s;
        }

        if(!urlParam.equals("")){
            urlParam = urlParam.replaceFirst("&","?");
            url += urlParam;
        }

        Log.i("http","getUrlWithParam: "+url);
        return url;
    }

}
