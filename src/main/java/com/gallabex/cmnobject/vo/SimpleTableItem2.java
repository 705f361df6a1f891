/*
 * Immutable row holding a name plus either a text value or a view. The constructor used decides
 * which of the two is set, and the other stays null.
 */
package com.gallabex.cmnobject.vo;

import android.view.View;

import java.io.Serializable;

/***
 *  一行两列（名称 + 值或视图）的表格对象；结合SimpleTableAdapter2使用
 */
public class SimpleTableItem2 implements Serializable {
    private String mId;
    private String mName;
    private String mValue;
    /**
     * Transient because views cannot be serialized, so getView returns null after deserialization.
     */
    private transient View mView;

    public SimpleTableItem2(String id, String name, String value) {
        mId = id;
        mName = name;
        mValue = value;
    }

    public SimpleTableItem2(String id, String name, View view) {
        mId = id;
        mName = name;
        mView = view;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public View getView() {
        return mView;
    }
}
