/*
 * Tests the bookshelf tab of HomeActivity. shelf(index) builds the home screen, switches to tab 2
 * and picks a segment: 0 shows documents in a list and 1 shows books in a grid. Tests first place
 * items on a user's shelf through ReadersTest.fetch calls to the server's shelf actions. They then
 * check the order, the per-book popup for download, read and detail, and long-press edit mode with
 * drag reordering, delete and move to top. They also check that document rows open
 * PubMedDetailActivity, and failure handling. clearFaults runs after every test, because the fault
 * keys and HttpDownLoadThread are shared across tests.
 */
package com.telrofen.xtmedic.books;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branomex.epubviewer.EPubActivity;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.activity.HomeActivity;
import com.telrofen.xtmedic.activity.Resource.PubMedDetailActivity;
import com.telrofen.xtmedic.activity.Selections.BookDetailActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;
import com.telrofen.xtmedic.vo.Selections.BookInfo;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.XtmServer;

@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    @After
    public void clearFaults() {
        // Removes each key any test here may set, even after a failed assertion, so the next test
        // gets normal answers.
        for (String key : new String[]{"cover/b2.png", "get_book_shelf", "get_doc_shelf", "epub/b3.epub"}) XtmServer.FAULTS.remove(key);
        // A test that stops the download thread and fails before restarting it would otherwise
        // leave the thread stopped for the next test.
        HttpDownLoadThread.getInstance().startThread();
    }

    static String ids(GridView grid) {
        StringBuilder s = new StringBuilder();
        // Ids are listed in adapter order, separated by single spaces, and trim drops the last
        // space, so ids 1, 6, 2, 3 give "1 6 2 3".
        for (int i = 0; i < grid.getAdapter().getCount(); i++) s.append(((BookInfo) grid.getAdapter().getItem(i)).getId()).append(' ');
        return s.toString().trim();
    }

    static PopupWindow popup() {
        // Gives the latest popup shown anywhere in the app, which is null before any popup has
        // been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void touch(View v, int action, View at) {
        // The event lands at the centre of "at" in its parent's coordinates, which match v's when
        // "at" is a child of v. For example, left 0, width 200, top 300 and height 240 give the
        // point (100, 420).
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0));
    }

    /** Holds a finger on a shelf cell for a long press. */
    static void longPress(GridView grid, int cell) {
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(cell));
        // Moves the main-looper clock 1.1 s ahead while the finger is still down, past the
        // platform's long-press timeout, so the grid's long press fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static ActivityController<HomeActivity> shelf(int index) throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Tab index 2 holds the shelf fragment whose segment control the wait looks for.
        HomeActivity.changeTab(2);
        Run.waitFor(() -> home.findViewById(R.id.fragment_bookshelf_segmentcontrol) != null);
        // Segment 0 is shown by default, so a tap is only needed for another index out of the 2
        // segments.
        if (index > 0) SelectionsTest.tap(home.findViewById(R.id.fragment_bookshelf_segmentcontrol), index, 2);
        return controller;
    }

    static ImageView cover(GridView grid, int cell) {
        return (ImageView) grid.getChildAt(cell).findViewById(R.id.gridadapter_bookshelf_book_imageview);
    }

    @Test
    public void shelfBooksAreReadDownloadedReorderedMovedToTopAndDeleted() throws Exception {
        User user = Run.signIn("13980000005", "pw8005");
        // Books are added in the order 3, 2, 6, 1, and the grid is expected to show them in
        // reverse, as "1 6 2 3".
        for (String id : new String[]{"3", "2", "6", "1"}) {
            ReadersTest.fetch("api?action=get_book_shelf&v=2&type=1&book_id=" + id + "&user_id=" + user.getId(), "shelf.json");
        }
        // With this cached cover deleted, the cover must be fetched again; the "500" fault makes
        // book 2 end with no cover file.
        new File(TelroFenDefines.Const_Cache_Dir + "实用内科学.jpg").delete();
        XtmServer.FAULTS.put("cover/b2.png", "500"); // book 2 has no cover file
        HomeActivity home = shelf(1).get();
        Run.waitFor(() -> home.findViewById(R.id.fragment_bookshelf_book_gridview) != null);
        GridView grid = (GridView) home.findViewById(R.id.fragment_bookshelf_book_gridview);
        // Waits for the laid-out children as well as the adapter count, because later steps use
        // getChildAt.
        Run.waitFor(() -> grid.getAdapter().getCount() == 4 && grid.getChildCount() == 4);
        assertEquals("1 6 2 3", ids(grid));

        // By the order above, cell 3 is book 3.
        grid.getChildAt(3).performClick(); // the EPUB book: download, then read it
        Run.waitFor(() -> popup() != null && popup().isShowing());
        TextView epub = (TextView) popup().getContentView().findViewById(R.id.popup_bookshelf_book_textview_epub);
        assertEquals(home.getString(R.string.bookshelf_book_downloadepub), epub.getText().toString());
        epub.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_ask_ok_button).performClick();
        Run.waitFor(() -> home.getString(R.string.bookshelf_book_readepub).equals(epub.getText().toString()));
        // Once the label reads "read", the grid cell's state text must show the downloaded state
        // too.
        assertEquals(home.getString(R.string.bookshelf_book_downloaded),
                ((TextView) grid.getChildAt(3).findViewById(R.id.gridadapter_bookshelf_book_textview_state)).getText().toString());
        epub.performClick();
        assertEquals(EPubActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Cell 1 is book 6; the detail item of its popup opens BookDetailActivity.
        grid.getChildAt(1).performClick();
        popup().getContentView().findViewById(R.id.popup_bookshelf_book_textview_detail).performClick();
        assertEquals(BookDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        View bar = home.findViewById(R.id.activity_home_bookshelf_edit_linearlayout_edit);
        // The first long press followed by a release only enters edit mode, which shows the edit
        // bar.
        longPress(grid, 0); // edit mode
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0));
        Run.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        // The second long press starts a drag; moving three times over cell 3 and releasing there
        // puts book 1 last, turning "1 6 2 3" into "6 2 3 1".
        longPress(grid, 0); // drag the first book down to the last place
        for (int i = 0; i < 3; i++) touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(3));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6 2 3 1", ids(grid));
        // After the move, cell 1 holds book 2, whose cover fetch failed, so it must show the
        // default image resource.
        assertEquals(R.drawable.ic_book_default, shadowOf(cover(grid, 1).getDrawable()).getCreatedFromResId()); // not book 6's cover

        // In edit mode a click selects instead of opening; deleting book 2 after the confirm
        // leaves "6 3 1" and ends edit mode.
        grid.getChildAt(1).performClick(); // still editing: choose a book and delete it
        home.findViewById(R.id.activity_home_bookshelf_edit_btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_ask_ok_button).performClick();
        Run.waitFor(() -> ShadowToast.showedToast(home.getString(R.string.cmn_delete_success)));
        assertEquals("6 3 1", ids(grid));
        assertNotEquals(View.VISIBLE, bar.getVisibility());

        // In a new edit session, cell 2 (book 1) is selected and moved to the top, giving "1 6 3".
        longPress(grid, 2);
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(2));
        Run.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        grid.getChildAt(2).performClick();
        home.findViewById(R.id.activity_home_bookshelf_edit_btn_top).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 6 3", ids(grid));
    }

    @Test
    public void shelfDocumentsOpenTheirDetail() throws Exception {
        User user = Run.signIn("13980000006", "pw8006");
        // Adds one document to this user's shelf; its resourceurl is built from the xtmedic.url
        // system property.
        ReadersTest.fetch("api?action=set_doc_shelf&v=2&type=0&model=0&doc_id=31000101&author=McMurray&title=Sacubitril"
                + "&resourceurl=" + System.getProperty("xtmedic.url") + "files/doc/31000101.pdf&user_id=" + user.getId(), "doc.json");
        HomeActivity home = shelf(0).get();
        Run.waitFor(() -> home.findViewById(R.id.view_cmnobject_xlist_listview) != null);
        ListView docs = ((PullToRefreshListView) home.findViewById(R.id.view_cmnobject_xlist_listview)).getRefreshableView();
        Run.waitFor(() -> docs.getAdapter().getCount() == 1);
        View row = RecommendTest.cell(docs, 0);
        // No file for this document is in the cache, so its row shows the not-downloaded state.
        assertEquals(home.getString(R.string.bookshelf_book_nodownload),
                ((TextView) row.findViewById(R.id.listadapter_bookshelf_literature_textview_state)).getText().toString());
        row.performClick();
        PubMedDetailActivity detail = AwardsTest.next(home, PubMedDetailActivity.class);
        Run.waitFor(() -> BookDetailTest.text(detail, R.id.activit_resource_pubmed_detail_textview_title).startsWith("Sacubitril-valsartan"));
    }

    @Test
    public void shelfFailuresCloseTheirDialogsAndDownloadsOutliveTheScreen() throws Exception {
        User user = Run.signIn("13980000007", "pw8007");
        ReadersTest.fetch("api?action=get_book_shelf&v=2&type=1&book_id=3&user_id=" + user.getId(), "shelf.json");
        // Both shelf queries are refused with error_code 1; the wait ends once no shown dialog is
        // still showing.
        XtmServer.FAULTS.put("get_book_shelf", "{\"error_code\":1,\"content\":\"\",\"msg\":\"busy\"}");
        XtmServer.FAULTS.put("get_doc_shelf", "{\"error_code\":1,\"content\":\"\",\"msg\":\"busy\"}");
        ActivityController<HomeActivity> controller = shelf(1);
        HomeActivity home = controller.get();
        Run.waitFor(() -> home.findViewById(R.id.fragment_bookshelf_book_gridview) != null
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)); // both lists: loading ends in the error view
        GridView grid = (GridView) home.findViewById(R.id.fragment_bookshelf_book_gridview);
        // Only the book fault is lifted, then the reload button in the no-data view next to the
        // grid, found through the grid's parent, loads the single book.
        XtmServer.FAULTS.remove("get_book_shelf");
        ((View) grid.getParent()).findViewById(R.id.tv_nodata_reflush).performClick();
        Run.waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);

        BookInfo book = (BookInfo) grid.getAdapter().getItem(0);
        String url = book.getEPubUrl();
        // Deleting the local EPUB makes the popup offer a download, and the "500" on its file
        // makes that download fail and its progress dialog close.
        new File(book.getEPubPath()).delete();
        XtmServer.FAULTS.put("epub/b3.epub", "500");
        grid.getChildAt(0).performClick();
        Run.waitFor(() -> popup() != null && popup().isShowing());
        TextView epub = (TextView) popup().getContentView().findViewById(R.id.popup_bookshelf_book_textview_epub);
        epub.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_ask_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        Run.waitFor(() -> !progress.isShowing()); // the download failed

        XtmServer.FAULTS.remove("epub/b3.epub");
        // Waits until HttpDownLoadThread reports no task for this URL, so the failed task is over
        // before the popup is read again.
        Run.waitFor(() -> HttpDownLoadThread.getInstance().isDownloading(url) == HttpDownLoadThread.None);
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.bookshelf_book_downloadepub), epub.getText().toString());
        HttpDownLoadThread.getInstance().stopThread(); // a slow line: the download is still to come when the user leaves
        epub.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_ask_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is destroyed while the download has not yet started; after the thread
        // resumes, the file must still appear.
        controller.pause().stop().destroy();
        HttpDownLoadThread.getInstance().startThread();
        Run.waitFor(() -> HttpDownLoadThread.getInstance().isDownloading(url) == HttpDownLoadThread.None);
        assertTrue(new File(book.getEPubPath()).exists());
    }
}
