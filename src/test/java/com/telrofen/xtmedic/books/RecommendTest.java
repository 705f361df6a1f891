/*
 * Tests the recommend tab (index 1) of HomeActivity, whose layout holds one child view per
 * section. rows() builds a fresh home screen, switches tabs and returns that layout. hasBooks()
 * tells whether a row's image list has items, and cell() builds an adapter row that other test
 * classes also use. The first test replaces or refuses the section config and the tags through
 * XtmServer.FAULTS and switches AppDefines.APP_KEY, restoring both in finally blocks. The second
 * waits for all 4 default rows, then opens a book and a tag's book list.
 */
package com.telrofen.xtmedic.books;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.activity.HomeActivity;
import com.telrofen.xtmedic.activity.Selections.BookDetailActivity;
import com.telrofen.xtmedic.activity.Selections.BookListActivity;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.base.TelroFenDefines;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.XtmServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    static View cell(AdapterView<?> list, int i) {
        // With a null convertView the adapter builds a new, unattached row; its click handlers are
        // the ones the adapter sets in getView.
        return list.getAdapter().getView(i, null, list);
    }

    static ViewGroup rows() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // changeTab is static and is called after setup() so the home screen exists when the tab
        // switches.
        HomeActivity.changeTab(1);
        Run.waitFor(() -> home.findViewById(R.id.fragment_recommend_layout) != null);
        return (ViewGroup) home.findViewById(R.id.fragment_recommend_layout);
    }

    static boolean hasBooks(ViewGroup rows, int row) {
        AdapterView<?> books = (AdapterView<?>) rows.getChildAt(row).findViewById(R.id.listadapter_recommend_listview_image);
        // The adapter stays null until that section's answer is shown, hence both checks.
        return books.getAdapter() != null && books.getAdapter().getCount() > 0;
    }

    @Test
    public void sectionsShowWhenTheyComeAndFailuresShowTheErrorPage() throws Exception {
        try {
            // A config with a single section, whose interfaceurl points at the server's
            // recommend/new path, so exactly one row with books must appear.
            XtmServer.FAULTS.put("queryIndexConfig", "{\"code\":0,\"data\":[{\"id\":\"1\",\"indexname\":\"新书推荐\",\"type\":\"1\","
                    + "\"rowlimit\":1,\"sort\":1,\"interfaceurl\":\"" + System.getProperty("xtmedic.url") + "recommend/new\"}]}");
            ViewGroup books = rows(); // no hot tags
            Run.waitFor(() -> books.getChildCount() == 1 && hasBooks(books, 0));

            // A config reply with code 1 must show the no-data view, a sibling found through the
            // layout's parent, with the net_error title.
            XtmServer.FAULTS.put("queryIndexConfig", "{\"code\":1,\"data\":[]}");
            View none = ((View) rows().getParent()).findViewById(R.id.has_nodata);
            Run.waitFor(() -> none.getVisibility() == View.VISIBLE);
            assertEquals(none.getContext().getString(R.string.net_error), ((TextView) none.findViewById(R.id.tv_nodata_title)).getText().toString());

            XtmServer.FAULTS.remove("queryIndexConfig");
            // When the tags request fails, the layout still holds 4 rows but is hidden.
            XtmServer.FAULTS.put("recommend/tags", "500");
            ViewGroup failed = rows();
            Run.waitFor(() -> failed.getChildCount() == 4 && failed.getVisibility() == View.GONE);
        } finally {
            XtmServer.FAULTS.remove("queryIndexConfig");
            XtmServer.FAULTS.remove("recommend/tags");
        }
        // APP_KEY is a shared static, so the finally block sets the medic key back for the tests
        // that follow.
        AppDefines.APP_KEY = TelroFenDefines.APP_FOREIGN;
        try {
            ViewGroup foreign = rows();
            Run.waitFor(() -> foreign.getChildCount() == 4 && hasBooks(foreign, 0));
        } finally {
            AppDefines.APP_KEY = TelroFenDefines.APP_MEDIC;
        }
    }

    @Test
    public void recommendTabShowsRowsAndTagsThatOpenBooksAndLists() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivity.changeTab(1);
        Run.waitFor(() -> home.findViewById(R.id.fragment_recommend_layout) != null);
        final ViewGroup rows = (ViewGroup) home.findViewById(R.id.fragment_recommend_layout);
        // every section has answered, so no later answer redraws the rows (and replaces the adapter a click goes to)
        Run.waitFor(() -> rows.getChildCount() == 4 && hasBooks(rows, 0) && hasBooks(rows, 1) && hasBooks(rows, 2)
                && ((AdapterView<?>) rows.getChildAt(3).findViewById(R.id.listadapter_recommend_listview_text)).getAdapter() != null);
        // Row 0 must show the first configured section's name.
        assertEquals("新书推荐", ((TextView) rows.getChildAt(0).findViewById(R.id.listadapter_recommend_textview_name)).getText().toString());
        AdapterView<?> books = (AdapterView<?>) rows.getChildAt(1).findViewById(R.id.listadapter_recommend_listview_image);
        // The first book in row 1 opens BookDetailActivity.
        cell(books, 0).performClick();
        Run.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());

        AdapterView<?> tags = (AdapterView<?>) rows.getChildAt(3).findViewById(R.id.listadapter_recommend_listview_text);
        View tag = cell(tags, 0);
        String tagName = ((TextView) tag.findViewById(R.id.listadapter_h_text_textview)).getText().toString();
        // The click goes to the tag's inner layout; the list built from the intent must show the
        // tag's text as its keyword.
        tag.findViewById(R.id.listadapter_h_text_layout).performClick();
        Run.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class, next).setup().get();
        final ListView listView = ((com.lee.pullrefresh.ui.PullToRefreshListView) list.findViewById(R.id.view_cmnobject_xlist_listview)).getRefreshableView();
        Run.waitFor(() -> listView.getAdapter().getCount() > 0);
        assertEquals(tagName, ((TextView) list.findViewById(R.id.activity_selections_book_list_textview_keyword)).getText().toString());
    }
}
