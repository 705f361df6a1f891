/*
 * Callbacks a download request receives from the download worker, keyed by the request's full URL.
 */
package com.gallabex.cmnobject.bll.http;

public interface IHttpDownLoadListener {

    void onSuccess(String urlWithParam,String filePath);

    void onFailure(String urlWithParam,String strError);

    //progress下载进度  count已下载量 total文件总量
    void onProgress(String urlWithParam, int progress, int count, int total);

}
