// Stand-in for ShareSDK's QQ platform with a local account.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    @Override
    protected String localUserId() {
        return "qq-local-user";
    }

    @Override
    protected HashMap<String, Object> localUserInfo() {
        // Fixed nickname and empty avatar, unlike the real user profile.
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("nickname", "QQ User");
        res.put("figureurl_qq_2", "");
        return res;
    }
}
