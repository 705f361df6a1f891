/*
 * Adapter base where every row may be swiped unless a subclass overrides the check.
 */
package com.gallabex.cmnobject.ui.swipelistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
