/*
 * Serializable history entry with id, name, year and time strings. It converts to and from a
 * single JSON text through Gson, and the reading side never hands back null.
 */
package com.telrofen.xtmedic.vo.Resource;

import com.google.gson.Gson;
import java.io.Serializable;

public class HisInfo implements Serializable {

    private String id = "";
    private String name = "";
    private String year = "";
    private String time = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String cvtToSharedPrefsString() {
        return new Gson().toJson(this);
    }

    /**
     * Null or empty input makes Gson return null, and malformed JSON throws an exception that is
     * caught and printed; both cases fall back to a new HisInfo with every field "". Keys missing
     * from valid JSON also stay "", because Gson runs the field initializers.
     */
    public static HisInfo cvtFromSharedPrefsString(String value) {
        HisInfo info = null;
        try {
            info = new Gson().fromJson(value, HisInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info != null ? info : new HisInfo();
    }
}
