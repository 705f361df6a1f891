/*
 * Serializable study direction: an int id with names in Chinese and English. StudyDicAdapter shows
 * the English name only when the saved language is "en" and the Chinese name otherwise.
 */
package com.telrofen.xtmedic.vo.Account;

import java.io.Serializable;

public class MyDirectInfo implements Serializable {

    private int resdirectid;
    private String resdirectname_zh = "";
    private String resdirectname_en = "";

    public int getResdirectid() {
        return resdirectid;
    }

    public void setResdirectid(int resdirectid) {
        this.resdirectid = resdirectid;
    }

    public String getResdirectname_zh() {
        return resdirectname_zh;
    }

    public void setResdirectname_zh(String resdirectname_zh) {
        this.resdirectname_zh = resdirectname_zh;
    }

    public String getResdirectname_en() {
        return resdirectname_en;
    }

    public void setResdirectname_en(String resdirectname_en) {
        this.resdirectname_en = resdirectname_en;
    }
}
