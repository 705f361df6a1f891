/*
 * Holds one popup option: an id, a title and whether it is the chosen item; the constructors fill
 * the fields through the setters.
 */
package com.gallabex.cmnobject.vo;

import java.io.Serializable;

/***
 * 处理当前页面弹出框的类
 * */
public class CmnPopupBean implements Serializable{
	/**
	 * Starts as "", so the no-argument and two-argument constructors leave id non-null, while
	 * title has no default and stays null until setSortName is called.
	 */
	private String id ="";
	private String title;
	private boolean isChoose = false;

	public CmnPopupBean() {

	}

	/***
	 * 只设置名称和选择状态
	 * @param title 名称
	 * @param isChoose 是否为选择项
	 */
	public CmnPopupBean(String title, boolean isChoose) {
		setSortName(title);
		setIsChoose(isChoose);
	}

	/***
	 * 设置全部数据
	 * @param sortId 排序数据
	 * @param title 名称
	 * @param isChoose 是否为选择项
	 */
	public CmnPopupBean(String sortId, String title, boolean isChoose) {
		setId(sortId);
		setSortName(title);
		setIsChoose(isChoose);
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setSortName(String title) {
		this.title = title;
	}

	public boolean isChoose() {
		return isChoose;
	}

	public void setIsChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}
}
