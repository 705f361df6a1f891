/*
 * Holds one catalog record whose fields include booktitle, isbn, edition, several URLs, ratings,
 * counts and flags, all stored as plain Strings. Every field defaults to "" and the accessors only
 * store and return references, so an unset property reads as "" and one set to null reads as null.
 * Nothing links fields to each other: isbn and print_isbn, or img_url and img_url_large, are
 * independent and must each be set. Because the class implements Serializable, Java object
 * serialization writes every one of these fields.
 */
package com.telrofen.xtmedic.vo.Resource;

import java.io.Serializable;

public class SelectionLatestInfo implements Serializable {
	 /**
	  * The rating and count fields in this group are Strings, so sorting them as text puts "10"
	  * before "9"; numeric ordering needs parsing, with "" as the unset value.
	  */
	 private String amazion_rate="";
	 private String amazon_keyword = "";
	 private String amazon_rate_count = "";
	 private String author = "";
	 private String booktitle = "";
	 private String copy_holder = "";
	 private String copy_year = "";
	 /**
	  * Held as text with no format enforced; comparing two values as Strings orders them correctly
	  * only if every value uses the same fixed-width, most-significant-first layout.
	  */
	 private String createtime = "";
	 private String description = "";
	 private String doi_url = "";
	 private String ebook_pack = "";
	 private String ebussiness_url = "";
	 private String edition = "";
	 private String en_packname = "";
	 private String epub_url = "";
	 private String ge_packname = "";
	 private String hardcover = "";
	 /**
	  * Nothing checks that the identifier is non-empty, so a freshly constructed record has id ""
	  * until setId is called.
	  */
	 private String id = "";
	 private String img_url = "";
	 
	 private String img_url_large = "";
	 private String imprint = "";
	 /**
	  * These flags are Strings, not booleans, so a test has to compare against whatever text was
	  * stored; "" means the flag was never set.
	  */
	 private String is_hot = "";
	 private String is_new = "";
	 private String isbn = "";
	 private String lan_collection = "";
	 private String language = "";
	 /**
	  * Counts kept as text: incrementing one means parsing, adding and storing a new String, and
	  * parsing the default "" fails with NumberFormatException.
	  */
	 private String likenum = "";
	 private String local_rate = "";
	 private String local_rate_count = "";
	 
