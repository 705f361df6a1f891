/*
 * Tests BookListActivity, which takes a list type in "IntentParam_User1" and, in
 * "IntentParam_User2", the DataStoreOpt key of a JSONObject input. open() stores the input and
 * launches the activity. The first test pages by pulling up, sorts through the popup, searches
 * inside the list and opens a detail; the second checks a search list's keyword. The last checks
 * that BookListAdapter fills a reused row with its new book's data.
 */
package com.telrofen.xtmedic.books;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.activity.Selections.BookDetailActivity;
import com.telrofen.xtmedic.activity.Selections.BookListActivity;
import com.telrofen.xtmedic.adapter.Selections.BookListAdapter;
import com.telrofen.xtmedic.vo.Selections.BookInfo;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookListTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    /**
     * The input JSON goes into the shared slot first; only its key travels in the intent.
     */
    static BookListActivity open(String type, JSONObject input) {
        DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
        DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", input);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookListActivity.class);
        intent.putExtra("IntentParam_User1", type);
        intent.putExtra("IntentParam_User2", "DataStoreId_Key");
        return Robolectric.buildActivity(BookListActivity.class, intent).setup().get();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Scrolls the last row into view, then makes a down, move and up gesture that drags 400 px
     * upward from 10 px above the bottom edge. For example, a height of 800 starts the finger at y
     * 790 and ends it at 390.
     */
    static void pullUp(PullToRefreshListView ptr) throws Exception {
        ListView list = ptr.getRefreshableView();
        // setSelection only asks for the scroll; the wait makes sure the last row is visible
        // before the gesture is made.
        list.setSelection(list.getAdapter().getCount() - 1);
        Run.waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
        float y = ptr.getHeight() - 10;
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y - 400, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y - 400, 0));
    }

    @Test
    public void popularBooksArePagedSortedAndSearchedInside() throws Exception {
        BookListActivity a = open("type_Subject_term", new JSONObject().put("name", "Popular"));
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.view_cmnobject_xlist_listview);
        ListView list = ptr.getRefreshableView();
        // The first page holds 10 of the 12 books, the count label ends with the total, and one
        // pull brings the last 2.
        Run.waitFor(() -> list.getAdapter().getCount() == 10);
        assertTrue(text(a, R.id.activity_selections_book_list_textview_bookcount).endsWith("12"));
        pullUp(ptr);
        Run.waitFor(() -> list.getAdapter().getCount() == 12);

        a.findViewById(R.id.activity_selections_book_list_imgbtn_sort).performClick();
        ListView sorts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pcl_lv_list);
        // After the sort is chosen the list starts again from a first page of 10, with a score of
        // 4.8 on top, and the title shows the sort name.
        RecommendTest.cell(sorts, 1).performClick(); // by rating
        Run.waitFor(() -> list.getAdapter().getCount() == 10 && ((BookInfo) list.getAdapter().getItem(0)).getScore() == 4.8);
        assertEquals(a.getString(R.string.resource_ebook_sort_pf), text(a, R.id.title_textview_title));

        a.findViewById(R.id.activity_selections_book_list_imgbtn_search).performClick();
        EditText search = (EditText) a.findViewById(R.id.et_search);
        search.setText("Braunwald");
        // onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search key
        // would; two books match and the keyword label shows the text.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Run.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Braunwald", text(a, R.id.activity_selections_book_list_textview_keyword));

        // cell() builds a fresh row from the adapter; the click must still open
        // BookDetailActivity, as the started intent's class shows.
        RecommendTest.cell(list, 0).performClick();
        Run.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void searchedBooksShowTheirKeyword() throws Exception {
        // With "Type_Search", the input's name is the search keyword and is shown in the keyword
        // label.
        BookListActivity a = open("Type_Search", new JSONObject().put("name", "heart"));
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.view_cmnobject_xlist_listview)).getRefreshableView();
        Run.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("heart", text(a, R.id.activity_selections_book_list_textview_keyword));
        assertTrue(((BookInfo) list.getAdapter().getItem(0)).getName().contains("Heart"));
    }

    @Test
    public void aRecycledRowShowsItsOwnBooksCoverAndYear() throws Exception {
        // The adapter is built on the application context with no activity, and rows are filled
        // directly through addItem.
        BookListAdapter adapter = new BookListAdapter(RuntimeEnvironment.getApplication());
        BookInfo first = new BookInfo(); // no year, cover downloaded
        first.setImagePath(SelectionsTest.picture());
        BookInfo second = new BookInfo(); // a year, cover not yet there
        second.setYear("2019");
        adapter.addItem(first);
        adapter.addItem(second);
        View row = SelectionsTest.recycled(adapter, R.id.listadapter_selections_book_imageview_cover);
        // The second book has a year while the first had none, so the row returned by
        // SelectionsTest.recycled must show the year view.
        assertEquals(View.VISIBLE, row.findViewById(R.id.listadapter_selections_book_textview_year).getVisibility());
    }
}
