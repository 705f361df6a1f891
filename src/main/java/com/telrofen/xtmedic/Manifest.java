/*
 * Holds one permission name as a string constant for code use.
 */
package com.telrofen.xtmedic;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.xtmedic.permission.JPUSH_MESSAGE";
  }
}
