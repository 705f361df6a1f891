/*
 * Tests the EPUB and PDF readers directly, on files that fetch() copies from the server into the
 * cache. The EPUB part turns a page and checks the position in the title. The PDF part signs in,
 * registers two mail addresses, and opens the PDF through UtilMedic.jumpPdf. It then pages forward
 * and mails the file to both addresses, checking the ACTION_SEND intent. Other test classes reuse
 * fetch() to call server actions for their own setup.
 */
package com.telrofen.xtmedic.books;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import com.branomex.epubviewer.EPubActivity;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.activity.pdf.PdfReadActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReadersTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    /** Asks the server stand-in for a path, as the app's downloads and other screens would; returns the body saved in the cache. */
    static File fetch(String path, String name) throws Exception {
        // The name is appended straight to Const_Cache_Dir, so that value must end with a path
        // separator; a second fetch with the same name overwrites the file because of
        // REPLACE_EXISTING.
        File file = new File(TelroFenDefines.Const_Cache_Dir + name);
        // mkdirs creates a missing cache directory so the copy does not fail; its result is
        // ignored when the directory already exists.
        file.getParentFile().mkdirs();
        // The xtmedic.url property must be set and end with "/", since the path is appended
        // directly; try-with-resources closes the stream even if the copy throws.
        try (InputStream in = new URL(System.getProperty("xtmedic.url") + path).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    @Test
    public void readersPageThroughAndMailThePdfToSavedAddresses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EPubActivity.class);
        intent.putExtra("BOOKPATH_EXTRA", fetch("files/epub/b3.epub", "b3.epub").getPath());
        intent.putExtra("BOOKNAME_EXTRA", "Williams");
        EPubActivity epub = Robolectric.buildActivity(EPubActivity.class, intent).setup().get();
        // Reaches the page control by position: the first child of the content view, then its last
        // child, then that group's second child, whose click must move the title to "(2/3)".
        ViewGroup root = (ViewGroup) ((ViewGroup) epub.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1).performClick();
        assertEquals("Williams (2/3)", BookDetailTest.text(epub, com.branomex.epubviewer.R.id.epub_title));

        User user = Run.signIn("13980000003", "pw8003");
        for (String mail : new String[]{"a8@example.org", "b8@example.org"}) {
            // The same response file is overwritten on each call; only the server-side effect of
            // adding the address matters.
            fetch("addUserMail.do?type=2&username=x&userid=" + user.getId() + "&email=" + mail, "mail.json");
        }
        String pdfPath = fetch("files/pdf/b2.pdf", "b2.pdf").getPath();
        UtilMedic.jumpPdf(pdfPath, "实用内科学", epub); // as the detail and the shelf open a PDF
        // jumpPdf starts PdfReadActivity from the EPUB activity, so the intent is taken from that
        // activity's shadow.
        PdfReadActivity pdf = Robolectric.buildActivity(PdfReadActivity.class,
                shadowOf(epub).getNextStartedActivity()).setup().get();
        Run.waitFor(() -> pdf.findViewById(R.id.fragment_pdf_textview_page) != null);
        assertEquals("1 / 3", BookDetailTest.text(pdf, R.id.fragment_pdf_textview_page));
        pdf.findViewById(R.id.fragment_pdf_button_next).performClick();
        // The next button moves one page, from "1 / 3" to "2 / 3".
        assertEquals("2 / 3", BookDetailTest.text(pdf, R.id.fragment_pdf_textview_page));
        assertEquals("实用内科学", BookDetailTest.text(pdf, R.id.title_textview_title));

        pdf.findViewById(R.id.title_imagebutton_right).performClick();
        // The right title button opens an address chooser; the wait covers the dialog and its list
        // both being present.
        Run.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dlc_lv_list) != null);
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView mails = (ListView) choose.findViewById(R.id.dlc_lv_list);
        assertEquals(2, mails.getAdapter().getCount());
        // Clicking both rows selects both addresses, so the send intent carries 2 recipients and
        // the PDF's file Uri as its stream.
        RecommendTest.cell(mails, 0).performClick();
        RecommendTest.cell(mails, 1).performClick();
        choose.findViewById(R.id.dlc_ok).performClick();
        Run.waitFor(() -> shadowOf(pdf).peekNextStartedActivity() != null);
        Intent send = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(2, send.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertEquals(Uri.fromFile(new File(pdfPath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
