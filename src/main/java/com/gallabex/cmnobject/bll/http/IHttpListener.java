/*
 * Callbacks for a result with its status code, or an error message.
 */
package com.gallabex.cmnobject.bll.http;

public interface IHttpListener {

    void onSuccess(int statusCode, String strResult);

    void onFailure(String error);
}
