/*
 * Serializable list row that supplies a display name and a checkbox state through ISimpleListItem.
 * It also keeps an id, a collected flag and an optional payload object. Each constructor sets
 * fields through the setters, and any flag it omits stays false.
 */
package com.gallabex.cmnobject.vo;

import com.gallabex.cmnobject.bll.adapter.ISimpleListItem;

import java.io.Serializable;

/***
 * SimpleListAdapter的Item对象
 */
public class SimpleListItem implements ISimpleListItem,Serializable {
    private String mId;
    private String mName;
    private boolean bChecked=false; //checkBox的状态
    private boolean bCollected=false;   //收藏的状态
    private Object mObject;

    /**
     * Leaves id and display name null; callers set them afterwards.
     */
    public SimpleListItem() {

    }

    /**
     * Uses the id as the display name too, so an item built with "7" shows "7".
     */
    public SimpleListItem(String id) {
        setId(id);
        setDisplayName(id);
    }

    public SimpleListItem(String id, String name) {
        setId(id);
        setDisplayName(name);
    }

    public SimpleListItem(String id, String name,boolean checkState) {
        setId(id);
        setDisplayName(name);
        setCheckState(checkState);
    }

    public SimpleListItem(String id, String name, boolean checkState, boolean collectState) {
        setId(id);
        setDisplayName(name);
        setCheckState(checkState);
        setCollectState(collectState);
    }

    /**
     * Returns the name set by setDisplayName or a constructor, which is what the interface exposes
     * for display.
     */
    @Override
    public String getDisplayName() {
        return mName;
    }

    public void setDisplayName(String name) {
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setCheckState(boolean bCheck) {
        bChecked = bCheck;
    }

    @Override
    public boolean getCheckState() {
        return bChecked;
    }

    public void setCollectState(boolean bCollect) {
        bCollected = bCollect;
    }

    public boolean getCollectState() {
        return bCollected;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }
}
