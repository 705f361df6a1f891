/*
 * Holds one search result's title, author, source, link and PDF link as strings that start empty.
 * An item whose JSON lacks one of these keys therefore still reads as "" rather than null. Every
 * field except pdfUrl can be read back through a getter.
 */
package com.telrofen.xtmedic.vo.Resource;

import java.io.Serializable;

// Filled by Gson from the PubMed search "backdata" items: field names are the JSON keys.
public class PubMedResourceInfo implements Serializable {

    private String title = "";
    private String author = "";
    private String source = "";
    private String url = "";
    private String pdfUrl = "";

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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }
}
