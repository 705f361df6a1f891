package com.telrofen.xtmedic.resource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.activity.Resource.PubMedDetailActivity;
import com.telrofen.xtmedic.activity.Selections.BookDetailActivity;
import com.telrofen.xtmedic.activity.Resource.SearchListActivity;
import com.telrofen.xtmedic.activity.Resource.WenXianDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchListTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    static SearchListActivity open(String word) {
        return Robolectric.buildActivity(SearchListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class).putExtra("IntentParam_User1", word)).setup().get();
    }

    static View page(SearchListActivity a, int tab) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity2_resource_search_list_viewpager + ":" + tab).getView();
    }

    static ListView list(View page) {
        return ((PullToRefreshListView) page.findViewById(R.id.view_cmnobject_xlist_listview)).getRefreshableView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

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
        l.setSelection(l.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
        }
    }

    /** Taps the result tab i in the tab row and gives its page. */
    static View tab(SearchListActivity a, int i) {
        ((android.widget.GridView) a.findViewById(R.id.activity2_resource_search_list_gridview)).getChildAt(i).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return page(a, i);
    }

    static void waitRows(ListView list, int n) throws Exception {
        Run.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
    }

    @Test
    public void pubMedSearchSortPageAndNoResults() throws Exception {
        SearchListActivity a = open("heart failure");
        assertEquals("heart failure", text(a.getWindow().getDecorView(), R.id.activity2_resource_search_list_textview_title));
        View page = page(a, 0);
        ListView list = list(page);
        waitRows(list, 20);
        assertEquals("1 to 20 of 23", text(page, R.id.fragment_resource_cmn_list_textview_info));

        sortBy(page, 2); // by publication date
        assertTrue(text(page, R.id.fragment_resource_cmn_list_textview_sort).contains(a.getString(R.string.resource_pubmed_sort_fbrq)));
        Run.waitFor(() -> text(row(list, 1), R.id.listadapter_resource_pubmed_source).contains("2020")); // the newest first
        pullUp(page);
        waitRows(list, 23);
        assertEquals("1 to 23 of 23", text(page, R.id.fragment_resource_cmn_list_textview_info));

        row(list, 0).performClick();
        Run.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(PubMedDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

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
        assertEquals("1 to 2 of 2", text(page, R.id.fragment_resource_cmn_list_textview_info));
        assertEquals("高血压合并糖尿病患者的降压策略", text(row(list, 0), R.id.listadapter_resource_wenxian_title));

        sortBy(page, 1); // by relevance
        Run.waitFor(() -> text(row(list, 0), R.id.listadapter_resource_wenxian_title).equals("社区高血压患者家庭血压监测的效果研究"));
        pullUp(page);
        waitRows(list, 2);

        row(list, 0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(WenXianDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        View none = page(open("量子纠缠"), 1);
        Run.waitFor(() -> none.findViewById(R.id.has_nodata).isShown());
        assertEquals(a.getString(R.string.resource_nodata_wenxian), text(none, R.id.tv_nodata_title));
    }

    @Test
    public void eBookSearchSortPageAndNoResults() throws Exception {
        SearchListActivity a = open("heart");
        View page = tab(a, 2);
        ListView list = list(page);
        waitRows(list, 2);
        assertEquals("1 to 2 of 2", text(page, R.id.fragment_resource_cmn_list_textview_info));
        assertEquals("Braunwald's Heart Disease", text(row(list, 0), R.id.listadapter_selections_book_textview_name));

        sortBy(page, 3); // by year of publication
        Run.waitFor(() -> text(row(list, 0), R.id.listadapter_selections_book_textview_year).endsWith("2019"));
        pullUp(page);
        waitRows(list, 2);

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
        assertTrue(text(row(list, 0), R.id.listadapter_resource_guide_btn_right).endsWith("2)"));

        sortBy(page, 2); // hot articles
        Run.waitFor(() -> text(row(list, 0), R.id.listadapter_resource_guide_btn_right).endsWith("1)"));
        pullUp(page);
        waitRows(list, 1);

        View none = tab(open("xyzzyq"), 3);
        Run.waitFor(() -> none.findViewById(R.id.has_nodata).isShown());
        assertEquals(a.getString(R.string.resource_nodata_guide), text(none, R.id.tv_nodata_title));
    }
}
