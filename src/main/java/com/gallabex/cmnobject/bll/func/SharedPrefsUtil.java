/*
 * Reads and writes values in the app's private "Setting" preferences file. Ints, booleans and
 * strings map directly to SharedPreferences. String lists are joined into one string with the
 * %Splitter% marker and split back on read, and SimpleHisInfo lists are stored the same way, each
 * entry a JSON object of name, time and year. isArrayListContainItem reads such a stored list and
 * searches it through CmnObjectFuncs.
 */
package com.gallabex.cmnobject.bll.func;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.vo.SimpleHisInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefsUtil {

    /**
     * Delimiter between list entries; an entry that itself contains this text comes back as two
     * entries.
     */
    private static final String Splitter = "%Splitter%";
    public static final String SETTING = "Setting";

    public static void putValue(Context context, String key, int value) {
        SharedPreferences sharedPre = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        Editor editor = sharedPre.edit();
        editor.putInt(key, value);
        // commit writes synchronously, blocking the caller until the file is saved.
        editor.commit();
    }

    public static void putValue(Context context, String key, boolean value) {
        SharedPreferences sharedPre = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        Editor editor = sharedPre.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putValue(Context context, String key, String value) {
        SharedPreferences sharedPre = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        Editor editor = sharedPre.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putValue(Context context, String key, ArrayList<String> value) {
        SharedPreferences sharedPre = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        Editor editor = sharedPre.edit();

        String resultString = "";

        for (int i = 0; i < value.size(); i++) {
            String item = value.get(i);
            resultString += Splitter + item;
        }
        // Every entry was prefixed with the marker, so only the leading one is dropped: ["a","b"]
        // builds "%Splitter%a%Splitter%b", then "a%Splitter%b". An empty list stores "".
        // replaceFirst takes a regex, and the marker matches literally since % is not special.
        resultString = resultString.replaceFirst(Splitter, "");

        editor.putString(key, resultString);
        editor.commit();
    }

    public static void putValue(Context context, String key, String name, ArrayList<SimpleHisInfo> value) {
        SharedPreferences sharedPre = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        Editor editor = sharedPre.edit();

        String resultString = "";

        for (int i = 0; i < value.size(); i++) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", value.get(i).getName());
                jsonObject.put("time", value.get(i).getTime());
                jsonObject.put("year", value.get(i).getYear());

                resultString += Splitter + jsonObject.toString();
            } catch (JSONException e) {
                // An entry that fails to build is left out and the rest are still stored.
                e.printStackTrace();
            }
        }
        resultString = resultString.replaceFirst(Splitter, "");

        editor.putString(key, resultString);
        editor.commit();
    }

    public static int getValue(Context context, String key, int defValue) {
        SharedPreferences sharedPre = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // getInt throws ClassCastException if the key holds a value of another type.
        int value = sharedPre.getInt(key, defValue);
        return value;
    }

    public static boolean getValue(Context context, String key, boolean defValue) {
        SharedPreferences sharedPre = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        boolean value = sharedPre.getBoolean(key, defValue);
        return value;
    }

    public static String getValue(Context context, String key, String defValue) {
        SharedPreferences sharedPre = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        String value = sharedPre.getString(key, defValue);
        return value;
    }

    public static ArrayList<String> getValue(Context context, String key) {
        SharedPreferences sharedPre = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        String value = sharedPre.getString(key, "");
        // A missing key and a stored empty list both read back as an empty list, never null.
        if (value.isEmpty()) {
            ArrayList<String> arrayList = new ArrayList<String>();
            return arrayList;
        } else {
            // split drops trailing empty entries, so "a%Splitter%" reads back as ["a"] and a list
            // holding only "" reads back empty.
            String[] strings = value.split(Splitter);
            ArrayList<String> result = new ArrayList<String>();
            for (int i = 0; i < strings.length; i++) {
                result.add(strings[i]);
            }
            return result;
        }
    }

    public static ArrayList<SimpleHisInfo> getValue(Context context, String key, List<SimpleHisInfo> item) {
        SharedPreferences sharedPre = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        String value = sharedPre.getString(key, "");
        Log.i("kiki", "getValue:"+value);

        if (value.isEmpty()) {
            ArrayList<SimpleHisInfo> arrayList = new ArrayList<SimpleHisInfo>();
            return arrayList;
        } else {
            String[] strings = value.split(Splitter);
            ArrayList<SimpleHisInfo> result = new ArrayList<SimpleHisInfo>();
            for (int i = 0; i < strings.length; i++) {
                try {
                    JSONObject jsonObject = new JSONObject(strings[i]);
                    SimpleHisInfo info = new SimpleHisInfo();
                    // optString yields "" for a missing field rather than failing.
                    info.setName(jsonObject.optString("name"));
                    info.setYear(jsonObject.optString("year"));
                    info.setTime(jsonObject.optString("time"));
                    result.add(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Stops at the first entry that is not valid JSON and returns those parsed
                    // before it.
                    break;
                }
            }
            return result;
        }
    }

    public static void removeValue(Context context, String key) {
        SharedPreferences sharedPre = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        Editor editor = sharedPre.edit();
        editor.remove(key);
        editor.commit();
    }

    public static boolean isArrayListContainItem(Context context, String arraykey, String itemId) {
        boolean bContains = false;
        // Reads and splits the whole stored list on every check.
        ArrayList<String> qiKanArrayList = SharedPrefsUtil.getValue(context, arraykey);
        if (qiKanArrayList != null) {
            bContains = CmnObjectFuncs.isArrayListContainsString(qiKanArrayList, itemId);
        }
        return bContains;
    }
}
