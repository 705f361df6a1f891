package com.telrofen.xtmedic.books;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gallabex.cmnobject.ui.SegmentControl.SegmentControl;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.activity.HomeActivity;
import com.telrofen.xtmedic.activity.Selections.AwardsDetailActivity;
import com.telrofen.xtmedic.activity.Selections.InstituteDetailActivity;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;
import com.telrofen.xtmedic.vo.Selections.InstituteInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionsTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    /** Taps segment i of n of a segment control, as a finger would. */
    static void tap(View segment, int i, int n) throws Exception {
        Run.waitFor(() -> segment.getWidth() > 0);
        segment.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, segment.getWidth() * (i + 0.5f) / n, 1, 0));
    }

    static ListView selectionsList(HomeActivity home) throws Exception {
        Run.waitFor(() -> home.findViewById(R.id.fragment_selections_segment_control) != null);
        return ((com.lee.pullrefresh.ui.PullToRefreshListView) home.findViewById(R.id.fragment_selections_segment_control).getRootView()
                .findViewById(R.id.view_cmnobject_xlist_listview)).getRefreshableView();
    }

    @Test
    public void selectionsShowAwardsAndInstitutesThatOpenTheirPages() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivity.changeTab(1);
        Run.waitFor(() -> home.findViewById(R.id.fragment_recommend_segmentcontrol) != null);
        tap(home.findViewById(R.id.fragment_recommend_segmentcontrol), 1, 2);
        ListView list = selectionsList(home);
        SegmentControl segment = (SegmentControl) home.findViewById(R.id.fragment_selections_segment_control);
        Run.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, segment.getCurrentIndex()); // "Awards"
        assertTrue(list.getAdapter().getItem(0) instanceof AwardsInfo);
        RecommendTest.cell(list, 0).performClick();
        Run.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(AwardsDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        tap(segment, 0, 2); // "Institutes"
        Run.waitFor(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof InstituteInfo);
        View row = RecommendTest.cell(list, 0);
        AdapterView<?> chips = (AdapterView<?>) row.findViewById(R.id.listadapter_selections_institute_texthlistview);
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
        tap(home.findViewById(R.id.fragment_selections_segment_control), 0, 2);
        HomeActivity.changeTab(0);
        Run.waitFor(() -> home.findViewById(R.id.fragment_resource_ll_selections_more) != null);
        home.findViewById(R.id.fragment_resource_ll_selections_more).performClick();
        Run.waitFor(() -> home.findViewById(R.id.fragment_resource_ll_selections_more) == null);
        ListView list = selectionsList(home);
        Run.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(list.getAdapter().getItem(0) instanceof AwardsInfo);
        assertEquals(1, ((SegmentControl) home.findViewById(R.id.fragment_selections_segment_control)).getCurrentIndex());
        assertEquals(1, ((SegmentControl) home.findViewById(R.id.fragment_recommend_segmentcontrol)).getCurrentIndex());
    }
}
