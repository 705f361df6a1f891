// Stand-in for ShareSDK's Platform: authorizes a local account and reports the share it was given as done.
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener mListener;
    private final PlatformDb mDb = new PlatformDb();

    protected abstract String localUserId();

    protected abstract HashMap<String, Object> localUserInfo();

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public boolean isAuthValid() {
        return mDb.userId != null;
    }

    /**
     * Completes at once with the subclass's local user id, unlike ShareSDK, which runs the
     * platform's login and may fail or be cancelled.
     */
    public void authorize() {
        mDb.userId = localUserId();
        if (mListener != null) {
            mListener.onComplete(this, ACTION_AUTHORIZING, null);
        }
    }

    public void showUser(String account) {
        mDb.userId = localUserId();
        if (mListener != null) {
            mListener.onComplete(this, ACTION_USER_INFOR, localUserInfo());
        }
    }

    public PlatformDb getDb() {
        return mDb;
    }

    /**
     * Ignores params and reports success, unlike ShareSDK, which actually shares.
     */
    public void share(ShareParams params) {
        if (mListener != null) {
            mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class PlatformDb {
        private String userId;

        public String getUserId() {
            return userId;
        }
    }

    public static class ShareParams {
        private String title, text, titleUrl, url, imageUrl, imagePath;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
