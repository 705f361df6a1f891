/*
 * Holds one resource entry's String values plus two search-related values, with plain accessors
 * and no logic. Every field defaults to "", and the get/set pairs copy references in and out
 * without checks, so null is stored if passed. The search pair uses m-prefixed fields behind
 * unprefixed accessors, while the rest use the field name directly.
 */
package com.telrofen.xtmedic.vo.Resource;

import java.io.Serializable;

public class GuideResourceInfo implements Serializable{
	
	private String id ="";
	private String title = "";
	private String issn= "";
    private String value = "";
	/**
	 * Stored as a String with "" as the default, so callers converting it to a number must handle
	 * the empty case first, since Integer.parseInt("") throws NumberFormatException.
	 */
	private String count = "";
	private String title_29 = "";
	private String title_20 = "";
	private String e_issn = "";
	private String yz  = "";
	private String url  = "";
	private String fl1  = "";
	private String fl4  = "";
	private String zq  = "";
	private String publisher  = "";
	private String yz_5  = "";
	private String country  = "";
	private String qk_from_type  = "";
	private String pdf_name  = "";
	private String hx_type  = "";
	
	/**
	 * These two carry an m prefix, but their accessors are getSearchContent/setSearchContent and
	 * getSearchType/setSearchType, so anything binding by property name must use searchContent and
	 * searchType.
	 */
	private String mSearchContent = "";
	private String mSearchType = "";
	
	public String getSearchContent() {
		return mSearchContent;
	}
	public void setSearchContent(String mSearchContent) {
		this.mSearchContent = mSearchContent;
	}
	public String getSearchType() {
		return mSearchType;
	}
	public void setSearchType(String mSearchType) {
		this.mSearchType = mSearchType;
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
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIssn() {
		return issn;
	}
	public void setIssn(String issn) {
		this.issn = issn;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getTitle_29() {
		return title_29;
	}
	public void setTitle_29(String title_29) {
		this.title_29 = title_29;
	}
	public String getTitle_20() {
		return title_20;
	}
	public void setTitle_20(String title_20) {
		this.title_20 = title_20;
	}
	public String getE_issn() {
		return e_issn;
	}
	public void setE_issn(String e_issn) {
		this.e_issn = e_issn;
	}
	public String getYz() {
		return yz;
	}
	public void setYz(String yz) {
		this.yz = yz;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getFl1() {
		return fl1;
	}
	public void setFl1(String fl1) {
		this.fl1 = fl1;
	}
	public String getFl4() {
		return fl4;
	}
	public void setFl4(String fl4) {
		this.fl4 = fl4;
	}
	public String getZq() {
		return zq;
	}
	public void setZq(String zq) {
		this.zq = zq;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getYz_5() {
		return yz_5;
	}
	public void setYz_5(String yz_5) {
		this.yz_5 = yz_5;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getQk_from_type() {
		return qk_from_type;
	}
	public void setQk_from_type(String qk_from_type) {
		this.qk_from_type = qk_from_type;
	}
	public String getPdf_name() {
		return pdf_name;
	}
	public void setPdf_name(String pdf_name) {
		this.pdf_name = pdf_name;
	}
	public String getHx_type() {
		return hx_type;
	}
	/**
	 * No setter here touches any other field, so callers may set the properties in any order and
	 * in any combination.
	 */
	public void setHx_type(String hx_type) {
		this.hx_type = hx_type;
	}
	
	
}
