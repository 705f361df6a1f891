/*
 * Callback reporting a change from one int value to another.
 */
package com.gallabex.cmnobject.ui;

public interface OnChanageListener {

	void onChange(int from, int to);
}
