// Stand-in for ShareSDK's WeChat platform with a local account.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    @Override
    protected String localUserId() {
        return "wechat-local-user";
    }

    @Override
    protected HashMap<String, Object> localUserInfo() {
        // Fixed profile with an empty avatar; the real platform returns the authorized user's.
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("openid", localUserId());
        res.put("nickname", "WeChat User");
        res.put("headimgurl", "");
        return res;
    }
}
