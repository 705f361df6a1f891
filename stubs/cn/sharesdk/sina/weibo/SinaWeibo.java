// Stand-in for ShareSDK's Sina Weibo platform with a local account.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    @Override
    protected String localUserId() {
        return "sina-local-user";
    }

    @Override
    protected HashMap<String, Object> localUserInfo() {
        // Fixed profile with an empty avatar; the real platform returns the authorized user's
        // profile.
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("idstr", localUserId());
        res.put("screen_name", "Weibo User");
        res.put("avatar_large", "");
        return res;
    }
}
