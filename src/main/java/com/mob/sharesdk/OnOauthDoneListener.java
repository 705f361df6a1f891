/*
 * Receives the user JSON on success, or an empty object on failure.
 */
package com.mob.sharesdk;

import org.json.JSONObject;

public interface OnOauthDoneListener {
    void onOauthSuccess(JSONObject object);

    void onOauthFailure(JSONObject object);
}
