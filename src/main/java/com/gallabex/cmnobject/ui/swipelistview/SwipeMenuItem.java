/*
 * Plain settings holder for one swipe-menu button: background resource, pixel width, title text,
 * title colour and title size, read back when the list builds its buttons.
 */
package com.gallabex.cmnobject.ui.swipelistview;

import android.content.Context;

public class SwipeMenuItem {

    /**
     * Needed only to resolve a title resource id into text.
     */
    private Context mContext;
    /**
     * 0 means no background is set on the button.
     */
    private int mBackgroundResId = 0;
    /**
     * Defaults to 0, so an item without setWidth takes no space and adds nothing to the menu
     * width.
     */
    private int mWidth = 0;
    private String mTitle = "";
    /**
     * Opaque white in ARGB.
     */
    private int mTitleColor = 0xffffffff;
    private int mTitleSize = 16;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    /** background as a resource id (a colour or drawable) */
    public void setBackground(int resId) {
        mBackgroundResId = resId;
    }

    public int getBackground() {
        return mBackgroundResId;
    }

    /** width in px */
    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setTitle(int resId) {
        mTitle = mContext.getString(resId);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitleColor(int color) {
        mTitleColor = color;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    /** size in sp */
    public void setTitleSize(int size) {
        mTitleSize = size;
    }

    public int getTitleSize() {
        return mTitleSize;
    }
}
