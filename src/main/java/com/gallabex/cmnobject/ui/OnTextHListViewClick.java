/*
 * Callback through which the text list reports the clicked item.
 */
package com.gallabex.cmnobject.ui;

import com.gallabex.cmnobject.vo.TextHListItem;

public interface OnTextHListViewClick
{
	void clicked( TextHListItem textHListItem );
}
