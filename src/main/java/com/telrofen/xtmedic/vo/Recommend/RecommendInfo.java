/*
 * Serializable description of one recommendation block: id, name, url and a string type, plus a
 * row limit, a sort value, an untyped attachment and two item lists. The lists are created empty
 * with the object and have getters but no setters. Callers fill them through the returned
 * reference, which is the object's own list, not a copy, so an add shows up in this block at once.
 */
package com.telrofen.xtmedic.vo.Recommend;

import com.gallabex.cmnobject.vo.ImageHListItem;
import com.gallabex.cmnobject.vo.TextHListItem;
import java.io.Serializable;
import java.util.ArrayList;

public class RecommendInfo implements Serializable {

    private String id = "";
    private String name = "";
    private String url = "";
    private String type = "";
    private int rowLimit;
    private int sort;
    /**
     * Has a setter only, so it is never read back through this class; whatever is stored must
     * itself be Serializable, or Java serialization of the block fails with
     * NotSerializableException.
     */
    private Object object;
    private ArrayList<ImageHListItem> imageHListItemArrayList = new ArrayList<ImageHListItem>();
    private ArrayList<TextHListItem> textHListItemArrayList = new ArrayList<TextHListItem>();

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRowLimit(int rowLimit) {
        this.rowLimit = rowLimit;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public ArrayList<ImageHListItem> getImageHListItemArrayList() {
        return imageHListItemArrayList;
    }

    public ArrayList<TextHListItem> getTextHListItemArrayList() {
        return textHListItemArrayList;
    }
}
