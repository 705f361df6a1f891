// Stand-in for MuPDF's renderer: checks the PDF header, counts page objects and draws blank numbered pages.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private int mPageCount = 0;

    public MuPDFCore(Context context, String path) throws Exception {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        String text = new String(data, "ISO-8859-1");
        if (!text.startsWith("%PDF")) {
            throw new Exception("Not a PDF file: " + path);
        }
        // Counts page objects with a regex over the raw bytes instead of parsing the document as
        // MuPDF does.
        Matcher matcher = Pattern.compile("/Type\\s*/Page(?!s)").matcher(text);
        while (matcher.find()) {
            mPageCount++;
        }
    }

    public int countPages() {
        return mPageCount;
    }

    /**
     * Returns a white page showing only its 1-based number, unlike MuPDF, which renders the page's
     * content.
     */
    public Bitmap drawPage(int page, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(w / 10f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(page + 1), w / 2f, h / 2f, paint);
        return bitmap;
    }

    public void onDestroy() {
        // the stand-in keeps no native document open
    }
}
