/*
 * Serializable subject record with an int resdirectid and the subject name in Chinese and English.
 * The string names start empty, and the id reads 0 until it is set.
 */
package com.telrofen.xtmedic.vo.Account;

import java.io.Serializable;

public class MySubjectInfo implements Serializable {

    private int resdirectid;
    private String subjectname_zh = "";
    private String subjectname_en = "";

    public int getResdirectid() {
        return resdirectid;
    }

    public void setResdirectid(int resdirectid) {
        this.resdirectid = resdirectid;
    }

    public String getSubjectname_zh() {
        return subjectname_zh;
    }

    public void setSubjectname_zh(String subjectname_zh) {
        this.subjectname_zh = subjectname_zh;
    }

    public String getSubjectname_en() {
        return subjectname_en;
    }

    public void setSubjectname_en(String subjectname_en) {
        this.subjectname_en = subjectname_en;
    }
}
