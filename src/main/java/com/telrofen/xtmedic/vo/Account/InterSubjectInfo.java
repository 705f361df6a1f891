/*
 * Serializable record of one interest subject: its id, classify name, classify id and book count,
 * all held as strings that start empty.
 */
package com.telrofen.xtmedic.vo.Account;

import java.io.Serializable;

public class InterSubjectInfo implements Serializable {

    private String id = "";
    private String classifyname = "";
    private String classifyid = "";
    /**
     * The book count is kept as a string, not a number, so any arithmetic on it needs parsing
     * first.
     */
    private String booknum = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassifyname() {
        return classifyname;
    }

    public void setClassifyname(String classifyname) {
        this.classifyname = classifyname;
    }

    public String getClassifyid() {
        return classifyid;
    }

    public void setClassifyid(String classifyid) {
        this.classifyid = classifyid;
    }

    public void setBooknum(String booknum) {
        this.booknum = booknum;
    }
}
