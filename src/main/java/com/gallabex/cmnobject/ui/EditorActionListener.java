package com.gallabex.cmnobject.ui;

/**
 * 有输入变化时触发的监听器
 *
 */
public interface EditorActionListener {

	/**
	 *
	 * @param strResult 输入的String
	 */
    public void onEditorAction(String strResult);
}
