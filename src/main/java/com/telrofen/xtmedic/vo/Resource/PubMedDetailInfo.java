/*
 * Holds one detail record as String properties with plain accessors and no logic. Most fields
 * start as "", but isiby and googleby start as "0", so an unset record reports "0" from those two
 * getters and "" from the rest. Setters store what they are given, including null.
 */
package com.telrofen.xtmedic.vo.Resource;

import java.io.Serializable;

public class PubMedDetailInfo implements Serializable{
	
	/**
	 * Empty no-argument constructor; since no other constructor is declared, it behaves like the
	 * implicit one. The field initializers below still run before its body even though they appear
	 * after it in the source.
	 */
	public PubMedDetailInfo(){
		
	}
	
	private String author = "";
	private String title = "";
	private String source = "";
	private String qi = "";
	private String pages = "";
	private String kanname = "";
	private String fl1 = "";
	private String lan = "";
	private String years = "";
	private String abs_en = "";
	private String juan = "";
	private String doi="";
	private String url = "";
	
	private String tc_num = "";
	/**
	 * These two default to "0" rather than "", so parsing them as numbers on an unset record
	 * yields 0, unless a setter has since stored "" or null.
	 */
	private String isiby = "0";
	private String googleby = "0";
	private String lydoi = "";
	
	/**
	 * Stored independently of doi; nothing here derives one from the other, so the caller must set
	 * each one it needs.
	 */
	private String doiUrl = "";

	public String getLydoi() {
		return lydoi;
	}
	public void setLydoi(String lydoi) {
		this.lydoi = lydoi;
	}
	public String getDoiUrl() {
		return doiUrl;
	}
	public void setDoiUrl(String doiUrl) {
		this.doiUrl = doiUrl;
	}
	public String getTc_num() {
		return tc_num;
	}
	public void setTc_num(String tc_num) {
		this.tc_num = tc_num;
	}
	public String getIsiby() {
		return isiby;
	}
	public void setIsiby(String isiby) {
		this.isiby = isiby;
	}
	public String getGoogleby() {
		return googleby;
	}
	public void setGoogleby(String googleby) {
		this.googleby = googleby;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getQi() {
		return qi;
	}
	public void setQi(String qi) {
		this.qi = qi;
	}
	public String getPages() {
		return pages;
	}
	public void setPages(String pages) {
		this.pages = pages;
	}
	public String getKanname() {
		return kanname;
	}
	public void setKanname(String kanname) {
		this.kanname = kanname;
	}
	public String getFl1() {
		return fl1;
	}
	public void setFl1(String fl1) {
		this.fl1 = fl1;
	}
	public String getLan() {
		return lan;
	}
	public void setLan(String lan) {
		this.lan = lan;
	}
	public String getYears() {
		return years;
	}
	public void setYears(String years) {
		this.years = years;
	}
	public String getAbs_en() {
		return abs_en;
	}
	public void setAbs_en(String abs_en) {
		this.abs_en = abs_en;
	}
	public String getJuan() {
		return juan;
	}
	public void setJuan(String juan) {
		this.juan = juan;
	}
	public String getDoi() {
		return doi;
	}
	public void setDoi(String doi) {
		this.doi = doi;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	
}
