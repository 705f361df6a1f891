/*
 * Serializable user profile: a numeric id, account and display names, avatar path and group. It
 * also holds the interested subject and the topics, each as an id plus a title, the login type,
 * the current subject with Chinese and English names, and the list of study directions. Every
 * string starts empty and the direction list starts as an empty ArrayList, so a newly constructed
 * User has no null fields.
 */
package com.telrofen.xtmedic.vo.Account;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class User implements Serializable {

    /**
     * An int, so it reads 0 until setId is called.
     */
    private int id;
    private String username = "";
    private String nickname = "";
    private String head_path = "";
    private String groupid = "";
    /**
     * The ids and titles of the interested subject and topics are plain strings; this class checks
     * neither their format nor that each id matches its title.
     */
    private String interestedSubjectId = "";
    private String interestedSubjectTitle = "";
    private String topicsId = "";
    private String topicsTitle = "";
    private String logintype = "";
    private String subjectid = "";
    private String subjectname_zh = "";
    private String subjectname_en = "";
    /**
     * Starts as an empty list so callers can iterate without a null check; setUserDirectList
     * replaces the reference, so passing null there makes the getter return null.
     */
    private List<MyDirectInfo> userDirectList = new ArrayList<MyDirectInfo>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead_path() {
        return head_path;
    }

    public void setHead_path(String head_path) {
        this.head_path = head_path;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getInterestedSubjectId() {
        return interestedSubjectId;
    }

    public void setInterestedSubjectId(String interestedSubjectId) {
        this.interestedSubjectId = interestedSubjectId;
    }

    public String getInterestedSubjectTitle() {
        return interestedSubjectTitle;
    }

    public void setInterestedSubjectTitle(String interestedSubjectTitle) {
        this.interestedSubjectTitle = interestedSubjectTitle;
    }

    public String getTopicsId() {
        return topicsId;
    }

    public void setTopicsId(String topicsId) {
        this.topicsId = topicsId;
    }

    public void setTopicsTitle(String topicsTitle) {
        this.topicsTitle = topicsTitle;
    }

    public void setLogintype(String logintype) {
        this.logintype = logintype;
    }

    public String getSubjectid() {
        return subjectid;
    }

    public void setSubjectid(String subjectid) {
        this.subjectid = subjectid;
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

    /**
     * Returns the stored list itself, not a copy, so adding or removing through it changes this
     * User.
     */
    public List<MyDirectInfo> getUserDirectList() {
        return userDirectList;
    }

    public void setUserDirectList(List<MyDirectInfo> userDirectList) {
        this.userDirectList = userDirectList;
    }
}
