/*
 * Holds the descriptive fields of one literature resource record as a plain mutable bean. Every
 * field is a String that starts as the empty string, with one getter that returns it and one
 * setter that replaces it. No method reads or changes any field other than its own, so no value is
 * derived from another and setters can be called in any order. Default Java serialization writes
 * and restores every field as it is.
 */
package com.telrofen.xtmedic.vo.Resource;

import java.io.Serializable;

/**
 * Without an explicit serialVersionUID the runtime computes one from the class's shape, so adding,
 * removing or renaming a field changes it, and bytes written under the older shape will no longer
 * deserialize. equals and hashCode are inherited from Object, so two instances with identical
 * field values are different keys in a set or map, and List.contains finds only the same instance.
 */
public class WenXianResourceInfo implements Serializable{
	/**
	 * The empty-string defaults mean a new instance returns "" rather than null from every getter.
	 * Callers can therefore call length() or equals() on any unset field without a null check, but
	 * only until a setter is given null.
	 */
	private String author_af="";//作者单位
	private String author_zy="";//作者职业
	private String tag="";//机构标签
	private String scfj="";//附件
	private String xm="";//学科名称
	private String source_type="";//资源类型
	private String author_en="";//作者英文
	private String school_id="";//学校资源信息ID
	private String hyl_title="";//源数据标题
	private String share_tag="";//共享标记
	private String hy_title="";//会议主题
	private String hx_id="";//关联资源
	private String year="";//年度
	private String upload_ip="";//上传IP
	/**
	 * yema, url, articles_bh and upload_user_id carry no inline note. Like the rest, they are free
	 * text, and no format is checked here.
	 */
	private String yema="";
	private String hy_address="";//会议认证
	private String upload_intime="";//上传入库时间
	private String self_id="";//资源唯一ID(机构+资源ID)
	private String  author_company_en="";//第一作者单位 英文
	private String title_en="";//文章 英文
	private String abs_jx="";//文章简介
	private String hints="";//文章提示
	private String qk_en="";//期刊 英文
	private String url="";
	/**
	 * tc_num, id, self_id, school_id, system_id and hx_id are each set on their own. Nothing here
	 * builds self_id from another field or keeps these values consistent, so whoever fills the
	 * bean must set each one.
	 */
	private String tc_num="";//唯一索引ID
	private String self_tag="";//本校资源标记
	private String years="";//会议认证
	private String abs_cn="";//摘要缩写
	private String keywords_en="";//关键词 英文
	private String author_company_type="";//第一作者单位体制
	private String issn="";//国际刊号
	private String keywords_cn="";//关键词 中文
	private String ico="";//图标
	private String system_id="";//专辑资源ID
	/**
	 * downloads is kept as text, so a count such as "12" must be parsed by the caller before any
	 * arithmetic. A value like "" or "n/a" would make Integer.parseInt throw
	 * NumberFormatException.
	 */
	private String downloads="";//下载次数
	private String id="";//资源id
	private String author="";//作者
	private String title="";//标题
	private String table_name="";//资源类型缩写
	private String isbn="";//国际标准刊号
	private String lan="";//语言
	private String pubdate_end="";//截止时间
	private String articles_bh_1="";//题名
	private String author_o="";//作者 原住
	private String juan="";//卷名
	private String author_company_city="";//作者城市
	private String data_provider="";//数据提供者
	/**
	 * author_company_type1 is a separate field from author_company_type, and setting one leaves
	 * the other untouched.
	 */
	private String author_company_type1="";//团队
	private String articles_bh="";
	private String author_company="";//作者单位
	private String files="";//文件序号缩写
	private String articles_type="";//文章类型缩写
	private String xk2="";//基层
	private String xk1="";//一级学科
	private String qi="";//期
	private String authors_bh_1="";//作者
	private String pages="";//页码
	/**
	 * fl1 to fl6 are six independent slots. Nothing here orders or validates them, and fl6 is read
	 * and written like the others.
	 */
	private String fl1="";//分类1
	private String qk_ch="";//期刊 中文
	private String share_date="";//共享时间
	private String fl5="";//分类5
	private String fl4="";//分类4
	private String fl3="";//分类3
	private String fl2="";//分类2
	private String pubdate_start="";//开始时间
	private String upload_user_id="";
	private String fl6="";//机构名称
	private String from_id="";//填报单位
	private String clc1="";//保存分类
	private String authors_bh_2="";//译者
	private String clc2="";//保存分类
	private String abs_en="";//摘要英文
	private String comments="";//适应症([abs_en])

	/**
	 * Each getter returns its field reference directly. Because String is immutable, a caller
	 * cannot change this bean through a returned value, only through the matching setter.
	 */
	public String getAuthor_af() {
		return author_af;
	}

