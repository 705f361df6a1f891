/*
 * Opens an award's detail screen from an AwardsInfo passed through DataStoreOpt under a key that
 * the intent names, then checks what the screen loads and where each link leads: a book, a year's
 * book list, follow and unfollow, the description, and the institute with its awards. Text and
 * list-cell helpers come from BookDetailTest and RecommendTest. A failing institute request ends
 * the test.
 */
package com.telrofen.xtmedic.books;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.activity.Selections.AwardsDescribeActivity;
import com.telrofen.xtmedic.activity.Selections.AwardsDetailActivity;
import com.telrofen.xtmedic.activity.Selections.BookDetailActivity;
import com.telrofen.xtmedic.activity.Selections.BookListActivity;
import com.telrofen.xtmedic.activity.Selections.InstituteDetailActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.XtmServer;

@RunWith(RobolectricTestRunner.class)
public class AwardsTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    /**
     * Takes the started intent right after the wait, checks its class and builds the activity from
     * it.
     */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) throws Exception {
        Run.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static ListView bookList(BookListActivity list) throws Exception {
        // The list sits inside a pull-to-refresh view; getRefreshableView gives the inner
        // ListView, which is returned once it has at least one row.
        ListView books = ((PullToRefreshListView) list.findViewById(R.id.view_cmnobject_xlist_listview)).getRefreshableView();
        Run.waitFor(() -> books.getAdapter().getCount() > 0);
        return books;
    }

    @Test
    public void awardShowsItsYearsAndBooksIsFollowedDescribedAndLeadsToItsInstitute() throws Exception {
        Run.signIn("13980000004", "pw8004");
        AwardsInfo award = new AwardsInfo(); // as an award chip of the selections gives it
        // Only the id and name are set; the rest, such as the book total, is loaded by the screen.
        award.setId("101");
        award.setName("英国医学会医学图书奖 BMA Medical Book Awards");
        // The entry is created before it is updated, and the intent then passes its key under
        // IntentParam_User1.
        DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
        DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", award);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AwardsDetailActivity.class);
        intent.putExtra("IntentParam_User1", "DataStoreId_Key");
        // Removing the cached picture, named after the award, makes the screen load it anew so its
        // arrival can be seen.
        new File(TelroFenDefines.Const_Cache_Dir + award.getName() + ".jpg").delete();
        HttpDownLoadThread.getInstance().stopThread(); // the award's picture comes after its details
        AwardsDetailActivity a;
        try {
            // The details, ending in a total of 5 books, must arrive while downloads are paused;
            // finally restarts the thread even if the wait fails.
            a = Robolectric.buildActivity(AwardsDetailActivity.class, intent).setup().get();
            Run.waitFor(() -> BookDetailTest.text(a, R.id.activity_selections_awards_detail_textview_total).equals("5 books"));
        } finally {
            HttpDownLoadThread.getInstance().startThread();
        }
        ImageView picture = (ImageView) a.findViewById(R.id.activity_selections_awards_detail_imageview);
        Drawable none = picture.getDrawable();
        // The picture counts as loaded once the ImageView holds a drawable other than the one it
        // had before downloads resumed.
        Run.waitFor(() -> picture.getDrawable() != none);
        AdapterView<?> books = (AdapterView<?>) a.findViewById(R.id.activity_selections_awards_detail_imagehlistview);
        Run.waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() == 2);
        // The last year is 2019 and the years list has two rows, the first being 2018 as the book
        // list below shows.
        assertEquals("2019", BookDetailTest.text(a, R.id.activity_selections_awards_detail_textview_lastyear));
        ListView years = (ListView) a.findViewById(R.id.activity_selections_awards_detail_listview);
        assertEquals(2, years.getAdapter().getCount());

        RecommendTest.cell(books, 0).performClick();
        next(a, BookDetailActivity.class);
        RecommendTest.cell(years, 0).performClick();
        BookListActivity year = next(a, BookListActivity.class);
        assertEquals(2, bookList(year).getAdapter().getCount());
        assertEquals("2018", BookDetailTest.text(year, R.id.activity_selections_book_list_textview_keyword));

        // The right title button toggles following: the first press follows, the second unfollows.
        // showedToast looks at every toast shown, so no reset is needed.
        a.findViewById(R.id.title_imagebutton_right).performClick();
        Run.waitFor(() -> ShadowToast.showedToast(a.getString(R.string.account_follows_success)));
        a.findViewById(R.id.title_imagebutton_right).performClick();
        Run.waitFor(() -> ShadowToast.showedToast(a.getString(R.string.account_unfollows_success)));

        a.findViewById(R.id.activity_selections_awards_detail_textview_describe_more).performClick();
        AwardsDescribeActivity describe = next(a, AwardsDescribeActivity.class);
        assertTrue(BookDetailTest.text(describe, R.id.activity_selections_awards_describe_textview_describe).startsWith("Awarded by"));

        a.findViewById(R.id.activity_selections_awards_detail_textview_institute).performClick();
        InstituteDetailActivity institute = next(a, InstituteDetailActivity.class);
        ListView awards = (ListView) institute.findViewById(R.id.activity_selections_institute_detail_listview);
        Run.waitFor(() -> awards.getAdapter().getCount() == 1);
        assertTrue(BookDetailTest.text(institute, R.id.activity_selections_institute_detail_textview_describe).startsWith("The professional"));
        // The institute's only award row has a more button that opens a book list of 2 books.
        RecommendTest.cell(awards, 0).findViewById(R.id.listadapter_selections_awards_detail_textview_more).performClick();
        assertEquals(2, bookList(next(institute, BookListActivity.class)).getAdapter().getCount());

        // With the orgaid= fault set, the institute screen still opens but the network error toast
        // appears.
        XtmServer.FAULTS.put("orgaid=", "{\"error_code\":1,\"content\":\"\",\"msg\":\"busy\"}");
        try {
            a.findViewById(R.id.activity_selections_awards_detail_textview_institute).performClick();
            next(a, InstituteDetailActivity.class);
            Run.waitFor(() -> ShadowToast.showedToast(a.getString(R.string.http_network_error)));
        } finally {
            // Removed in finally so the fault cannot reach later requests.
            XtmServer.FAULTS.remove("orgaid=");
        }
    }
}
