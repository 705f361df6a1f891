/*
 * Parcelable row item with an id, a name, a description, an image URL, an image path, an image
 * resource id and an attached object. Android rebuilds it from a Parcel through CREATOR, which
 * calls the protected Parcel constructor. That constructor reads the fields in exactly the order
 * writeToParcel writes them.
 */
package com.gallabex.cmnobject.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 简单的一行多列的对象
 */
public class TextHListItem implements Parcelable {
    /**
     * All strings default to "" and the resource id to -1, so an item built with the no-argument
     * constructor has no null fields.
     */
    private String mDescribe = "";
    private String mName = "";
    private String mId = "";
    private String mImageUrl = "";
    private String mImagePath = "";
    private int mImageResId = -1;
    /**
     * Never written to a Parcel, so an item rebuilt from a Parcel keeps this default instead of
     * the sender's object.
     */
    private Object mObject = "";

    public TextHListItem() {
    }

    /**
     * @param id        项id条目Id
     * @param name      文本项的名称
     * @param describe  文本项的描述
     * @param imageUrl  文本的图片的URL
     * @param imagePath 文本的图片的路径
     * @param object    附带的对象
     */
    public TextHListItem(String id, String name, String describe, String imageUrl, String imagePath, Object object) {
        setId(id);
        setName(name);
        setDescribe(describe);
        setImageUrl(imageUrl);
        setImagePath(imagePath);
        setObject(object);
    }

    public int getImageResId() {
        return mImageResId;
    }

    public void setImageResId(int resId) {
        mImageResId = resId;
    }

    public String getDescribe() {
        return mDescribe;
    }

    public void setDescribe(String describe) {
        mDescribe = describe;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }


    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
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

    /*****************************************************************************
     * 下面是实现Parcelable接口的方法
     ****************************************************************************/

    protected TextHListItem(Parcel in) {
        // Reads must match writeToParcel: five strings, then one int. Reading in another order
        // would put, for example, the name into mDescribe. A null string written by the sender
        // comes back as null.
        mDescribe = in.readString();
        mName = in.readString();
        mId = in.readString();
        mImageUrl = in.readString();
        mImagePath = in.readString();
        mImageResId=in.readInt();
    }

    public static final Creator<TextHListItem> CREATOR = new Creator<TextHListItem>() {
        @Override
        public TextHListItem createFromParcel(Parcel in) {
            return new TextHListItem(in);
        }

        @Override
        public TextHListItem[] newArray(int size) {
            return new TextHListItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0, meaning the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDescribe);
        dest.writeString(mName);
        dest.writeString(mId);
        dest.writeString(mImageUrl);
        dest.writeString(mImagePath);
        // The int goes last, matching the final readInt in the Parcel constructor.
        dest.writeInt(mImageResId);
    }
}
