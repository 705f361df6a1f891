/*
 * Serializable value object for one entry in a horizontal image list. The id, name and description
 * default to empty strings; the image URL and local path default to null, and an untyped extra
 * object can be attached.
 */
package com.gallabex.cmnobject.vo;

import java.io.Serializable;

/**
 * 横向图片列表的一项；imagePath 默认为 null（HttpDownLoadThread 对 null 路径只回调失败）
 */
public class ImageHListItem implements Serializable {
    private String mId = "";
    private String mName = "";
    private String mDescribe = "";
    private String mImageUrl = null;
    private String mImagePath = null;
    /**
     * Any object may be stored here, but serializing the item then needs it to be Serializable or
     * null, or writing fails with NotSerializableException.
     */
    private Object mObject = null;

    public ImageHListItem() {
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescribe() {
        return mDescribe;
    }

    public void setDescribe(String describe) {
        mDescribe = describe;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }
}
