package com.telrofen.jpush;

public final class Manifest$permission {
  public static final String dollar_openBracket_applicationId_closeBracket = "dollar_openBracket_applicationId_closeBracket";
}
