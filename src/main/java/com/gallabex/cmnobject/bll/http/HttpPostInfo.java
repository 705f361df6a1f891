/*
 * Holds a request URL, an ordered list of name-value parameters and the listener that receives the
 * text result or error. getUrlWithParam turns the list into a query string and logs the full URL.
 */
package com.gallabex.cmnobject.bll.http;

import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpPostInfo {

    private String mUrl;
    private List<NameValuePair> mParam;
    private IHttpPostListener mListener = null;

    public HttpPostInfo(String url, List<NameValuePair> param,IHttpPostListener httpListener) {
        setUrl(url);
        setParam(param);
        setListener(httpListener);
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public List<NameValuePair> getParam() {
        return mParam;
    }

    public void setParam(List<NameValuePair> map) {
        mParam = map;
    }

    public IHttpPostListener getListener() {
        return mListener;
    }


    public void setListener(IHttpPostListener httpListener) {
        mListener = httpListener;
    }

    public String getUrlWithParam() {
        String url = getUrl();
        List<NameValuePair> map = getParam();

        String urlParam ="";
        // Pairs go in list order, e.g. base u with [(id,7),(t,x)] builds &id=7&t=x, and
        // replaceFirst then yields u?id=7&t=x. An empty list leaves u unchanged.
        for(int i = 0; i< map.size(); i++){
            String key = map.get(i).getName();
            String val = map.get(i).getValue();
            String s = "&" + key + "=" + val;
            urlParam += s;
        }

        if(!urlParam.equals("")){
            urlParam = urlParam.replaceFirst("&","?");
            url += urlParam;
        }

        Log.i("requestParams", url);
        return url;
    }

}
