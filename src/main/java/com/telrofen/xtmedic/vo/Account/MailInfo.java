/*
 * Serializable record of a mail entry: an int id plus creation time, email address, type, user id
 * and user name as strings. A newly constructed object returns "" from its string getters until a
 * setter assigns something else.
 */
package com.telrofen.xtmedic.vo.Account;

import java.io.Serializable;

public class MailInfo implements Serializable {

    /**
     * An int, so it reads 0 when never set.
     */
    private int id;
    private String createtime = "";
    private String emailAddress = "";
    private String type = "";
    private String userid = "";
    private String username = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
