/*
 * Covers the follows, interested-subject, topic, research-direction and full-text application
 * pages. Each test signs in its own phone number with Run.signIn, seeds server data directly
 * through call(), builds the pages under Robolectric, hands activity results back by hand and
 * waits with Run.waitFor until adapters or views change. Some tests put an entry in
 * XtmServer.FAULTS so a named action answers with a given reply, and always remove it in finally.
 * list, items and row unwrap the pull-to-refresh view and header adapters, so counts and positions
 * refer to data rows only.
 */
package com.telrofen.xtmedic.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.activity.Account.*;
import com.telrofen.xtmedic.activity.HomeActivity;
import com.telrofen.xtmedic.activity.Resource.PubMedDetailActivity;
import com.telrofen.xtmedic.activity.Selections.AwardsDetailActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import server.XtmServer;

@RunWith(RobolectricTestRunner.class)
public class FollowsSubjectsAndApplicationsTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    /** Server state made elsewhere in the app (a follow, an institution, a full-text request). */
    private static void call(String url, String... kv) throws Exception {
        // kv is read as key and value pairs: ("action", "set_user_like", "id", "101") gives
        // {action=set_user_like, id=101}. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        HashMap<String, String> p = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        // A one-element array lets the listener set a flag the lambda reads. Success and failure
        // both end the wait, so a failed call is not reported here.
        final boolean[] done = new boolean[1];
        HttpRequestThread.getInstance().appendQueue(new HttpRequestInfo(url, p, new IHttpRequestListener() {
            public void onSuccess(String value) { done[0] = true; }
            public void onFailure(String value) { done[0] = true; }
        }));
        Run.waitFor(() -> done[0]);
    }

    private static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        // PullToRefreshListView wraps the real ListView. Any other id must be a plain ListView, or
        // the cast throws ClassCastException.
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    private static ListAdapter items(ListView list) {
        ListAdapter a = list.getAdapter();
        // A list with headers or footers wraps its adapter; unwrapping keeps header rows out of
        // counts and positions.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static View row(ListView list, int position) {
        // Builds a new row view with no view to reuse, so it shows current data. performClick on
        // it reaches only listeners the adapter set on the row, not the ListView's item listener.
        return items(list).getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> next) {
        // Idles first so that an activity start posted to the main looper has been recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    @Test
    public void followedAwardsAreOpenedAndUnfollowedThenGoSeeShowsTheAwards() throws Exception {
        // Follows of ids 101 and 102 are stored on the server before any page loads, so the
        // follows page must list exactly two rows.
        User user = Run.signIn("13960000021", "secret6");
        call(TelroFenDefines.HttpUrl_EBook, "action", "set_user_like", "user_id", "" + user.getId(), "id", "101");
        call(TelroFenDefines.HttpUrl_EBook, "action", "set_user_like", "user_id", "" + user.getId(), "id", "102");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivity.mTabHost.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The follows row starts its page for a result. Keeping asked lets the page's result go
        // back to home later.
        home.findViewById(R.id.account_rl_myFouse).performClick();
        IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        MyFollowsActivity follows = Robolectric.buildActivity(MyFollowsActivity.class, asked.intent).setup().get();
        ListView list = list(follows, R.id.pull_to_refresh_myFollows);
        Run.waitFor(() -> items(list).getCount() == 2);
        // The first row's title carries the "1、" numbering before the name, which the detail page
        // shows without it.
        assertEquals("1、PROSE Award: Clinical Medicine", text(row(list, 0), R.id.account_listadapter_tv_name));

        row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult open = shadowOf(follows).getNextStartedActivityForResult();
        AwardsDetailActivity award = Robolectric.buildActivity(AwardsDetailActivity.class, open.intent).setup().get();
        assertEquals("PROSE Award: Clinical Medicine", text(award.getWindow().getDecorView(), R.id.tv_awards_title));
        // The back key sets the detail page's result code. Passing that result back makes the
        // follows page reload, which the next wait sees at two rows again.
        award.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(follows).receiveResult(open.intent, shadowOf(award).getResultCode(), null);

        Run.waitFor(() -> items(list).getCount() == 2);
        // Cancelling the first row's follow takes the list from 2 to 1 row; cancelling the last
        // one shows the no-data view.
        row(list, 0).findViewById(R.id.iv_cancel_follow).performClick();
        Run.waitFor(() -> items(list).getCount() == 1);
        row(list, 0).findViewById(R.id.iv_cancel_follow).performClick();
        Run.waitFor(() -> follows.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);

        // "Go see" finishes the page with a result. Handing it to home switches to tab 1, whose
        // list must fill with AwardsInfo items.
        follows.findViewById(R.id.myfouse_go_see).performClick();
        assertTrue(follows.isFinishing());
        shadowOf(home).receiveResult(asked.intent, shadowOf(follows).getResultCode(), shadowOf(follows).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, HomeActivity.mTabHost.getCurrentTab());
        ListView selections = list(home, R.id.view_cmnobject_xlist_listview);
        Run.waitFor(() -> items(selections).getCount() > 0);
        assertTrue(items(selections).getItem(0) instanceof AwardsInfo);
    }

    /** Opens the first followed award and comes back from it, after which the list reloads; the server answers as given. */
    private static void reload(MyFollowsActivity follows, ListView list, String reply) {
        // The fault is set after the detail page opens but before its result returns, so only the
        // reload that the result triggers gets the given reply. Resetting toasts means a later
        // toast check sees only this reload.
        row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        XtmServer.FAULTS.put("get_queryInterest_List", reply);
        ShadowToast.reset();
        shadowOf(follows).receiveResult(shadowOf(follows).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    @Test
    public void followsShowAFailedReloadAndAnEmptyOne() throws Exception {
        User user = Run.signIn("13960000025", "secret6");
        call(TelroFenDefines.HttpUrl_EBook, "action", "set_user_like", "user_id", "" + user.getId(), "id", "101");
        MyFollowsActivity follows = Robolectric.buildActivity(MyFollowsActivity.class).setup().get();
        ListView list = list(follows, R.id.pull_to_refresh_myFollows);
        Run.waitFor(() -> items(list).getCount() == 1);
        try {
            // The first reload gets "500" and must end in some toast. The second gets error_code 0
            // with empty content and must show the no-data view.
            reload(follows, list, "500");
            Run.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            reload(follows, list, "{\"error_code\":0,\"content\":\"\"}");
            Run.waitFor(() -> follows.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        } finally {
            XtmServer.FAULTS.remove("get_queryInterest_List");
        }
    }

    @Test
    public void subjectsStopTheirRefreshWhenItFails() throws Exception {
        InterestedSubjectActivity subjects = Robolectric.buildActivity(InterestedSubjectActivity.class).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) subjects.findViewById(R.id.lv_subject);
        // The five subjects load normally before the fault is set, so only the refresh fails.
        Run.waitFor(() -> items(pull.getRefreshableView()).getCount() == 5);
        try {
            XtmServer.FAULTS.put("get_book_type", "500");
            long t = SystemClock.uptimeMillis();
            // Each entry is an action and a y value: down at 100, moves to 200 and 300, up at 300.
            // That is a 200-pixel downward pull at x 100, which starts a refresh.
            for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
                pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
            }
            // The first child is taken as the refresh header. It shows while the failing refresh
            // runs and is gone once has_nodata appears.
            View hint = pull.getChildAt(0);
            assertEquals(View.VISIBLE, hint.getVisibility());
            Run.waitFor(() -> subjects.findViewById(R.id.has_nodata).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, hint.getVisibility());
        } finally {
            XtmServer.FAULTS.remove("get_book_type");
        }
    }

    @Test
    public void researchSubjectAndDirectionsArePickedShownAndKept() throws Exception {
        Run.signIn("13960000022", "secret6");
        ScienceDirActivity dir = Robolectric.buildActivity(ScienceDirActivity.class).setup().get();
        // Picking directions before any subject only shows a toast asking for a subject first.
        dir.findViewById(R.id.tv_study_dir_select).performClick();
        assertEquals(dir.getString(R.string.account_please_select_science), ShadowToast.getTextOfLatestToast());

        dir.findViewById(R.id.tv_myScience_select).performClick();
        IntentForResult asked = shadowOf(dir).getNextStartedActivityForResult();
        SelectScienceActivity subjects = Robolectric.buildActivity(SelectScienceActivity.class, asked.intent).setup().get();
        ListView subjectList = list(subjects, R.id.lv_select_science);
        Run.waitFor(() -> items(subjectList).getCount() == 5);
        // Picking the row at position 2 finishes the picker. After the result comes back, the page
        // shows that subject's name.
        row(subjectList, 2).performClick();
        shadowOf(dir).receiveResult(asked.intent, shadowOf(subjects).getResultCode(), null);
        assertEquals("心血管病学", text(dir.getWindow().getDecorView(), R.id.tv_myScience));

        dir.findViewById(R.id.tv_study_dir_select).performClick();
        asked = shadowOf(dir).getNextStartedActivityForResult();
        SelectScienceActivity directions = Robolectric.buildActivity(SelectScienceActivity.class, asked.intent).setup().get();
        ListView dirList = list(directions, R.id.lv_select_science);
        // The direction picker lists the two directions of the chosen subject. The second is
        // ticked, then confirmed with the title's right button.
        Run.waitFor(() -> items(dirList).getCount() == 2);
        row(dirList, 1).performClick();
        directions.findViewById(R.id.title_textview_right).performClick();
        Run.waitFor(directions::isFinishing);
        shadowOf(dir).receiveResult(asked.intent, shadowOf(directions).getResultCode(), null);
        ListView mine = list(dir, R.id.lv_my_study_dir);
        assertEquals(1, items(mine).getCount());
        assertEquals("心律失常", text(row(mine, 0), R.id.tv_science_title));

        dir.findViewById(R.id.tv_study_dir_select).performClick(); // looked at, then left without a change
        asked = shadowOf(dir).getNextStartedActivityForResult();
        SelectScienceActivity look = Robolectric.buildActivity(SelectScienceActivity.class, asked.intent).setup().get();
        Run.waitFor(() -> items(list(look, R.id.lv_select_science)).getCount() == 2);
        // The left title button leaves the picker. The returned result must leave the single
        // chosen direction unchanged.
        look.findViewById(R.id.title_imagebutton_left).performClick();
        shadowOf(dir).receiveResult(asked.intent, shadowOf(look).getResultCode(), null);

        // A new page shows the same subject and one direction. Signing in again shows the server
        // holds subject id "3" and direction id 32.
        ScienceDirActivity again = Robolectric.buildActivity(ScienceDirActivity.class).setup().get();
        assertEquals("心血管病学", text(again.getWindow().getDecorView(), R.id.tv_myScience));
        assertEquals(1, items(list(again, R.id.lv_my_study_dir)).getCount());
        User next = Run.signIn("13960000022", "secret6");
        assertEquals("3", next.getSubjectid());
        assertEquals(32, next.getUserDirectList().get(0).getResdirectid());
    }

    /** Picks a subject, then a topic, from InterestedSubjectActivity as started by the account tab. */
    private static void pickSubjectAndTopic(int subject, int topic) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivity.mTabHost.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The subject page is opened from the account tab, and follow builds it from the recorded
        // intent.
        home.findViewById(R.id.account_rl_Inter_Subject).performClick();
        InterestedSubjectActivity subjects = follow(home, InterestedSubjectActivity.class);
        ListView list = list(subjects, R.id.lv_subject);
        Run.waitFor(() -> items(list).getCount() == 5);
        // Clicking a subject row starts the topic page for a result. Picking a topic finishes it,
        // and handing back that result finishes the subject page too.
        row(list, subject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult asked = shadowOf(subjects).getNextStartedActivityForResult();
        TopicsActivity topics = Robolectric.buildActivity(TopicsActivity.class, asked.intent).setup().get();
        ListView topicList = list(topics, R.id.lv_topics);
        Run.waitFor(() -> items(topicList).getCount() == 2);
        row(topicList, topic).performClick();
        Run.waitFor(topics::isFinishing);
        shadowOf(subjects).receiveResult(asked.intent, shadowOf(topics).getResultCode(), null);
        assertTrue(subjects.isFinishing());
        // A new subject page must show the tick on the chosen row, so the choice was kept.
        InterestedSubjectActivity again = Robolectric.buildActivity(InterestedSubjectActivity.class).setup().get();
        ListView ticked = list(again, R.id.lv_subject);
        Run.waitFor(() -> items(ticked).getCount() == 5);
        assertEquals(View.VISIBLE, row(ticked, subject).findViewById(R.id.iv_science_select).getVisibility());
    }

    @Test
    public void interestedSubjectAndTopicAreKeptOnThePhoneOrSavedOnTheServer() throws Exception {
        // With no user, the pick at subject 0 and topic 1 is kept in shared preferences and stored
        // as "202".
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.USER_KEY, null);
        pickSubjectAndTopic(0, 1);
        assertEquals("202", SharedPrefsUtil.getValue(RuntimeEnvironment.getApplication(), "sharedpreferences_topics_id", ""));

        // Signed in, the pick at subject 3 and topic 0 goes to the server. A new sign-in then
        // reads subject "4" and topic "206", and tab 1's subject title ends with that subject's
        // name.
        Run.signIn("13960000023", "secret6");
        pickSubjectAndTopic(3, 0);
        User user = Run.signIn("13960000023", "secret6");
        assertEquals("4", user.getInterestedSubjectId());
        assertEquals("206", user.getTopicsId());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivity.mTabHost.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(home.getWindow().getDecorView(), R.id.tv_subject_title).endsWith(":肿瘤学"));
    }

    @Test
    public void applicationsAreListedAndOneOpensItsPubMedRecord() throws Exception {
        User user = Run.signIn("13960000024", "secret6");
        // A new user has no applications, so the no-data view appears.
        MyApplyActivity none = Robolectric.buildActivity(MyApplyActivity.class).setup().get();
        Run.waitFor(() -> none.findViewById(R.id.noDateView).getVisibility() == View.VISIBLE);

        String base = TelroFenDefines.HttpUrl_EBook_java;
        // Sets the user's name and institution, then submits an application for record 31000101.
        // The list then shows one row with that record's title.
        call(base + "updateCUser.do", "id", "" + user.getId(), "med_name", "Li Lei", "med_group_name", "北京协和医院");
        call(base + "submitApply.do", "userid", "" + user.getId(), "url", "31000101");
        MyApplyActivity apply = Robolectric.buildActivity(MyApplyActivity.class).setup().get();
        ListView list = list(apply, R.id.lv_myApply);
        Run.waitFor(() -> items(list).getCount() == 1);
        String title = text(row(list, 0), R.id.tv_title);
        assertTrue(title.startsWith("Sacubitril-valsartan"));
        // The row opens PubMedDetailActivity. Its title loads in the background and must equal the
        // row's title.
        row(list, 0).performClick();
        PubMedDetailActivity record = follow(apply, PubMedDetailActivity.class);
        Run.waitFor(() -> title.equals(text(record.getWindow().getDecorView(), R.id.activit_resource_pubmed_detail_textview_title)));
    }
}
