/*
 * Callback that fills a fresh SwipeMenu with items; it is called once for each newly created list
 * row.
 */
package com.gallabex.cmnobject.ui.swipelistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
