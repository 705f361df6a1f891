/*
 * Mutable, Serializable record of one award: id, name, description, institute, image path, the
 * year and id of its latest topic, a total and an untyped attachment. Strings start as "" and
 * total starts at 0, so an unset record reads as empty rather than null. InstituteInfo keeps a
 * list of these records.
 */
package com.telrofen.xtmedic.vo.Selections;

import java.io.Serializable;

public class AwardsInfo implements Serializable {

    private String id = "";
    private String name = "";
    private String describe = "";
    private String institute = "";
    private String imagePath = "";
    /**
     * The latest topic's year and id are separate strings set independently; nothing here keeps
     * the two consistent with each other.
     */
    private String latestTopicYear = "";
    private String latestTopicId = "";
    /**
     * Plain int with no range check; 0 until set, the same value as an explicit total of zero.
     */
    private int total;
    /**
     * Read back as Object, so callers must cast to the type they stored. It must be Serializable,
     * or Java serialization of the award fails with NotSerializableException.
     */
    private Object object;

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

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getInstitute() {
        return institute;
    }

    public void setInstitute(String institute) {
        this.institute = institute;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getLatestTopicYear() {
        return latestTopicYear;
    }

    public void setLatestTopicYear(String latestTopicYear) {
        this.latestTopicYear = latestTopicYear;
    }

    public String getLatestTopicId() {
        return latestTopicId;
    }

    public void setLatestTopicId(String latestTopicId) {
        this.latestTopicId = latestTopicId;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
