/*
 * Mutable pair of an upload target URL and a local file path; both stay null until set.
 */
package com.gallabex.cmnobject.vo;

/**
 * 上传文件的参数：目标地址与本地文件路径
 */
public class UploadFileBean {
    private String mUrl;
    private String mFilePath;

    public UploadFileBean() {
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }
}
