/*
 * Robolectric tests of the Selections list inside HomeActivity, run against the test server set up
 * once for the class. Most tests reach the list the way a user would. They change the home tab,
 * tap segment controls at computed points, and poll with Run.waitFor until server data has been
 * bound. They then read the next started activity from the shadow. One test calls the three list
 * adapters directly and hands each one a row view it has already bound, to check that no picture
 * or award from the old item is left behind. Fault replies go into the static XtmServer.FAULTS map
 * and are removed in a finally block, so later tests get normal answers.
 */
package com.telrofen.xtmedic.books;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.cmnobject.ui.SegmentControl.SegmentControl;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.activity.HomeActivity;
import com.telrofen.xtmedic.activity.Selections.AwardsDetailActivity;
import com.telrofen.xtmedic.activity.Selections.InstituteDetailActivity;
import com.telrofen.xtmedic.adapter.Selections.AwardsDetailListAdapter;
import com.telrofen.xtmedic.adapter.Selections.AwardsListAdapter;
import com.telrofen.xtmedic.adapter.Selections.InstituteListAdapter;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;
import com.telrofen.xtmedic.vo.Selections.InstituteInfo;

import java.io.File;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.XtmServer;

@RunWith(RobolectricTestRunner.class)
public class SelectionsTest {

    /**
     * Runs once before any test of the class, so every test uses the same server setup from
     * Run.server.
     */
    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    /** Taps segment i of n of a segment control, as a finger would. */
    static void tap(View segment, int i, int n) throws Exception {
        // The tap position is computed from the width, so it waits for layout first. With a width
        // of 0, every tap would land at x = 0.
        Run.waitFor(() -> segment.getWidth() > 0);
        // Only an ACTION_UP is sent, aimed at the horizontal centre of segment i. With width 200,
        // i = 1 and n = 2, x = 200 * 1.5 / 2 = 150, which is in the right half. y = 1 keeps the
        // point just inside the top edge.
        segment.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, segment.getWidth() * (i + 0.5f) / n, 1, 0));
    }

    /** A picture file on the phone, for an item whose cover has been downloaded. */
    static String picture() throws Exception {
        // createNewFile leaves an existing file alone, so repeated calls return the same path. The
        // file stays empty, and only its path is handed to the items.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        file.createNewFile();
        return file.getPath();
    }

    /** Binds row 0 (with a picture), then hands that view to row 1 (without), as a scrolling list does. */
    static View recycled(BaseAdapter adapter, int imageId) {
        // Passes a null parent, so the adapter has to build the row without one. The drawable is
        // captured before the same view is rebound to row 1.
        View row = adapter.getView(0, null, null);
        Drawable first = ((ImageView) row.findViewById(imageId)).getDrawable();
        adapter.getView(1, row, null);
        // assertNotSame compares identity, so it passes whenever the ImageView holds any different
        // drawable object after the rebind.
        assertNotSame("row 0's picture stays in row 1", first, ((ImageView) row.findViewById(imageId)).getDrawable());
        return row;
    }

    static ListView selectionsList(HomeActivity home) throws Exception {
        // Waits for the selections fragment to be inflated. The list is then looked up from the
        // window's root view, and getRefreshableView unwraps the inner ListView.
        Run.waitFor(() -> home.findViewById(R.id.fragment_selections_segment_control) != null);
        return ((com.lee.pullrefresh.ui.PullToRefreshListView) home.findViewById(R.id.fragment_selections_segment_control).getRootView()
                .findViewById(R.id.view_cmnobject_xlist_listview)).getRefreshableView();
    }

    @Test
    public void selectionsShowAwardsAndInstitutesThatOpenTheirPages() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // changeTab is static, so it is called on the class rather than on this home instance.
        HomeActivity.changeTab(1);
        Run.waitFor(() -> home.findViewById(R.id.fragment_recommend_segmentcontrol) != null);
        // Taps the second of two segments on the recommend control to bring up the Selections
        // page.
        tap(home.findViewById(R.id.fragment_recommend_segmentcontrol), 1, 2);
        ListView list = selectionsList(home);
        SegmentControl segment = (SegmentControl) home.findViewById(R.id.fragment_selections_segment_control);
        // Rows come from the server, so the test waits for both an adapter and at least one row
        // before reading items.
        Run.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The test never tapped the selections control here, so index 1 is the state it opens in.
        assertEquals(1, segment.getCurrentIndex()); // "Awards"
        assertTrue(list.getAdapter().getItem(0) instanceof AwardsInfo);
        RecommendTest.cell(list, 0).performClick();
        // peekNextStartedActivity leaves the intent in place, while getNextStartedActivity removes
        // it. Each later wait therefore only ends on a newly started activity.
        Run.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(AwardsDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        tap(segment, 0, 2); // "Institutes"
        // Also checks the item type, because right after the tap the adapter can still hold award
        // rows.
        Run.waitFor(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof InstituteInfo);
        View row = RecommendTest.cell(list, 0);
        AdapterView<?> chips = (AdapterView<?>) row.findViewById(R.id.listadapter_selections_institute_texthlistview);
        // An award chip inside an institute row opens the award page. It is clicked before the row
        // itself so the two started intents can be told apart.
        RecommendTest.cell(chips, 0).findViewById(R.id.listadapter_h_text_layout).performClick();
        Run.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(AwardsDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        row.performClick();
        Run.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(InstituteDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreSelectionsOnTheResourceTabOpensTheAwards() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivity.changeTab(1); // having looked at the institutes before
        Run.waitFor(() -> home.findViewById(R.id.fragment_recommend_segmentcontrol) != null);
        tap(home.findViewById(R.id.fragment_recommend_segmentcontrol), 1, 2);
        selectionsList(home);
        // Leaves the selections control on Institutes (index 0) first. The final asserts then show
        // that "more" switches it back to Awards.
        tap(home.findViewById(R.id.fragment_selections_segment_control), 0, 2);
        HomeActivity.changeTab(0);
        Run.waitFor(() -> home.findViewById(R.id.fragment_resource_ll_selections_more) != null);
        home.findViewById(R.id.fragment_resource_ll_selections_more).performClick();
        // Waits for the link to disappear, which shows the resource tab's content has been
        // replaced before the list is looked up.
        Run.waitFor(() -> home.findViewById(R.id.fragment_resource_ll_selections_more) == null);
        ListView list = selectionsList(home);
        Run.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(list.getAdapter().getItem(0) instanceof AwardsInfo);
        assertEquals(1, ((SegmentControl) home.findViewById(R.id.fragment_selections_segment_control)).getCurrentIndex());
        // Both controls must end at index 1: Awards inside Selections, and Selections on the
        // recommend control.
        assertEquals(1, ((SegmentControl) home.findViewById(R.id.fragment_recommend_segmentcontrol)).getCurrentIndex());
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnPictureAndAwards() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Each adapter gets null as its second argument and receives its items only through
        // addItem.
        InstituteListAdapter institutes = new InstituteListAdapter(context, null);
        AwardsListAdapter awards = new AwardsListAdapter(context, null);
        AwardsDetailListAdapter details = new AwardsDetailListAdapter(context, null);
        // Builds two items: item 0 has a picture file and one award, and item 1 has an empty path
        // and no awards. A view rebound from 0 to 1 must therefore clear both.
        for (int i = 0; i < 2; i++) {
            InstituteInfo institute = new InstituteInfo();
            AwardsInfo award = new AwardsInfo();
            award.setImagePath(i == 0 ? picture() : "");
            award.setObject(new ArrayList<Object>());
            institute.setImagePath(award.getImagePath());
            // The same award object is shared by the institute's list and the other two adapters.
            if (i == 0) institute.getAwardsInfoArrayList().add(award);
            institutes.addItem(institute);
            awards.addItem(award);
            details.addItem(award);
        }
        View row = recycled(institutes, R.id.listadapter_selections_institute_imageview);
        // After the rebind to row 1, which has no awards, the awards area must be GONE rather than
        // still showing row 0's award.
        assertEquals(View.GONE, row.findViewById(R.id.listadapter_selections_institute_layout_awards).getVisibility());
        recycled(awards, R.id.listadapter_selections_awards_imageview);
        recycled(details, R.id.listadapter_selections_awards_detail_imageview);
    }

    @Test
    public void anErrorReplyShowsTheErrorPage() throws Exception {
        // The fault is keyed by the request name, and its reply carries error_code 1 with a "busy"
        // message instead of data.
        XtmServer.FAULTS.put("get_querySelected_Topic", "{\"error_code\":1,\"content\":\"\",\"msg\":\"busy\"}");
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            HomeActivity.changeTab(1);
            Run.waitFor(() -> home.findViewById(R.id.fragment_recommend_segmentcontrol) != null);
            tap(home.findViewById(R.id.fragment_recommend_segmentcontrol), 1, 2);
            selectionsList(home);
            // Goes two parents up from the segment control to reach the page, so the error views
            // are searched for within that page only.
            View page = (View) home.findViewById(R.id.fragment_selections_segment_control).getParent().getParent();
            // Waits for the page's scroll view to become visible, then checks that its title shows
            // the net_error string.
            Run.waitFor(() -> page.findViewById(R.id.view_cmnobject_xlist_scrollview).getVisibility() == View.VISIBLE);
            assertEquals(home.getString(R.string.net_error), ((TextView) page.findViewById(R.id.tv_nodata_title)).getText().toString());
        } finally {
            // FAULTS is static and shared, so the entry is removed even when an assertion fails.
            XtmServer.FAULTS.remove("get_querySelected_Topic");
        }
    }
}
