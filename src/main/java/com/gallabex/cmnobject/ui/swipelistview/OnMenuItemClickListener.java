package com.gallabex.cmnobject.ui.swipelistview;

public interface OnMenuItemClickListener {

    /** @return true to keep the menu open */
    boolean onMenuItemClick(int position, SwipeMenu menu, int index);
}
