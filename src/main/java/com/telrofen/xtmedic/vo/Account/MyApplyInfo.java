/*
 * Serializable record of one literature application: author, literature name and document id. Each
 * is a string that starts empty, so the getters return null only if a setter was given null.
 */
package com.telrofen.xtmedic.vo.Account;

import java.io.Serializable;

public class MyApplyInfo implements Serializable {

    private String author = "";
    private String literatureName = "";
    private String docid = "";

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLiteratureName() {
        return literatureName;
    }

    public void setLiteratureName(String literatureName) {
        this.literatureName = literatureName;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }
}
