/*
 * Serializable message record: an id, the text content, a content id, a time, a status, a type and
 * the owning user id. All of them are strings, and they start empty.
 */
package com.telrofen.xtmedic.vo.Account;

import java.io.Serializable;

public class MsgInfo implements Serializable {

    private String id = "";
    private String content = "";
    private String contentId = "";
    private String time = "";
    /**
     * Status and type are free strings; no set of allowed values is enforced here.
     */
    private String status = "";
    private String type = "";
    private String userid = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
