/*
 * Exercises the search result screens under Robolectric against the test server.
 * SearchListActivity shows four result pages in a view pager: PubMed, Chinese literature, e-books
 * and guides at positions 0 to 3. SearchListActivity2 shows one list and switches source with
 * title tabs. Static helpers start an activity with the word in the IntentParam_User1 extra, find
 * a page fragment by its pager tag, and drive the pull-to-refresh list through the sort popup,
 * synthetic drags and scroll-state callbacks. Each test waits on server answers with Run.waitFor,
 * checks the "1 to N of M" info line and row contents after sorting and paging, opens a detail
 * screen and checks the empty-result page. Canned answers put into XtmServer.FAULTS are removed in
 * a finally block.
 */
package com.telrofen.xtmedic.resource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.activity.Resource.PubMedDetailActivity;
import com.telrofen.xtmedic.activity.Selections.BookDetailActivity;
import com.telrofen.xtmedic.activity.Resource.SearchListActivity;
import com.telrofen.xtmedic.activity.Resource.SearchListActivity2;
import com.telrofen.xtmedic.activity.Resource.WenXianDetailActivity;
import com.telrofen.xtmedic.vo.Selections.BookInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.XtmServer;

@RunWith(RobolectricTestRunner.class)
public class SearchListTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    /**
     * Builds SearchListActivity with the search word as the IntentParam_User1 extra, and setup()
     * runs it through resume.
     */
    static SearchListActivity open(String word) {
        return Robolectric.buildActivity(SearchListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class).putExtra("IntentParam_User1", word)).setup().get();
    }

    /**
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". Only pages the
     * pager has built can be found, so a page not yet built gives a null fragment here; that is
     * why tabs 2 and 3 are reached through tab() first.
     */
    static View page(SearchListActivity a, int tab) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity2_resource_search_list_viewpager + ":" + tab).getView();
    }

    /**
     * Result pages and SearchListActivity2 use this same id for their PullToRefreshListView, so
     * one helper serves both.
     */
    static ListView list(View page) {
        return ((PullToRefreshListView) page.findViewById(R.id.view_cmnobject_xlist_listview)).getRefreshableView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row from the adapter instead of reading the ListView's children, so rows can
     * be checked even when the list has not laid them out.
     */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * The sort bar opens a popup window. The helper takes the latest popup the application shadow
     * recorded, builds the row at index from the popup's list and clicks it, then idles the looper
     * so work posted by the choice runs.
     */
    static void sortBy(View page, int index) {
        page.findViewById(R.id.fragment_resource_cmn_list_ll_sort).performClick();
        ListView sorts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pcl_lv_list);
        sorts.getAdapter().getView(index, null, sorts).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its end and drags it up by 200 px, as a pull to load the next page. */
    static void pullUp(View page) {
        View v = page.findViewById(R.id.view_cmnobject_xlist_listview);
        ListView l = ((PullToRefreshListView) v).getRefreshableView();
        // Selecting the last row puts the list at its end, where an upward drag counts as a
        // pull-up rather than a plain scroll.
        l.setSelection(l.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        drag(v, 300, 100);
    }

    /** Drags the view from one height to another in two moves, and lets go. */
    static void drag(View v, float from, float to) {
        // All four events share one timestamp, x 100 and meta state 0. Action codes travel in the
        // float array next to the y values and are cast back to int. For 300 to 100, the events
        // are down at 300, a move to 200 (the midpoint), a move to 100 and up at 100.
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, (from + to) / 2}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
        }
    }

    /** Scrolls the list to its end and lets it rest there; true when that starts loading a next page. */
    static boolean scrollToEnd(View root) {
        PullToRefreshListView v = (PullToRefreshListView) root.findViewById(R.id.view_cmnobject_xlist_listview);
        ListView l = v.getRefreshableView();
        l.setSelection(l.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Setting the selection reports no scroll state, so the PullToRefreshListView's own
        // listener is called with SCROLL_STATE_IDLE; that idle callback is what may start the
        // next-page load.
        v.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The visibility of child 2 of the PullToRefreshListView is what the callers read as "a
        // next page started loading".
        return v.getChildAt(2).isShown();
    }

    /** Taps the result tab i in the tab row and gives its page. */
    static View tab(SearchListActivity a, int i) {
        ((android.widget.GridView) a.findViewById(R.id.activity2_resource_search_list_gridview)).getChildAt(i).performClick();
        // Idling after the tap lets the pager switch and build that page's fragment before page()
        // looks it up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return page(a, i);
    }

    /**
     * Waits for an exact count: a list that grows past n never satisfies it, and neither does a
     * missing adapter.
     */
    static void waitRows(ListView list, int n) throws Exception {
        Run.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
    }

    @Test
    public void pubMedSearchSortPageAndNoResults() throws Exception {
        SearchListActivity a = open("heart failure");
        assertEquals("heart failure", text(a.getWindow().getDecorView(), R.id.activity2_resource_search_list_textview_title));
        View page = page(a, 0);
        ListView list = list(page);
        // The first page holds 20 of the server's 23 hits, hence "1 to 20 of 23".
        waitRows(list, 20);
        assertEquals("1 to 20 of 23", text(page, R.id.fragment_resource_cmn_list_textview_info));

        sortBy(page, 2); // by publication date
        assertTrue(text(page, R.id.fragment_resource_cmn_list_textview_sort).contains(a.getString(R.string.resource_pubmed_sort_fbrq)));
        Run.waitFor(() -> text(row(list, 1), R.id.listadapter_resource_pubmed_source).contains("2020")); // the newest first
        // The pull-up loads the last 3 hits: 20 + 3 = 23 rows, and the info line closes at 23 of
        // 23.
        pullUp(page);
        waitRows(list, 23);
        assertEquals("1 to 23 of 23", text(page, R.id.fragment_resource_cmn_list_textview_info));

        // the page's view, taken down and made again, keeps its rows
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment pubmed = fm.findFragmentByTag("android:switcher:" + R.id.activity2_resource_search_list_viewpager + ":0");
        // Each transaction is executed at once, so the detach tears down the fragment's view and
        // the attach builds a new one before the count is read; the new list must hold all 23
        // rows, not only the first page.
        fm.beginTransaction().detach(pubmed).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(pubmed).commit();
        fm.executePendingTransactions();
        assertEquals(23, list(pubmed.getView()).getAdapter().getCount());

        row(list, 0).performClick();
        // Polls because the detail screen may start after the click returns.
        Run.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(PubMedDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A word with no hits, in a second activity: its PubMed page must show the no-data view
        // with the PubMed-specific text.
        View none = page(open("xyzzyq"), 0);
        Run.waitFor(() -> none.findViewById(R.id.has_nodata).isShown());
        assertEquals(a.getString(R.string.resource_nodata_pubmed), text(none, R.id.tv_nodata_title));
    }

    @Test
    public void chineseLiteratureSearchSortPageAndNoResults() throws Exception {
        SearchListActivity a = open("高血压");
        View page = page(a, 1);
        ListView list = list(page);
        Run.waitFor(() -> list.getAdapter().getCount() > 0);
        // Two hits fit on one page, so the info line reads 1 to 2 of 2.
        assertEquals("1 to 2 of 2", text(page, R.id.fragment_resource_cmn_list_textview_info));
        assertEquals("高血压合并糖尿病患者的降压策略", text(row(list, 0), R.id.listadapter_resource_wenxian_title));

        sortBy(page, 1); // by relevance
        Run.waitFor(() -> text(row(list, 0), R.id.listadapter_resource_wenxian_title).equals("社区高血压患者家庭血压监测的效果研究"));
        // All hits are already shown, so a pull-up must leave exactly 2 rows.
        pullUp(page);
        waitRows(list, 2);

        row(list, 0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(WenXianDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        View none = page(open("量子纠缠"), 1);
        Run.waitFor(() -> none.findViewById(R.id.has_nodata).isShown());
        assertEquals(a.getString(R.string.resource_nodata_wenxian), text(none, R.id.tv_nodata_title));

        // a search that first finds nothing, refreshed, counts what it then finds
        XtmServer.FAULTS.put("action=get_discovery_detail", "{\"error_code\":\"0\",\"content\":[{\"content\":{\"SearchResult\":[],\"TotalHits\":\"0\"}}]}");
        try {
            // A fresh activity receives the canned empty answer, so its Chinese page shows no
            // data.
            View again = page(open("高血压"), 1);
            Run.waitFor(() -> again.findViewById(R.id.has_nodata).isShown());
            // The canned answer is dropped before the refresh so the pull-down receives the real
            // two hits; the finally repeats the removal in case a wait fails before this line.
            XtmServer.FAULTS.remove("action=get_discovery_detail");
            // The drag goes to the scroll view that holds the empty page, downward from 100 to
            // 300, which is a pull-down refresh rather than the pull-up used above.
            drag(again.findViewById(R.id.view_cmnobject_xlist_scrollview), 100, 300);
            waitRows(list(again), 2);
            assertEquals("1 to 2 of 2", text(again, R.id.fragment_resource_cmn_list_textview_info));
        } finally {
            XtmServer.FAULTS.remove("action=get_discovery_detail");
        }
    }

    @Test
    public void eBookSearchSortPageAndNoResults() throws Exception {
        SearchListActivity a = open("heart");
        // Tapped rather than looked up, because the pager has not built page 2 until it moves
        // toward it.
        View page = tab(a, 2);
        ListView list = list(page);
        waitRows(list, 2);
        assertEquals("1 to 2 of 2", text(page, R.id.fragment_resource_cmn_list_textview_info));
        assertEquals("Braunwald's Heart Disease", text(row(list, 0), R.id.listadapter_selections_book_textview_name));

        sortBy(page, 3); // by year of publication
        // endsWith skips any label in front of the year.
        Run.waitFor(() -> text(row(list, 0), R.id.listadapter_selections_book_textview_year).endsWith("2019"));
        pullUp(page);
        waitRows(list, 2);

        // an answer with an error code ends the loading with the network error page
        XtmServer.FAULTS.put("sort=viewnum", "{\"error_code\":\"1\",\"msg\":\"busy\"}");
        try {
            sortBy(page, 2);
            Run.waitFor(() -> page.findViewById(R.id.has_nodata).isShown());
            assertEquals(a.getString(R.string.net_error), text(page, R.id.tv_nodata_title));
        } finally {
            XtmServer.FAULTS.remove("sort=viewnum");
        }

        // Row 0 still builds and opens a book, so the failed sort left the earlier rows in the
        // adapter.
        row(list, 0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(BookDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        View none = tab(open("xyzzyq"), 2);
        Run.waitFor(() -> none.findViewById(R.id.has_nodata).isShown());
        assertEquals(a.getString(R.string.resource_nodata_ebook), text(none, R.id.tv_nodata_title));
    }

    @Test
    public void guideSearchSortPageAndNoResults() throws Exception {
        SearchListActivity a = open("lung cancer");
        View page = tab(a, 3);
        ListView list = list(page);
        waitRows(list, 1);
        assertEquals("1 to 1 of 1", text(page, R.id.fragment_resource_cmn_list_textview_info));
        assertEquals("Oncology Frontiers", text(row(list, 0), R.id.listadapter_resource_guide_title));
        // The right button's label ends in a count in parentheses: 2 here, and 1 after the
        // hot-articles sort.
        assertTrue(text(row(list, 0), R.id.listadapter_resource_guide_btn_right).endsWith("2)"));

        sortBy(page, 2); // hot articles
        Run.waitFor(() -> text(row(list, 0), R.id.listadapter_resource_guide_btn_right).endsWith("1)"));
        pullUp(page);
        waitRows(list, 1);

        // another sort answered without a result block shows no guides, not the last ones
        XtmServer.FAULTS.put("action[type][]=2", "{\"content\":{}}");
        try {
            sortBy(page, 3);
            Run.waitFor(() -> page.findViewById(R.id.has_nodata).isShown());
        } finally {
            XtmServer.FAULTS.remove("action[type][]=2");
        }

        View none = tab(open("xyzzyq"), 3);
        Run.waitFor(() -> none.findViewById(R.id.has_nodata).isShown());
        assertEquals(a.getString(R.string.resource_nodata_guide), text(none, R.id.tv_nodata_title));
    }

    /**
     * Like open, but for SearchListActivity2, whose single list and info line sit in the
     * activity's own layout.
     */
    static SearchListActivity2 open2(String word) {
        return Robolectric.buildActivity(SearchListActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchListActivity2.class).putExtra("IntentParam_User1", word)).setup().get();
    }

    @Test
    public void oneListSearchStopsAfterTheLastPage() throws Exception {
        SearchListActivity2 a = open2("heart failure");
        // There is no pager here; the window's decor view plays the part a page plays in the tests
        // above.
        View root = a.getWindow().getDecorView();
        ListView list = list(root);
        int info = R.id.activity_resource_search_list_textview_info;
        waitRows(list, 20);
        // Two end scrolls start loads. Once the info line begins "1 to 60 ", the next end scroll
        // must start none, which marks the stop after the last page.
        assertTrue(scrollToEnd(root));
        waitRows(list, 23);
        assertTrue(scrollToEnd(root));
        Run.waitFor(() -> text(root, info).startsWith("1 to 60 "));
        assertFalse(scrollToEnd(root));

        // an e-book answer with an error code ends the loading
        XtmServer.FAULTS.put("action=result_search", "{\"error_code\":\"1\",\"msg\":\"busy\"}");
        try {
            // title_com_tab3 switches the list to e-books; the error reply must end the loading
            // and show the scroll view.
            a.findViewById(R.id.title_com_tab3).performClick();
            Run.waitFor(() -> root.findViewById(R.id.view_cmnobject_xlist_scrollview).isShown());
        } finally {
            XtmServer.FAULTS.remove("action=result_search");
        }

        // a guide's PDF opens; the guide list too stops after its last page
        a.findViewById(R.id.title_com_tab4).performClick();
        waitRows(list, 1);
        // The row's left button, not the row itself, opens the guide's PDF as an ACTION_VIEW
        // intent.
        row(list, 0).findViewById(R.id.listadapter_resource_guide_btn_left).performClick();
        Run.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(scrollToEnd(root));
        Run.waitFor(() -> text(root, info).startsWith("1 to 40 "));
        assertFalse(scrollToEnd(root));

        // the e-books' covers, as they arrive, don't open that PDF again
        a.findViewById(R.id.title_com_tab3).performClick();
        Run.waitFor(() -> list.isShown() && list.getAdapter().getCount() > 0);
        // Waits until each cover's download reports HttpDownLoadThread.None, so any callback from
        // it has run before checking for started activities.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String cover = ((BookInfo) list.getAdapter().getItem(i)).getImagePath();
            Run.waitFor(() -> HttpDownLoadThread.getInstance().isDownloadingByFilePath(cover) == HttpDownLoadThread.None);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The PDF intent was consumed above, so null means the cover arrivals started nothing new.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Chinese literature stops after its last page
        View zh = open2("高血压").getWindow().getDecorView();
        // Two rows arrive; one end scroll loads, the info line reaching "1 to 40 " marks the last
        // page, and the next end scroll must start nothing.
        waitRows(list(zh), 2);
        assertTrue(scrollToEnd(zh));
        Run.waitFor(() -> text(zh, info).startsWith("1 to 40 "));
        assertFalse(scrollToEnd(zh));
    }
}
