/*
 * Holds app-wide settings: a register-flow key, the app key, a server base URL that the
 * xtmedic.url system property can override, and a download page.
 */
package com.telrofen.xtmedic.base;

public class AppDefines {

    public static final String MY_MECHANISM_FROM_REGISTER = "my_mechanism_from_register";
    public static String APP_KEY = TelroFenDefines.APP_MEDIC;
    public static String XTF_URL = System.getProperty("xtmedic.url", "http://203.0.113.10/ebookpubsys/");
    public static String App_Download = "http://www.wandoujia.com/apps/com.xtmedic";
}
