/*
 * Serializable, read-only record holding an int id that defaults to 0.
 */
package com.telrofen.xtmedic.vo.Account;

import java.io.Serializable;

public class ScienceInfo implements Serializable {

    private int id;

    public int getId() {
        return id;
    }
}
