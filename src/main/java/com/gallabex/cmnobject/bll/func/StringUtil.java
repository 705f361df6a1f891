/*
 * Stateless string helpers: MD5 hex digests, thousands grouping of whole numbers, an email shape
 * check, date parsing and formatting in the default locale, detection of CJK ideographs, and
 * case-insensitive highlighting of a keyword in red. Both regex patterns are compiled once and
 * shared by all calls.
 */
package com.gallabex.cmnobject.bll.func;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * Any single char in the U+3400–U+9FFF or U+F900–U+FAFF range counts as a match.
     */
    private static final Pattern CHINESE = Pattern.compile("[\u3400-\u9fff\uf900-\ufaff]");

    public static String cvtStringToMD5(String str) {
        // Null is hashed as the empty string; the digest of the UTF-8 bytes is written as 32
        // lowercase hex chars.
        if (str == null) {
            str = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns each byte into the range 0–255, so -1 prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getNumForFinance(String num) {
        if (num == null) {
            return "";
        }
        try {
            // Only trimmed whole numbers parse, grouped with the default locale's separator, for
            // example "1,234,567" in English; "12.5" or "abc" are returned unchanged.
            return new DecimalFormat("#,###").format(Long.parseLong(num.trim()));
        } catch (NumberFormatException e) {
            return num;
        }
    }

    public static boolean isEmail(String email) {
        // The whole trimmed string must match: a local part, an @, and a domain with a dot and a
        // letters-only suffix of two or more characters.
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static Date getStrData(String str) {
        try {
            // Expects "yyyy-MM-dd HH:mm:ss"; null or unparsable input falls back to the current
            // time instead of failing.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(str);
        } catch (Exception e) {
            e.printStackTrace();
            return new Date();
        }
    }

    public static String getTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static boolean isContainChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    public static SpannableStringBuilder highlight(String text, String keywords) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (text == null || keywords == null || keywords.length() == 0) {
            return builder;
        }
        int len = keywords.length();
        int i = 0;
        // Scans left to right and skips past each match, so matches never overlap: the text "aaa"
        // with the keyword "aa" colours only the first two chars.
        while (i + len <= text.length()) {
            if (text.regionMatches(true, i, keywords, 0, len)) {
                builder.setSpan(new ForegroundColorSpan(Color.RED), i, i + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += len;
            } else {
                i++;
            }
        }
        return builder;
    }
}
