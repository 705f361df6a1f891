/*
 * Exposes the label text and checked state that a list row displays.
 */
package com.gallabex.cmnobject.bll.adapter;

public interface ISimpleListItem {

    public String getDisplayName();

    public boolean getCheckState();

}
