/*
 * Read-only publisher name and total count, both strings; with no setters, they stay "" unless
 * filled reflectively.
 */
package com.telrofen.xtmedic.vo.Recommendw;

import java.io.Serializable;

public class PressInfo implements Serializable {

    private String publisher = "";
    private String totalnum = "";

    public String getPublisher() {
        return publisher;
    }

    public String getTotalnum() {
        return totalnum;
    }
}
