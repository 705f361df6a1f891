/*
 * Callbacks giving a result string on success and no detail on failure.
 */
package com.gallabex.cmnobject.bll.http;

public interface IhttpUpLoadListener {

    void onFailure();

    void onSuccess(String result);
}
