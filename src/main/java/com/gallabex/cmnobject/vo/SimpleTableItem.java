/*
 * Serializable table row with an id, a name and two parallel lists: string values and Views. Each
 * constructor adds exactly one entry to both lists, a real entry in one and null in the other, so
 * index 0 describes the row's single cell either as text or as a View.
 */
package com.gallabex.cmnobject.vo;

import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;

/***
 *  简单的表格对象，在一行中使用两列；结合SimpleTableAdapter使用
 */
public class SimpleTableItem implements Serializable {
    private String mName;
    private String mId;
    private ArrayList<String> mValueArrayList;
    private ArrayList<View> mViewArrayList;

    /**
     * 初始化SimpleTableItem
     *
     * @param id    表格的id
     * @param name  表格的名称
     * @param value 表格值项
     */
    public SimpleTableItem(String id, String name, String value) {
        mValueArrayList = new ArrayList<String>();
        mViewArrayList = new ArrayList<View>();
        setId(id);
        setName(name);
        // For ("1", "Size", "10") this gives values ["10"] and views [null], so both lists keep
        // the same length.
        mValueArrayList.add(value);
        mViewArrayList.add(null);
    }

    /**
     * 初始化SimpleTableItem
     *
     * @param id    表格的id
     * @param name  表格的名称
     * @param view  表格视图
     */
    public SimpleTableItem(String id, String name, View view) {
        mValueArrayList = new ArrayList<String>();
        mViewArrayList = new ArrayList<View>();
        setId(id);
        setName(name);
        mValueArrayList.add(null);
        mViewArrayList.add(view);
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

    public ArrayList<String> getValueArrayList() {
        return mValueArrayList;
    }

    /**
     * Replaces the list without touching the view list; keeping the two lengths matched is then up
     * to the caller.
     */
    public void setValueArrayList(ArrayList<String> valueArrayList) {
        mValueArrayList = valueArrayList;
    }

    public ArrayList<View> getViewArrayList() {
        return mViewArrayList;
    }

    public void setViewArrayList(ArrayList<View> viewArrayList) {
        mViewArrayList = viewArrayList;
    }
}
