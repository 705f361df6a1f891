/*
 * Callback that the search view calls with the full text after each edit.
 */
package com.gallabex.cmnobject.ui;

public interface SearchData {

	public void searchData(String value);
}
