/*
 * Runs a third-party login through ShareSDK for QQ, Sina Weibo or WeChat and reports a JSON user
 * record to an OnOauthDoneListener. oauth registers a callback listener on the platform, starts
 * authorization only if no valid authorization exists, and then requests the user profile. The
 * callback maps each platform's own response keys to the common keys id, name and icon.
 */
package com.mob.sharesdk;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录工具；授权完成后通过OnOauthDoneListener返回用户的id、昵称和头像
 */
public class OauthUtil {
    public static void oauth(final String platformName, final OnOauthDoneListener listener) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.SSOSetting(false);
        // Registered before authorize and showUser so that their results reach this listener.
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public final void onError(Platform platform, int action, Throwable throwable) {
                listener.onOauthFailure(new JSONObject());
            }

            @Override
            public final void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
                // A null response produces no callback at all.
                if (res != null) {
                    Log.i("oauth", res.toString());
                    JSONObject obj = new JSONObject();
                    try {
                        // QQ takes the id from the platform's stored auth data rather than from
                        // the response. The WeChat branch writes no platform key, and an unmatched
                        // platform name passes an empty object to onOauthSuccess.
                        if (platformName.equals(QQ.NAME)) {
                            obj.put("id", platform.getDb().getUserId());
                            obj.put("name", res.get("nickname"));
                            obj.put("icon", res.get("figureurl_qq_2"));
                            obj.put("platform", QQ.NAME);
                        } else if (platformName.equals(SinaWeibo.NAME)) {
                            obj.put("id", res.get("idstr"));
                            obj.put("name", res.get("screen_name"));
                            obj.put("icon", res.get("avatar_large"));
                            obj.put("platform", SinaWeibo.NAME);
                        } else if (platformName.equals(Wechat.NAME)) {
                            obj.put("id", res.get("openid"));
                            obj.put("name", res.get("nickname"));
                            obj.put("icon", res.get("headimgurl"));
                        }
                        listener.onOauthSuccess(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public final void onCancel(Platform platform, int action) {
                listener.onOauthFailure(new JSONObject());
            }
        });
        if (!platform.isAuthValid()) {
            platform.authorize();
        }
        platform.showUser(null);//授权并获取用户信息
    }
}
