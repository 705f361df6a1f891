/*
 * Static helpers for Android intents and string lists: one reads the class name of the top
 * activity of the most recent task, two build and fire ACTION_VIEW or ACTION_SEND intents from a
 * file or mail fields, and two wrap ArrayList lookups so that a null list reads as false. The
 * methods share no state and can be called in any order, and intent failures are printed and
 * swallowed rather than thrown.
 */
package com.gallabex.cmnobject.bll;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CmnObjectFuncs {

    /**
     * Returns an empty string when the task list or its top activity is missing, or when any
     * exception is thrown along the way.
     */
    public static String getRunningActivityName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return tasks.get(0).topActivity.getClassName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void openFile(Context context, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The extension is the text after the last dot, lower-cased with Locale.ROOT so the lookup
        // does not depend on the device locale: "report.PDF" gives "pdf", and a name without a dot
        // gives "".
        String ext = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            // When the platform map has no entry, pdf falls back to application/pdf and every
            // other extension falls back to the wildcard type.
            type = "pdf".equals(ext) ? "application/pdf" : "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start an activity from a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            // If no activity can handle the intent, the exception is printed and the call returns
            // normally.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEmail(Context context, String to, String subject, String text, String attachPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, to == null ? new String[0] : to.split(";"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (attachPath != null && attachPath.length() > 0) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachPath)));
            // With an attachment the generic binary type is set; otherwise message/rfc822 is set.
            intent.setType("application/octet-stream");
        } else {
            intent.setType("message/rfc822");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list gives false instead of throwing; contains compares with equals.
     */
    public static boolean isArrayListContainsString(ArrayList<String> arrayList, String value) {
        return arrayList != null && arrayList.contains(value);
    }

    /**
     * Removes only the first equal element and returns whether one was removed; a null list gives
     * false.
     */
    public static boolean removeStringFromArrayList(ArrayList<String> arrayList, String value) {
        return arrayList != null && arrayList.remove(value);
    }
}
