/*
 * Pairs a name string with a selected flag; objects can be built empty, with a name, or with both,
 * and the non-empty constructors assign through setName and setSelected.
 */
package com.telrofen.xtmedic.vo.Resource;

import java.io.Serializable;

public class ResourceGridInfo implements Serializable {
	public ResourceGridInfo(){
		
	}
	
	public ResourceGridInfo(String strName){
		setName(strName);
	}
	
	public ResourceGridInfo(String strName,boolean bSelected){
		setName(strName);
		setSelected(bSelected);
	}
	
	private String name = "";
	private boolean bSelected = false;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isSelected() {
		return bSelected;
	}
	public void setSelected(boolean bSelected) {
		this.bSelected = bSelected;
	}

}
