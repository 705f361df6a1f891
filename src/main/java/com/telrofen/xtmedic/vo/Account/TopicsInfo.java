/*
 * Serializable topic tag: an int id and a tag name. The name starts empty and the id reads 0 until
 * set.
 */
package com.telrofen.xtmedic.vo.Account;

import java.io.Serializable;

public class TopicsInfo implements Serializable {

    private int id;
    private String tagname = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }
}
