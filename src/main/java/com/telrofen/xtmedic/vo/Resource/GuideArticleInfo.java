/*
 * Carries one article record as a flat set of String properties, read and written only through the
 * get and set pairs below. Every field starts as an empty string, so a freshly built object
 * returns "" from each getter rather than null until that property's setter is called. No method
 * checks or transforms its input: each setter stores exactly the reference it is given, null
 * included, and each getter hands it back unchanged. Because the class implements Serializable,
 * Java object serialization writes all of these non-transient fields.
 */
package com.telrofen.xtmedic.vo.Resource;

import java.io.Serializable;

/**
 * Declares no constructor, so only the implicit no-argument one exists; callers create an empty
 * record and fill it through setters.
 */
public class GuideArticleInfo implements Serializable{

	/**
	 * Like every field below, initialized to "" at construction, so code reading a getter can test
	 * for emptiness rather than null unless a setter has been given null.
	 */
	private String title ="";
	private String author ="";
	private String id="";
	private String author_s = "";
	private String pages = "";
	private String address = "";
	private String pubdate = "";
	/**
	 * Capitalized because the lowercase word abstract is a Java reserved word and cannot be an
	 * identifier; the accessors are still getAbstract and setAbstract.
	 */
	private String Abstract ="";
	private String volume ="";
	private String kanm = "";
	/**
	 * With this all-capital name the accessors are getDOI and setDOI, which
	 * java.beans.Introspector reports as a property named DOI, since names whose first two letters
	 * are capitals keep their case.
	 */
	private String DOI = "";
	private String lan = "";
	private String doctype = "";
	private String auaddress ="";
	private String wosnum = "";
	/**
	 * The field name is capitalized, but getReAreas/setReAreas give the bean property name
	 * reAreas, so property-based tools see reAreas while field-based access sees ReAreas.
	 */
	private String ReAreas = "";
	private String webcate = "";
	private String author_keywords ="";
	private String publisher ="";
	private String issn ="";
	/**
	 * Kept as a String like every field here; code that needs a number from it must parse it and
	 * treat the default "" as no value.
	 */
	private String tcite = "";
	private String keywords_plus ="";
	private String jj_message ="";
	private String jjzz_message = "";
	private String issue = "";
	private String xk1 ="";
	private String xk2 = "";
	private String school_name_cn ="";
	private String xk_message ="";
	private String school_author = "";
	private String school_dep ="";
	private String school_to_school = "";
	private String country ="";
	private String author_rp = "";
	private String author_first ="";
	private String type = "";

	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAuthor_s() {
		return author_s;
	}
	public void setAuthor_s(String author_s) {
		this.author_s = author_s;
	}
	public String getPages() {
		return pages;
	}
	public void setPages(String pages) {
		this.pages = pages;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPubdate() {
		return pubdate;
	}
	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}
	public String getAbstract() {
		return Abstract;
	}
	/**
	 * The parameter is named anAbstract, so the field can be assigned without a this. qualifier.
	 */
	public void setAbstract(String anAbstract) {
		Abstract = anAbstract;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public String getKanm() {
		return kanm;
	}
	public void setKanm(String kanm) {
		this.kanm = kanm;
	}
	public String getDOI() {
		return DOI;
	}
	public void setDOI(String DOI) {
		this.DOI = DOI;
	}
	public String getLan() {
		return lan;
	}
	public void setLan(String lan) {
		this.lan = lan;
	}
	public String getDoctype() {
		return doctype;
	}
	public void setDoctype(String doctype) {
		this.doctype = doctype;
	}
	public String getAuaddress() {
		return auaddress;
	}
	public void setAuaddress(String auaddress) {
		this.auaddress = auaddress;
	}
	public String getWosnum() {
		return wosnum;
	}
	public void setWosnum(String wosnum) {
		this.wosnum = wosnum;
	}
	public String getReAreas() {
		return ReAreas;
	}
	public void setReAreas(String reAreas) {
		ReAreas = reAreas;
	}
	public String getWebcate() {
		return webcate;
	}
	public void setWebcate(String webcate) {
		this.webcate = webcate;
	}
	public String getAuthor_keywords() {
		return author_keywords;
	}
	public void setAuthor_keywords(String author_keywords) {
		this.author_keywords = author_keywords;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getIssn() {
		return issn;
	}
	public void setIssn(String issn) {
		this.issn = issn;
	}
	public String getTcite() {
		return tcite;
	}
	public void setTcite(String tcite) {
		this.tcite = tcite;
	}
	public String getKeywords_plus() {
		return keywords_plus;
	}
	public void setKeywords_plus(String keywords_plus) {
		this.keywords_plus = keywords_plus;
	}
	public String getJj_message() {
		return jj_message;
	}
	public void setJj_message(String jj_message) {
		this.jj_message = jj_message;
	}
	public String getJjzz_message() {
		return jjzz_message;
	}
	public void setJjzz_message(String jjzz_message) {
		this.jjzz_message = jjzz_message;
	}
	public String getIssue() {
		return issue;
	}
	public void setIssue(String issue) {
		this.issue = issue;
	}
	public String getXk1() {
		return xk1;
	}
	public void setXk1(String xk1) {
		this.xk1 = xk1;
	}
	public String getXk2() {
		return xk2;
	}
	public void setXk2(String xk2) {
		this.xk2 = xk2;
	}
	public String getSchool_name_cn() {
		return school_name_cn;
	}
	public void setSchool_name_cn(String school_name_cn) {
		this.school_name_cn = school_name_cn;
	}
	public String getXk_message() {
		return xk_message;
	}
	public void setXk_message(String xk_message) {
		this.xk_message = xk_message;
	}
	public String getSchool_author() {
		return school_author;
	}
	public void setSchool_author(String school_author) {
		this.school_author = school_author;
	}
	public String getSchool_dep() {
		return school_dep;
	}
	public void setSchool_dep(String school_dep) {
		this.school_dep = school_dep;
	}
	public String getSchool_to_school() {
		return school_to_school;
	}
	public void setSchool_to_school(String school_to_school) {
		this.school_to_school = school_to_school;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getAuthor_rp() {
		return author_rp;
	}
	public void setAuthor_rp(String author_rp) {
		this.author_rp = author_rp;
	}
	public String getAuthor_first() {
		return author_first;
	}
	public void setAuthor_first(String author_first) {
		this.author_first = author_first;
	}
	public String getType() {
		return type;
	}
	/**
	 * Stores the argument as is, like every setter here; passing null replaces the "" default with
	 * null, which later getType callers receive.
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	

	
}