	 private String marc_record_date ="";
	 private String open_access = "";
	 private String open_url = "";
	 private String pdf_url = "";
	 private String print_isbn = "";
	 private String product_dimension = "";
	 private String product_type = "";
	 private String publisher = "";
	 private String series_id = "";
	 private String series_issn = "";
	 private String series_print_issn = "";
	 private String series_title = "";
	 private String subject_classify = "";
	 private String txt_url = "";
	 private String viewnum = "";
	 private String visit_url = "";
	 private String volumn_num = "";
	 
	 
	/**
	 * Empty constructor; every field has already been set to "" by its initializer, since
	 * initializers run before this body.
	 */
	public SelectionLatestInfo(){
		
	}
	public String getAmazion_rate() {
		return amazion_rate;
	}
	public void setAmazion_rate(String amazion_rate) {
		this.amazion_rate = amazion_rate;
	}
	public String getAmazon_keyword() {
		return amazon_keyword;
	}
	public void setAmazon_keyword(String amazon_keyword) {
		this.amazon_keyword = amazon_keyword;
	}
	public String getAmazon_rate_count() {
		return amazon_rate_count;
	}
	public void setAmazon_rate_count(String amazon_rate_count) {
		this.amazon_rate_count = amazon_rate_count;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getBooktitle() {
		return booktitle;
	}
	public void setBooktitle(String booktitle) {
		this.booktitle = booktitle;
	}
	public String getCopy_holder() {
		return copy_holder;
	}
	public void setCopy_holder(String copy_holder) {
		this.copy_holder = copy_holder;
	}
	public String getCopy_year() {
		return copy_year;
	}
	public void setCopy_year(String copy_year) {
		this.copy_year = copy_year;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Underscored accessor names carry through to bean properties, so getDoi_url and setDoi_url
	 * expose a property named doi_url.
	 */
	public String getDoi_url() {
		return doi_url;
	}
	public void setDoi_url(String doi_url) {
		this.doi_url = doi_url;
	}
	public String getEbook_pack() {
		return ebook_pack;
	}
	public void setEbook_pack(String ebook_pack) {
		this.ebook_pack = ebook_pack;
	}
	public String getEbussiness_url() {
		return ebussiness_url;
	}
	public void setEbussiness_url(String ebussiness_url) {
		this.ebussiness_url = ebussiness_url;
	}
	public String getEdition() {
		return edition;
	}
	public void setEdition(String edition) {
		this.edition = edition;
	}
	public String getEn_packname() {
		return en_packname;
	}
	public void setEn_packname(String en_packname) {
		this.en_packname = en_packname;
	}
	public String getEpub_url() {
		return epub_url;
	}
	public void setEpub_url(String epub_url) {
		this.epub_url = epub_url;
	}
	public String getGe_packname() {
		return ge_packname;
	}
	public void setGe_packname(String ge_packname) {
		this.ge_packname = ge_packname;
	}
	public String getHardcover() {
		return hardcover;
	}
	public void setHardcover(String hardcover) {
		this.hardcover = hardcover;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getImg_url_large() {
		return img_url_large;
	}
	public void setImg_url_large(String img_url_large) {
		this.img_url_large = img_url_large;
	}
	public String getImprint() {
		return imprint;
	}
	public void setImprint(String imprint) {
		this.imprint = imprint;
	}
	public String getIs_hot() {
		return is_hot;
	}
	public void setIs_hot(String is_hot) {
		this.is_hot = is_hot;
	}
	public String getIs_new() {
		return is_new;
	}
	public void setIs_new(String is_new) {
		this.is_new = is_new;
	}
	public String getIsbn() {
		return isbn;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public String getLan_collection() {
		return lan_collection;
	}
	public void setLan_collection(String lan_collection) {
		this.lan_collection = lan_collection;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getLikenum() {
		return likenum;
	}
	public void setLikenum(String likenum) {
		this.likenum = likenum;
	}
	public String getLocal_rate() {
		return local_rate;
	}
	public void setLocal_rate(String local_rate) {
		this.local_rate = local_rate;
	}
	public String getLocal_rate_count() {
		return local_rate_count;
	}
	public void setLocal_rate_count(String local_rate_count) {
		this.local_rate_count = local_rate_count;
	}
	public String getMarc_record_date() {
		return marc_record_date;
	}
	public void setMarc_record_date(String marc_record_date) {
		this.marc_record_date = marc_record_date;
	}
	public String getOpen_access() {
		return open_access;
	}
	public void setOpen_access(String open_access) {
		this.open_access = open_access;
	}
	public String getOpen_url() {
		return open_url;
	}
	public void setOpen_url(String open_url) {
		this.open_url = open_url;
	}
	public String getPdf_url() {
		return pdf_url;
	}
	public void setPdf_url(String pdf_url) {
		this.pdf_url = pdf_url;
	}
	public String getPrint_isbn() {
		return print_isbn;
	}
	public void setPrint_isbn(String print_isbn) {
		this.print_isbn = print_isbn;
	}
	public String getProduct_dimension() {
		return product_dimension;
	}
	public void setProduct_dimension(String product_dimension) {
		this.product_dimension = product_dimension;
	}
	public String getProduct_type() {
		return product_type;
	}
	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getSeries_id() {
		return series_id;
	}
	public void setSeries_id(String series_id) {
		this.series_id = series_id;
	}
	public String getSeries_issn() {
		return series_issn;
	}
	public void setSeries_issn(String series_issn) {
		this.series_issn = series_issn;
	}
	public String getSeries_print_issn() {
		return series_print_issn;
	}
	public void setSeries_print_issn(String series_print_issn) {
		this.series_print_issn = series_print_issn;
	}
	public String getSeries_title() {
		return series_title;
	}
	public void setSeries_title(String series_title) {
		this.series_title = series_title;
	}
	public String getSubject_classify() {
		return subject_classify;
	}
	public void setSubject_classify(String subject_classify) {
		this.subject_classify = subject_classify;
	}
	public String getTxt_url() {
		return txt_url;
	}
	public void setTxt_url(String txt_url) {
		this.txt_url = txt_url;
	}
	public String getViewnum() {
		return viewnum;
	}
	public void setViewnum(String viewnum) {
		this.viewnum = viewnum;
	}
	public String getVisit_url() {
		return visit_url;
	}
	public void setVisit_url(String visit_url) {
		this.visit_url = visit_url;
	}
	public String getVolumn_num() {
		return volumn_num;
	}
	/**
	 * Assigns without validation, as every setter in this class does, and changes no other field.
	 */
	public void setVolumn_num(String volumn_num) {
		this.volumn_num = volumn_num;
	}
	 
	 
}
