/*
 * Reads an EPUB archive from the path in the launching intent and shows it one chapter at a time
 * as simple HTML text. openBook follows container.xml to the package document, maps manifest ids
 * to paths and lists the spine's chapters in order, parsing with the regular expressions in
 * findTags and getAttribute. showChapter reads one listed entry, keeps its body and renders it,
 * and the previous and next handlers move mChapterIndex within the list. The ZipFile stays open
 * between chapters until onDestroy.
 */
package com.branomex.epubviewer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EPubActivity extends Activity {
    public static final String BOOKPATH_EXTRA = "BOOKPATH_EXTRA";
    public static final String BOOKNAME_EXTRA = "BOOKNAME_EXTRA";

    private TextView mTitleTextView = null;
    private TextView mTextView = null;
    /**
     * Opened once by openBook and read again by every showChapter call, so it has to stay open
     * until onDestroy.
     */
    private ZipFile mZipFile = null;
    private String mBookName = "";
    private ArrayList<String> mChapterList = new ArrayList<String>();
    private int mChapterIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epub_viewer);
        mTitleTextView = (TextView) findViewById(R.id.epub_title);
        mTextView = (TextView) findViewById(R.id.activity_epubviewer_textview);

        if (getIntent().hasExtra(BOOKNAME_EXTRA)) {
            mBookName = getIntent().getStringExtra(BOOKNAME_EXTRA);
        }
        // Any failure while opening or parsing lands here, such as a container.xml with no
        // rootfile; clearing the list sends the activity to the no-book message instead of a
        // partial chapter list.
        try {
            openBook(getIntent().getStringExtra(BOOKPATH_EXTRA));
        } catch (Exception e) {
            e.printStackTrace();
            mChapterList.clear();
        }

        if (mChapterList.isEmpty()) {
            mTitleTextView.setText(mBookName);
            mTextView.setText(R.string.no_epub_found);
        } else {
            showChapter(0);
        }
    }

    private void openBook(String path) throws Exception {
        mZipFile = new ZipFile(path);
        String opfPath = getAttribute(findTags(readEntry("META-INF/container.xml"), "rootfile").get(0), "full-path");
        String opf = readEntry(opfPath);
        // Manifest hrefs are relative to the package document's directory: "OEBPS/content.opf"
        // gives "OEBPS/", and a root-level "content.opf" gives lastIndexOf -1 plus 1, an empty
        // base.
        String base = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);

        HashMap<String, String> manifest = new HashMap<String, String>();
        for (String item : findTags(opf, "item")) {
            manifest.put(getAttribute(item, "id"), getAttribute(item, "href"));
        }
        // Spine order decides chapter order; hrefs are percent-decoded ("ch%201.xhtml" becomes "ch
        // 1.xhtml"), and an itemref whose id is unknown or whose file is absent from the archive
        // is skipped.
        for (String itemRef : findTags(opf, "itemref")) {
            String href = manifest.get(getAttribute(itemRef, "idref"));
            if (href != null && mZipFile.getEntry(base + Uri.decode(href)) != null) {
                mChapterList.add(base + Uri.decode(href));
            }
        }
    }

    private String readEntry(String name) throws Exception {
        ZipEntry entry = mZipFile.getEntry(name);
        InputStream in = mZipFile.getInputStream(entry);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    private static ArrayList<String> findTags(String xml, String name) {
        ArrayList<String> tags = new ArrayList<String>();
        // The optional prefix allows namespaced tags; the required whitespace after the name keeps
        // "item" from matching "itemref", and also means a tag with no attributes is never found.
        Matcher matcher = Pattern.compile("<(\\w+:)?" + name + "\\s[^>]*>").matcher(xml);
        while (matcher.find()) {
            tags.add(matcher.group());
        }
        return tags;
    }

    private static String getAttribute(String tag, String name) {
        // The leading whitespace stops a longer name ending in the same letters from matching; the
        // value may not contain either quote, and an absent attribute gives "".
        Matcher matcher = Pattern.compile("\\s" + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(tag);
        return matcher.find() ? matcher.group(1) : "";
    }

    private void showChapter(int index) {
        mChapterIndex = index;
        // The position is one-based: index 2 of 10 chapters shows "(3/10)" after the book name.
        mTitleTextView.setText(mBookName + " (" + (index + 1) + "/" + mChapterList.size() + ")");
        String html = "";
        try {
            html = readEntry(mChapterList.get(index));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Greedy and DOTALL, so it spans the first body tag to the last closing one across lines;
        // text without a body is rendered whole, and an unreadable entry shows empty.
        Matcher matcher = Pattern.compile("<body[^>]*>(.*)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
        mTextView.setText(Html.fromHtml(matcher.find() ? matcher.group(1) : html));
        ((View) mTextView.getParent()).scrollTo(0, 0);
    }

    public void onPrevChapterClick(View view) {
        if (mChapterIndex > 0) {
            showChapter(mChapterIndex - 1);
        }
    }

    public void onNextChapterClick(View view) {
        // With an empty list size minus one is -1, so this only shows the end-of-book toast.
        if (mChapterIndex < mChapterList.size() - 1) {
            showChapter(mChapterIndex + 1);
        } else {
            Toast.makeText(this, R.string.end_of_book, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mZipFile != null) {
                mZipFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
