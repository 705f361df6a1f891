/*
 * Mutable, Serializable record for one literature entry: id, name, author, a local PDF path, a
 * remote PDF URL and an int type. Each String field starts as "", so its getter returns an empty
 * string rather than null until a setter stores something else.
 */
package com.telrofen.xtmedic.vo.BookShelf;

import java.io.Serializable;

public class LiteratureInfo implements Serializable {

    private String id = "";
    private String name = "";
    private String author = "";
    private String pdfPath = "";
    private String pdfUrl = "";
    /**
     * Plain int with no range check and a default of 0, so an entry whose type was never set reads
     * the same as one set to type 0.
     */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
