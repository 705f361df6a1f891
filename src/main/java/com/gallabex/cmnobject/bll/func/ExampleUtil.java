/*
 * Two standalone helpers: a blank-string test and a lookup of this package's versionName.
 */
package com.gallabex.cmnobject.bll.func;

import android.content.Context;
import android.content.pm.PackageInfo;

public class ExampleUtil {

    public static boolean isEmpty(String s) {
        // Whitespace-only strings such as "  " count as empty.
        return s == null || s.trim().length() == 0;
    }

    public static String GetVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            // Any lookup failure yields the literal "Unknown".
            return "Unknown";
        }
    }
}
