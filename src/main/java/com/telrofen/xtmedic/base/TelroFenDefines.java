/*
 * Central constants for the app. They cover the server endpoints, each built by appending a path
 * segment to the base address AppDefines.XTF_URL, and the cache folder on external storage. They
 * also hold the keys used with DataStoreOpt and with shared preferences, the language codes, the
 * page-type codes and a broadcast action.
 */
package com.telrofen.xtmedic.base;

import android.os.Environment;

public class TelroFenDefines {

    public static final String APP_MEDIC = "app_medic";
    public static final String APP_FOREIGN = "app_foreign";
    public static final String APP_XTDREAD = "app_xtdread";

    /**
     * Each endpoint is the base plus a fixed suffix. For example, HttpUrl_Download is the base
     * followed by "download/", while HttpUrl_EBook_java and HttpUrl_File are the bare base.
     */
    public static final String HttpUrl_EBook = AppDefines.XTF_URL + "api";
    public static final String HttpUrl_EBook_java = AppDefines.XTF_URL;
    public static final String HttpUrl_File = AppDefines.XTF_URL;
    public static final String HttpUrl_Download = AppDefines.XTF_URL + "download/";
    public static final String HttpUrl_Med = AppDefines.XTF_URL + "med";
    public static final String HttpUrl_Zshos = AppDefines.XTF_URL + "zshos";
    public static final String HttpUrl = AppDefines.XTF_URL + "pubmed";
    public static final String HttpUrl_Acdemic = AppDefines.XTF_URL + "academic";
    public static final String HttpUrl_Googleby = AppDefines.XTF_URL + "googleby";

    /**
     * Resolved once, when the class loads. Paths below extend it; for example, Share_app_img is
     * this folder plus "share_app.png".
     */
    public static final String Const_Cache_Dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xtmedic/";
    public static final String Share_app_img = Const_Cache_Dir + "share_app.png";

    /**
     * Keys for DataStoreOpt entries. Flags such as HAS_MSG and FOLLOW_AWARDS_KEY are stored as the
     * strings "true" and "false", not as booleans.
     */
    public static final String USER_KEY = "DataStore_User";
    public static final String HAS_MSG = "DataStore_HasMsg";
    public static final String FOLLOW_AWARDS_KEY = "DataStore_FollowAwards";
    public static final String SELECT_SCIENCE_KEY = "DataStore_SelectScience";
    public static final String SELECT_STUDY_DIR_KEY = "DataStore_SelectStudyDir";
    public static final String LOGIN_SUCCESS_ACCOUNT = "DataStore_LoginSuccess_Account";
    public static final String LOGIN_SUCCESS_RESOURCE = "DataStore_LoginSuccess_Resource";
    public static final String LOGIN_SUCCESS_BOOK = "DataStore_LoginSuccess_Book";
    public static final String LOGIN_SUCCESS_LITERATURE = "DataStore_LoginSuccess_Literature";
    public static final String CHANGER_LANGUAGE_KEY = "DataStore_ChangeLanguage";
    public static final String CHANGE_LOGIN_SUBJECT_KEY = "DataStore_ChangeLoginSubject";

    /**
     * Compared against the saved language preference; StudyDicAdapter shows English names only for
     * LANGUAGE_ENGISH.
     */
    public static final String LANGUAGE_SYSTEM = "system";
    public static final String LANGUAGE_CHINESE = "zh";
    public static final String LANGUAGE_ENGISH = "en";

    public static final String LOGIN_USERNAME = "SharedPreferences_login_username";
    public static final String LOGIN_PASSWORD = "SharedPreferences_login_password";

    public static final String PAGETYPE_FROM_WELCOME = "1";
    public static final String PAGETYPE_FROM_RECOMMEND = "2";

    /**
     * Sent by JPushReceiver right after it sets HAS_MSG.
     */
    public static final String ACTION_RECEIVE_MSG = "com.telrofen.xtmedic.RECEIVE_MSG";

    public static final String SMS_APPKEY = "xtmedic_sms_appkey";
    public static final String SMS_APPSECRET = "xtmedic_sms_appsecret";
}