	/**
	 * Each setter assigns its argument unchanged, with no trimming or null check. After
	 * setAuthor_af(null) the getter returns null instead of the "" default, and setAuthor_af("  x
	 * ") keeps the spaces.
	 */
	public void setAuthor_af(String author_af) {
		this.author_af = author_af;
	}

	public String getAuthor_zy() {
		return author_zy;
	}

	public void setAuthor_zy(String author_zy) {
		this.author_zy = author_zy;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getScfj() {
		return scfj;
	}

	public void setScfj(String scfj) {
		this.scfj = scfj;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getSource_type() {
		return source_type;
	}

	public void setSource_type(String source_type) {
		this.source_type = source_type;
	}

	public String getAuthor_en() {
		return author_en;
	}

	public void setAuthor_en(String author_en) {
		this.author_en = author_en;
	}

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getHyl_title() {
		return hyl_title;
	}

	public void setHyl_title(String hyl_title) {
		this.hyl_title = hyl_title;
	}

	public String getShare_tag() {
		return share_tag;
	}

	public void setShare_tag(String share_tag) {
		this.share_tag = share_tag;
	}

	public String getHy_title() {
		return hy_title;
	}

	public void setHy_title(String hy_title) {
		this.hy_title = hy_title;
	}

	public String getHx_id() {
		return hx_id;
	}

	public void setHx_id(String hx_id) {
		this.hx_id = hx_id;
	}

	/**
	 * year is text, so compareTo on two values is lexicographic. "999".compareTo("1000") is
	 * positive because '9' is greater than '1', even though 999 is the smaller number.
	 */
	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getUpload_ip() {
		return upload_ip;
	}

	public void setUpload_ip(String upload_ip) {
		this.upload_ip = upload_ip;
	}

	public String getYema() {
		return yema;
	}

	public void setYema(String yema) {
		this.yema = yema;
	}

	public String getHy_address() {
		return hy_address;
	}

	public void setHy_address(String hy_address) {
		this.hy_address = hy_address;
	}

	public String getUpload_intime() {
		return upload_intime;
	}

	public void setUpload_intime(String upload_intime) {
		this.upload_intime = upload_intime;
	}

	public String getSelf_id() {
		return self_id;
	}

	public void setSelf_id(String self_id) {
		this.self_id = self_id;
	}

	public String getAuthor_company_en() {
		return author_company_en;
	}

	public void setAuthor_company_en(String author_company_en) {
		this.author_company_en = author_company_en;
	}

	public String getTitle_en() {
		return title_en;
	}

	public void setTitle_en(String title_en) {
		this.title_en = title_en;
	}

	public String getAbs_jx() {
		return abs_jx;
	}

	public void setAbs_jx(String abs_jx) {
		this.abs_jx = abs_jx;
	}

	public String getHints() {
		return hints;
	}

	public void setHints(String hints) {
		this.hints = hints;
	}

	public String getQk_en() {
		return qk_en;
	}

	public void setQk_en(String qk_en) {
		this.qk_en = qk_en;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTc_num() {
		return tc_num;
	}

	public void setTc_num(String tc_num) {
		this.tc_num = tc_num;
	}

	public String getSelf_tag() {
		return self_tag;
	}

	public void setSelf_tag(String self_tag) {
		this.self_tag = self_tag;
	}

	/**
	 * years is separate from year, and setYear and setYears each touch only their own field.
	 */
	public String getYears() {
		return years;
	}

	public void setYears(String years) {
		this.years = years;
	}

	public String getAbs_cn() {
		return abs_cn;
	}

	public void setAbs_cn(String abs_cn) {
		this.abs_cn = abs_cn;
	}

	public String getKeywords_en() {
		return keywords_en;
	}

	public void setKeywords_en(String keywords_en) {
		this.keywords_en = keywords_en;
	}

	public String getAuthor_company_type() {
		return author_company_type;
	}

	public void setAuthor_company_type(String author_company_type) {
		this.author_company_type = author_company_type;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public String getKeywords_cn() {
		return keywords_cn;
	}

	public void setKeywords_cn(String keywords_cn) {
		this.keywords_cn = keywords_cn;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getSystem_id() {
		return system_id;
	}

	public void setSystem_id(String system_id) {
		this.system_id = system_id;
	}

	public String getDownloads() {
		return downloads;
	}

	public void setDownloads(String downloads) {
		this.downloads = downloads;
	}

	/**
	 * If no setter ran, this returns "", so a caller testing for a missing id should use isEmpty()
	 * rather than a null check, unless null was set explicitly.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getTable_name() {
		return table_name;
	}

	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getLan() {
		return lan;
	}

	public void setLan(String lan) {
		this.lan = lan;
	}

	/**
	 * pubdate_end and pubdate_start are independent strings. Nothing here checks that either
	 * parses as a date or that start does not come after end; both are stored exactly as given.
	 */
	public String getPubdate_end() {
		return pubdate_end;
	}

	public void setPubdate_end(String pubdate_end) {
		this.pubdate_end = pubdate_end;
	}

	public String getArticles_bh_1() {
		return articles_bh_1;
	}

	public void setArticles_bh_1(String articles_bh_1) {
		this.articles_bh_1 = articles_bh_1;
	}

	public String getAuthor_o() {
		return author_o;
	}

	public void setAuthor_o(String author_o) {
		this.author_o = author_o;
	}

	public String getJuan() {
		return juan;
	}

	public void setJuan(String juan) {
		this.juan = juan;
	}

	public String getAuthor_company_city() {
		return author_company_city;
	}

	public void setAuthor_company_city(String author_company_city) {
		this.author_company_city = author_company_city;
	}

	public String getData_provider() {
		return data_provider;
	}

	public void setData_provider(String data_provider) {
		this.data_provider = data_provider;
	}

	public String getAuthor_company_type1() {
		return author_company_type1;
	}

	public void setAuthor_company_type1(String author_company_type1) {
		this.author_company_type1 = author_company_type1;
	}

	public String getArticles_bh() {
		return articles_bh;
	}

	public void setArticles_bh(String articles_bh) {
		this.articles_bh = articles_bh;
	}

	public String getAuthor_company() {
		return author_company;
	}

	public void setAuthor_company(String author_company) {
		this.author_company = author_company;
	}

	public String getFiles() {
		return files;
	}

	public void setFiles(String files) {
		this.files = files;
	}

	public String getArticles_type() {
		return articles_type;
	}

	public void setArticles_type(String articles_type) {
		this.articles_type = articles_type;
	}

	public String getXk2() {
		return xk2;
	}

	public void setXk2(String xk2) {
		this.xk2 = xk2;
	}

	public String getXk1() {
		return xk1;
	}

	public void setXk1(String xk1) {
		this.xk1 = xk1;
	}

	public String getQi() {
		return qi;
	}

	public void setQi(String qi) {
		this.qi = qi;
	}

	public String getAuthors_bh_1() {
		return authors_bh_1;
	}

	public void setAuthors_bh_1(String authors_bh_1) {
		this.authors_bh_1 = authors_bh_1;
	}

	public String getPages() {
		return pages;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}

	public String getFl1() {
		return fl1;
	}

	public void setFl1(String fl1) {
		this.fl1 = fl1;
	}

	public String getQk_ch() {
		return qk_ch;
	}

	public void setQk_ch(String qk_ch) {
		this.qk_ch = qk_ch;
	}

	public String getShare_date() {
		return share_date;
	}

	public void setShare_date(String share_date) {
		this.share_date = share_date;
	}

	public String getFl5() {
		return fl5;
	}

	public void setFl5(String fl5) {
		this.fl5 = fl5;
	}

	public String getFl4() {
		return fl4;
	}

	public void setFl4(String fl4) {
		this.fl4 = fl4;
	}

	public String getFl3() {
		return fl3;
	}

	public void setFl3(String fl3) {
		this.fl3 = fl3;
	}

	public String getFl2() {
		return fl2;
	}

	public void setFl2(String fl2) {
		this.fl2 = fl2;
	}

	/**
	 * Setting pubdate_start does not touch pubdate_end, so a caller building a range must set
	 * both.
	 */
	public String getPubdate_start() {
		return pubdate_start;
	}

	public void setPubdate_start(String pubdate_start) {
		this.pubdate_start = pubdate_start;
	}

	public String getUpload_user_id() {
		return upload_user_id;
	}

	public void setUpload_user_id(String upload_user_id) {
		this.upload_user_id = upload_user_id;
	}

	public String getFl6() {
		return fl6;
	}

	public void setFl6(String fl6) {
		this.fl6 = fl6;
	}

	public String getFrom_id() {
		return from_id;
	}

	public void setFrom_id(String from_id) {
		this.from_id = from_id;
	}

	public String getClc1() {
		return clc1;
	}

	public void setClc1(String clc1) {
		this.clc1 = clc1;
	}

	public String getAuthors_bh_2() {
		return authors_bh_2;
	}

	public void setAuthors_bh_2(String authors_bh_2) {
		this.authors_bh_2 = authors_bh_2;
	}

	public String getClc2() {
		return clc2;
	}

	public void setClc2(String clc2) {
		this.clc2 = clc2;
	}

	public String getAbs_en() {
		return abs_en;
	}

	public void setAbs_en(String abs_en) {
		this.abs_en = abs_en;
	}

	/**
	 * comments has no link to abs_en in code, even though its inline note mentions it; setting
	 * abs_en never fills comments.
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * If this is set to null, serializing writes null and deserializing restores null, not "".
	 * Field initializers of a Serializable class do not run during deserialization.
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}
}
