/*
 * Serializable record of an institute: id, name, description, image path, an untyped attachment
 * and the institute's list of AwardsInfo entries.
 */
package com.telrofen.xtmedic.vo.Selections;

import java.io.Serializable;
import java.util.ArrayList;

public class InstituteInfo implements Serializable {

    private String id = "";
    private String name = "";
    private String describe = "";
    private String imagePath = "";
    private Object object;
    /**
     * Starts empty. The getter returns this same list, so adding to it changes the institute. The
     * setter swaps in the caller's list, including null, which the getter then returns.
     */
    private ArrayList<AwardsInfo> awardsInfoArrayList = new ArrayList<AwardsInfo>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public ArrayList<AwardsInfo> getAwardsInfoArrayList() {
        return awardsInfoArrayList;
    }

    public void setAwardsInfoArrayList(ArrayList<AwardsInfo> awardsInfoArrayList) {
        this.awardsInfoArrayList = awardsInfoArrayList;
    }
}
