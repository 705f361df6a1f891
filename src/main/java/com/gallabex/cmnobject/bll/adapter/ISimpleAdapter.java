/*
 * Defines the operations a simple list adapter exposes for swapping its context and handler,
 * styling text and managing its items. The string constants name the row layouts that
 * SimpleListAdapter selects by its type field.
 */
package com.gallabex.cmnobject.bll.adapter;

import android.content.Context;
import android.os.Handler;

import com.gallabex.cmnobject.vo.SimpleListItem;

import java.util.ArrayList;

public interface ISimpleAdapter {

    public static final String Normal = "Normal";
    public static final String ChechBox_Left = "ChechBox_Left";
    public static final String ChechBox_Right = "ChechBox_Right";
    public static final String More = "More";
    public static final String Collect = "Collect";

    void updateContext(Context context);

    void updateHandler(Handler handler);

    void updateTextStyle(int textSize, int textColor);

    void addItem(SimpleListItem object);

    void addItemArrayList(ArrayList<SimpleListItem> arrayList);

    void removeAll();
}
