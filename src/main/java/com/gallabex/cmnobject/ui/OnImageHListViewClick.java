/*
 * Callback the image list uses to hand over the clicked item.
 */
package com.gallabex.cmnobject.ui;

import com.gallabex.cmnobject.vo.ImageHListItem;

public interface OnImageHListViewClick
{
	void clicked( ImageHListItem imageTextHttpListItem );
}
