/*
 * Read-only classifyname and booknum strings; with no setters, both stay "" unless filled
 * reflectively.
 */
package com.telrofen.xtmedic.vo.Recommendw;

import java.io.Serializable;

public class SubjectInfo implements Serializable {

    private String classifyname = "";
    private String booknum = "";

    public String getClassifyname() {
        return classifyname;
    }

    public String getBooknum() {
        return booknum;
    }
}
