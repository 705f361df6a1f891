/*
 * Read-only keyvalue and type strings; with no setters, both stay "" unless filled reflectively,
 * for example by deserialization.
 */
package com.telrofen.xtmedic.vo.Recommendw;

import java.io.Serializable;

public class SearchResultInfo implements Serializable {

    private String keyvalue = "";
    private String type = "";

    public String getKeyvalue() {
        return keyvalue;
    }

    public String getType() {
        return type;
    }
}
