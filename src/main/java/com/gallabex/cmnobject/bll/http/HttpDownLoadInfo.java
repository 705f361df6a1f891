/*
 * Holds one queued download request: the base URL, a parameter map, the local file path, the
 * listener that hears the outcome, and two flags. The download worker uses the getUrlWithParam
 * result to open the connection. It also passes that result to the listener as the request's key,
 * and its status checks compare against it. Changing the map after queueing therefore changes that
 * key.
 */
package com.gallabex.cmnobject.bll.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpDownLoadInfo {

    private String mUrl;
    private String mFilePath;
    private HashMap mParam;
    private boolean bReDownLoad = false;//是否重新下载文件，不管文件是否存在
    /**
     * When set, the download loop reports progress after each chunk it writes. The constructors
     * leave it false, so only setProgressed(true) enables onProgress calls.
     */
    private boolean bProgressed = false;
    private IHttpDownLoadListener mListener = null;

    /**
     * Starts with an empty parameter map and reDownLoad false, so an existing file at filePath is
     * reported as done without fetching.
     */
    public HttpDownLoadInfo(String url, String filePath,IHttpDownLoadListener httpListener) {
        setUrl(url);
        setFilePath(filePath);
        setParam(new HashMap());
        setListener(httpListener);
    }

    public HttpDownLoadInfo(String url, String filePath,boolean reDownLoad,IHttpDownLoadListener httpListener) {
        setUrl(url);
        setFilePath(filePath);
        setParam(new HashMap());
        setReDownLoad(reDownLoad);
        setListener(httpListener);
    }

    /**
     * Uses the given map as it is; reDownLoad stays false.
     */
    public HttpDownLoadInfo(String url, HashMap map, String filePath,IHttpDownLoadListener httpListener) {
        setUrl(url);
        setFilePath(filePath);
        setParam(map);
        setListener(httpListener);
    }

    private String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public IHttpDownLoadListener getListener() {
        return mListener;
    }


    public void setListener(IHttpDownLoadListener httpListener) {
        mListener = httpListener;
    }

    public HashMap getParam() {
        return mParam;
    }

    public void setParam(HashMap map) {
        mParam = map;
    }

    public boolean isReDownLoad() {
        return bReDownLoad;
    }

    public void setReDownLoad(boolean reDownLoad) {
        this.bReDownLoad = reDownLoad;
    }

    public boolean isProgressed() {
        return bProgressed;
    }

    public void setProgressed(boolean progressed) {
        this.bProgressed = progressed;
    }

    public String getUrlWithParam() {
        String url = getUrl();
        HashMap map = getParam();
        // Entries are joined in HashMap iteration order, which is not fixed, and each key and
        // value is inserted as its string form.
        Iterator iter = map.entrySet().iterator();
        String urlParam ="";
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            String s = "&" + key + "=" + val;
            urlParam += s;
        }

        // Turns only the leading & into ?, e.g. base u with {a=1, b=2} builds &a=1&b=2 and then
        // u?a=1&b=2. An empty map returns the URL unchanged.
        if(!urlParam.equals("")){
            urlParam = urlParam.replaceFirst("&","?");
            url += urlParam;
        }

        return url;
    }

}
