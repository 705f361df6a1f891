/*
 * Exercises SearchActivity under Robolectric against the test server, reading each search from the
 * SearchListActivity intent it starts. The first test signs in, changes the user's study
 * directions on the server with a plain HTTP request and signs in again. It then checks the
 * empty-input toast, a typed search, the history that shows on resume, a search rerun from
 * history, a study-direction search, and clearing the history after a confirm dialog. The second
 * test shows that the book-only history and the all-resources history are kept apart.
 */
package com.telrofen.xtmedic.resource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.func.StringUtil;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.activity.Resource.SearchActivity;
import com.telrofen.xtmedic.activity.Resource.SearchListActivity;
import com.telrofen.xtmedic.vo.Account.User;

import java.io.InputStream;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    /**
     * Each call consumes one started intent, checks that it opens the result list, and returns the
     * word carried in IntentParam_User1.
     */
    private static String searched(SearchActivity search) {
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("IntentParam_User1");
    }

    @Test
    public void searchByWordHistoryAndStudyDirectionThenClearHistory() throws Exception {
        User user = Run.signIn("13970000101", "pass7101");
        // The system property xtmedic.url gives the server's base URL; reading the whole reply
        // makes sure the request has finished before the test goes on.
        try (InputStream in = new URL(System.getProperty("xtmedic.url") + "setResDirect.do?userid=" + user.getId() + "&subjectid=1&ids=11").openStream()) {
            in.readAllBytes();
        }
        // The second sign-in comes after the change, so the signed-in user is read after the
        // server was updated.
        Run.signIn("13970000101", "pass7101");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        EditText input = (EditText) search.findViewById(R.id.activity_resource_search_edittext_search_content);
        assertEquals(View.VISIBLE, search.findViewById(R.id.has_nodata).getVisibility());

        // an empty search is refused
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.toast_input_content), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        input.setText("heart failure");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("heart failure", searched(search));

        // back on the page, the search is in the history under today's date; picking it searches it again
        controller.pause().stop().restart().start().resume();
        ListView history = (ListView) search.findViewById(R.id.activity_resource_search_swipelistview_listview_history);
        // One search gives two rows: row 0 is the date heading and row 1 is the search.
        assertEquals(2, history.getAdapter().getCount());
        View row = history.getAdapter().getView(1, null, history);
        assertEquals("heart failure", ((TextView) row.findViewById(R.id.listadapter_resource_his_textview_title)).getText().toString());
        ((android.view.ViewGroup) row).getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("heart failure", searched(search));

        // a study direction searches its name
        ListView dirs = (ListView) search.findViewById(R.id.activity_resource_search_listview_study_dic);
        View dir = dirs.getAdapter().getView(0, null, dirs);
        String name = ((TextView) dir.findViewById(R.id.tv_science_title)).getText().toString();
        dir.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("内分泌与代谢", name);
        assertEquals(name, searched(search));

        // clearing the history asks first
        search.findViewById(R.id.activity_resource_search_textview_clear_his).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(search.getString(R.string.resource_clear_his),
                ((TextView) ask.findViewById(R.id.dialog_normal_ask_textview)).getText().toString());
        // Confirming must empty the adapter and bring back the no-data view shown at the start.
        ask.findViewById(R.id.dialog_normal_ask_ok_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.has_nodata).getVisibility());
    }

    /**
     * Starts SearchActivity with the given intent, searches the word, then pauses and resumes; the
     * history shows the new search only after that resume. An empty word is refused, so
     * search(all, "") only reopens the screen.
     */
    private static ActivityController<SearchActivity> search(Intent mode, String word) {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, mode).setup();
        EditText input = (EditText) controller.get().findViewById(R.id.activity_resource_search_edittext_search_content);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return controller.pause().resume();
    }

    @Test
    public void deletingFromTheBookSearchHistoryKeepsTheOtherHistory() throws Exception {
        Intent all = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        search(all, "heart");
        // The same word searched in book-only mode goes into a history separate from the
        // all-resources one.
        SearchActivity books = search(new Intent(all).putExtra(SearchActivity.SearchType, SearchActivity.SearchType_BookOnly), "heart").get();
        ListView history = (ListView) books.findViewById(R.id.activity_resource_search_swipelistview_listview_history);
        // Row 1 is the search under its date row; deleting asks for confirmation before anything
        // is removed.
        history.getAdapter().getView(1, null, history).findViewById(R.id.listadapter_resource_his_imagebtn_delete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_ask_ok_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Zero rows, so the date heading goes away with its last search.
        assertEquals(0, history.getAdapter().getCount());

        // the search screen for everything still lists its search under today's date
        ListView kept = (ListView) search(all, "").get().findViewById(R.id.activity_resource_search_swipelistview_listview_history);
        // The all-resources history still holds its date row for today, formatted yyyy/MM/dd, and
        // the word.
        assertEquals(2, kept.getAdapter().getCount());
        assertEquals(StringUtil.getTime("yyyy/MM/dd"), title(kept, 0));
        assertEquals("heart", title(kept, 1));
    }

    private static String title(ListView history, int row) {
        return ((TextView) history.getAdapter().getView(row, null, history).findViewById(R.id.listadapter_resource_his_textview_title)).getText().toString();
    }
}
