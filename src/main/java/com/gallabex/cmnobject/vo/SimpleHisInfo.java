/*
 * Plain holder of a name, a time and a year as strings. Each starts as an empty string rather than
 * null, so the getters return non-null values until a setter stores null.
 */
package com.gallabex.cmnobject.vo;

/**
 * 搜索历史记录项
 */
public class SimpleHisInfo {
    private String mName = "";
    private String mTime = "";
    private String mYear = "";

    public SimpleHisInfo() {
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public String getYear() {
        return mYear;
    }

    public void setYear(String year) {
        mYear = year;
    }
}
