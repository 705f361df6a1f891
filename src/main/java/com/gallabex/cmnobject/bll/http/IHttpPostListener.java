/*
 * Callbacks taking the response text on success or the error text on failure.
 */
package com.gallabex.cmnobject.bll.http;

public interface IHttpPostListener {

    void onSuccess(String strResult);

    void onFailure(String strError);

}
