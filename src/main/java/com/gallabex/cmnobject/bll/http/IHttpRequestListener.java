/*
 * Callbacks the request worker uses: decoded response text on success, error text on failure.
 */
package com.gallabex.cmnobject.bll.http;

public interface IHttpRequestListener {

    void onSuccess(String strResult);

    void onFailure(String strError);

}
