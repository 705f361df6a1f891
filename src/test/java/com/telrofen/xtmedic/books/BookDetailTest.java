/*
 * Drives the book detail screen under Robolectric against the server that Run.server() starts once
 * per class. start() puts a BookInfo holding only an id into the shared DataStoreOpt slot
 * "DataStoreId_Key" and launches BookDetailActivity with that key as an extra. loaded() then
 * blocks until the name view is filled. The tests walk the tabs, related books, shelf and share
 * buttons, and the EPUB and PDF download-then-read flow. The last test also covers failure paths
 * set up through XtmServer.FAULTS entries, which it removes in a finally block. Because the slot
 * and the fault map are shared statics, each test must seed first, then launch, then wait.
 */
package com.telrofen.xtmedic.books;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.branomex.epubviewer.EPubActivity;
import com.telrofen.xtmedic.activity.Selections.BookDetailActivity;
import com.telrofen.xtmedic.activity.pdf.PdfReadActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Selections.BookInfo;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.XtmServer;

@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    /** Opens a book's detail as the lists do: a BookInfo with only its id under "DataStoreId_Key". */
    static ActivityController<BookDetailActivity> open(String id) throws Exception {
        // Callers that must not wait for the name to fill, such as the result_search fault case in
        // the third test, call start() alone instead.
        return loaded(start(id));
    }

    static ActivityController<BookDetailActivity> start(String id) {
        BookInfo book = new BookInfo();
        book.setId(id);
        // The slot is created before it is updated; the activity finds the book only through the
        // key string passed in the intent below, so both must use the same key.
        DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
        DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", book);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        // The extra carries the store key, not the book itself.
        intent.putExtra("IntentParam_User1", "DataStoreId_Key");
        // setup() takes the activity through create, start and resume, so it is on screen but its
        // network answers may not have arrived yet.
        return Robolectric.buildActivity(BookDetailActivity.class, intent).setup();
    }

    static ActivityController<BookDetailActivity> loaded(ActivityController<BookDetailActivity> c) throws Exception {
        // The name view stays empty until the detail answer is shown, so a non-empty name is the
        // sign that the book has loaded.
        Run.waitFor(() -> text(c.get(), R.id.activity_selections_book_detail_textview_name).length() > 0);
        return c;
    }

    static String text(Activity a, int id) {
        // The id must name a TextView in the activity; a missing view gives a NullPointerException
        // and any other view type gives a ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheBookItsTabsAndIsCollectedAndShared() throws Exception {
        Run.signIn("13980000001", "pw8001");
        ActivityController<BookDetailActivity> c = open("6");
        BookDetailActivity a = c.get();
        assertEquals("Braunwald's Heart Disease", text(a, R.id.activity_selections_book_detail_textview_name));
        Run.waitFor(() -> text(a, R.id.fragment_book_detail_textview_isbn).length() > 0);
        assertTrue(text(a, R.id.fragment_book_detail_textview_describe).length() > 0);

        // Picks the third of three segments; the related list view only exists once that tab is
        // shown, hence the wait for non-null before the cast.
        SelectionsTest.tap(a.findViewById(R.id.activity_selections_book_detail_segment_control), 2, 3);
        Run.waitFor(() -> a.findViewById(R.id.fragment_book_related_imagehlistview_related) != null);
        AdapterView<?> related = (AdapterView<?>) a.findViewById(R.id.fragment_book_related_imagehlistview_related);
        Run.waitFor(() -> related.getAdapter() != null && related.getAdapter().getCount() > 0);
        RecommendTest.cell(related, 0).performClick();
        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity below
        // takes it to build the second detail.
        Run.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The first detail is paused and stopped as if covered, and the second must show a
        // different name than the first.
        c.pause().stop();
        BookDetailActivity other = loaded(Robolectric.buildActivity(BookDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup()).get();
        assertNotEquals(text(a, R.id.activity_selections_book_detail_textview_name), text(other, R.id.activity_selections_book_detail_textview_name));
        other.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Brings the first detail back through restart, start and resume, as after returning from
        // the second, before the test continues on it.
        c.restart().start().resume();

        SelectionsTest.tap(a.findViewById(R.id.activity_selections_book_detail_segment_control), 1, 3);
        Run.waitFor(() -> a.findViewById(R.id.fragment_book_comments_textview_score) != null);
        // Tab index 1 is the comments tab; the score line must match this text exactly.
        assertEquals("Rating: 4.8 (450 ratings)", text(a, R.id.fragment_book_comments_textview_score));
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_book_comments_webview).getVisibility());

        // showedToast looks at every toast since the last reset, so without it an earlier add
        // message would satisfy the wait at once.
        ShadowToast.reset(); // the other test's downloads also add to the shelf
        // The shelf button toggles: the first click adds and the second removes, each confirmed by
        // its own toast.
        a.findViewById(R.id.activity_selections_book_detail_imgbtn_bookshelf).performClick();
        Run.waitFor(() -> ShadowToast.showedToast(a.getString(R.string.bookshelf_success_add)));
        a.findViewById(R.id.activity_selections_book_detail_imgbtn_bookshelf).performClick();
        Run.waitFor(() -> ShadowToast.showedToast(a.getString(R.string.bookshelf_success_remove)));

        a.findViewById(R.id.activity_selections_book_detail_imgbtn_share).performClick();
        // Sharing opens a list dialog; item 0 is chosen and the done toast ends the test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Run.waitFor(() -> ShadowToast.showedToast(a.getString(R.string.sharesdk_done)));
    }

    /** Taps a format button that offers a download, agrees to the size asked, and waits until it offers reading. */
    static void download(BookDetailActivity a, int button, int readLabel) throws Exception {
        // The first click on a download-labelled button asks first; the dialog's OK button starts
        // the download.
        a.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_ask_ok_button).performClick();
        // The label switching to the read label marks the download as finished.
        Run.waitFor(() -> a.getString(readLabel).equals(text(a, button)));
        assertEquals(100, ((ProgressBar) a.findViewById(R.id.dialog_progress_progressbar)).getProgress());
        // The back-reference \1 requires both sizes in the parentheses to be equal, so
        // "(2.23K/2.23K)" passes and "(1.10K/2.23K)" fails.
        assertTrue(text(a, R.id.tv_down_msg).matches(".*\\((.+)/\\1\\)")); // "Downloading…(2.23K/2.23K)"
        assertEquals(View.GONE, a.findViewById(R.id.ll_download).getVisibility());
        Run.waitFor(() -> ShadowToast.showedToast(a.getString(R.string.bookshelf_success_add))); // put on the shelf too
        // With the read label showing, this second click starts the reader; the caller collects
        // its intent with getNextStartedActivity.
        a.findViewById(button).performClick();
    }

    @Test
    public void epubAndPdfAreDownloadedWithProgressThenRead() throws Exception {
        Run.signIn("13980000002", "pw8002");
        BookDetailActivity a = open("11").get();
        // The EPUB button must start out with the download label so that download() meets the
        // confirm dialog.
        assertEquals(a.getString(R.string.selections_book_downloadepub), text(a, R.id.activity_selections_book_detail_btn_epub));
        download(a, R.id.activity_selections_book_detail_btn_epub, R.string.selections_book_readepub);
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(EPubActivity.class.getName(), read.getComponent().getClassName());
        EPubActivity epub = Robolectric.buildActivity(EPubActivity.class, read).setup().get();
        // The reader title shows the book name with the current position over the total.
        assertEquals("Adams and Victor's Principles of Neurology (1/3)", text(epub, com.branomex.epubviewer.R.id.epub_title));
        assertTrue(text(epub, com.branomex.epubviewer.R.id.activity_epubviewer_textview).length() > 0);

        // A second detail, for a book with a PDF, is opened while the first is still alive; each
        // activity's started intents are read from its own shadow.
        BookDetailActivity b = open("2").get();
        download(b, R.id.activity_selections_book_detail_btn_pdf, R.string.selections_book_readpdf);
        read = shadowOf(b).getNextStartedActivity();
        assertEquals(PdfReadActivity.class.getName(), read.getComponent().getClassName());
        PdfReadActivity pdf = Robolectric.buildActivity(PdfReadActivity.class, read).setup().get();
        Run.waitFor(() -> pdf.findViewById(R.id.fragment_pdf_textview_page) != null);
        // Only the "1 / " prefix is checked, so any page count is accepted.
        assertTrue(text(pdf, R.id.fragment_pdf_textview_page).startsWith("1 / "));
    }

    @Test
    public void coverComesAfterTheDetailAndFailuresAreToldOrUndone() throws Exception {
        Run.signIn("13980000018", "pw8018");
        // Deleting the cached cover and stopping the shared HttpDownLoadThread makes the detail
        // open with no cover, so the test can watch the cover arrive later. The finally block
        // restarts the thread even if open() throws.
        new File(TelroFenDefines.Const_Cache_Dir + "DeVita, Hellman, and Rosenberg's Cancer: Principles and Practice of Oncology.jpg").delete();
        HttpDownLoadThread.getInstance().stopThread();
        BookDetailActivity a;
        try {
            a = open("9").get();
        } finally {
            HttpDownLoadThread.getInstance().startThread();
        }
        ImageView cover = (ImageView) a.findViewById(R.id.activity_selections_book_detail_imageview_cover);
        // The placeholder drawable is kept by reference; the wait ends when the view holds a
        // different drawable object.
        Drawable none = cover.getDrawable();
        Run.waitFor(() -> cover.getDrawable() != none);

        // A reply with a nonzero error_code and a msg, used to show how the screens handle a
        // refused request.
        String fault = "{\"error_code\":1,\"content\":\"\",\"msg\":\"busy\"}";
        try {
            // A "500" entry for the EPUB file path makes the download fail. The panel must then
            // hide and the button return to its download label.
            XtmServer.FAULTS.put("files/epub/b9.epub", "500");
            a.findViewById(R.id.activity_selections_book_detail_btn_epub).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_ask_ok_button).performClick();
            // idle() runs the queued main-looper tasks so the start and failure callbacks run
            // before the polling begins.
            shadowOf(Looper.getMainLooper()).idle(); // the download starts, and fails
            Run.waitFor(() -> a.findViewById(R.id.ll_download).getVisibility() == View.GONE
                    && a.getString(R.string.selections_book_downloadepub).equals(text(a, R.id.activity_selections_book_detail_btn_epub)));

            XtmServer.FAULTS.put("get_queryRelated_Ebooks", fault);
            View tabs = a.findViewById(R.id.activity_selections_book_detail_segment_control);
            SelectionsTest.tap(tabs, 2, 3);
            Run.waitFor(() -> ShadowToast.showedToast(a.getString(R.string.http_network_error)));
            ShadowToast.reset();
            // A success code with one empty object must also end in the network error toast; going
            // to tab 0 and back to 2 makes the related tab load again.
            XtmServer.FAULTS.put("get_queryRelated_Ebooks", "{\"error_code\":0,\"content\":[{}]}");
            SelectionsTest.tap(tabs, 0, 3);
            SelectionsTest.tap(tabs, 2, 3);
            Run.waitFor(() -> ShadowToast.showedToast(a.getString(R.string.http_network_error)));

            // start() is used rather than open(): with the detail query refused, the name never
            // fills and loaded() would wait in vain, while the msg "busy" is expected as a toast.
            XtmServer.FAULTS.put("result_search", fault);
            start("9");
            Run.waitFor(() -> ShadowToast.showedToast("busy"));
        } finally {
            // All three keys are removed even when an assertion fails, so later tests get normal
            // answers.
            XtmServer.FAULTS.remove("files/epub/b9.epub");
            XtmServer.FAULTS.remove("get_queryRelated_Ebooks");
            XtmServer.FAULTS.remove("result_search");
        }
    }
}
