/*
 * Holds one permission-name string constant whose value equals its own field name.
 */
package com.telrofen.jpush;

public final class Manifest {
  public static final class permission {
    public static final String dollar_openBracket_applicationId_closeBracket = "dollar_openBracket_applicationId_closeBracket";
  }
}
