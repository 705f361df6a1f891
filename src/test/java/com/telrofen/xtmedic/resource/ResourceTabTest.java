/*
 * Drives the home screen's resource tab under Robolectric against the test server that Run.server
 * starts. The first test walks the tab with no user signed in. A featured selection opens its
 * award, handing the award object over through DataStoreOpt under the key carried in the intent.
 * The search bar opens search, and the message button asks for a login; once a login result comes
 * back, the signed-in name shows. "More" then switches the tab host to tab 1. The second test
 * signs in first, broadcasts a push notification, and checks that the dots on tab 3 and tab 0
 * light up and then clear after the message screen is opened and home resumes.
 */
package com.telrofen.xtmedic.resource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.activity.Account.LoginActivity;
import com.telrofen.xtmedic.activity.Account.MsgActivity;
import com.telrofen.xtmedic.activity.HomeActivity;
import com.telrofen.xtmedic.activity.Resource.SearchActivity;
import com.telrofen.xtmedic.activity.Selections.AwardsDetailActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResourceTabTest {

    /**
     * Runs once before any test in the class; both tests need the server for logins and the
     * selections grid.
     */
    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    @Test
    public void selectionsSearchBarAndMoreSelections() throws Exception {
        // setup() takes the activity through create, start and resume, so the tab is laid out; the
        // name label must still show the login prompt, meaning no user is signed in yet.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView name = (TextView) home.findViewById(R.id.fragment_resource_tv_userName);
        assertEquals(home.getString(R.string.account_login), name.getText().toString());

        // a featured selection opens its award
        GridView grid = (GridView) home.findViewById(R.id.fragment_resource_gv_selections);
        // The grid fills from a server answer, so wait until the adapter has items and the grid
        // has made child views; clicking child 0 needs a real child.
        Run.waitFor(() -> grid.getAdapter().getCount() > 0 && grid.getChildCount() > 0);
        AwardsInfo first = (AwardsInfo) grid.getAdapter().getItem(0);
        grid.getChildAt(0).performClick();
        // Peeking leaves the intent queued, so the poll does not consume it before
        // getNextStartedActivity takes it.
        Run.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent award = shadowOf(home).getNextStartedActivity();
        assertEquals(AwardsDetailActivity.class.getName(), award.getComponent().getClassName());
        // assertSame, not assertEquals: the clicked award must be the very object stored in
        // DataStoreOpt under the key sent as the IntentParam_User1 extra.
        assertSame(first, DataStoreOpt.getInstance().getDataStore(award.getStringExtra("IntentParam_User1")));

        // the search bar opens the search screen
        home.findViewById(R.id.fragment_resource_ll_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // messages need a login; back logged in, the name shows
        home.findViewById(R.id.fragment_resource_rl_msg).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Signing in through Run does the login screen's work; receiveResult then calls home's
        // onActivityResult with RESULT_OK, after which the label must show the signed-in phone
        // number.
        Run.signIn("13970000001", "pass7001");
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals("13970000001", name.getText().toString());

        // "more" goes to the recommend tab, on its awards
        home.findViewById(R.id.fragment_resource_ll_selections_more).performClick();
        // mTabHost is static on HomeActivity, so the tab is read through the class; the flag under
        // FOLLOW_AWARDS_KEY must be the string "true", not a boolean.
        assertEquals(1, HomeActivity.mTabHost.getCurrentTab());
        assertEquals("true", DataStoreOpt.getInstance().getDataStore(TelroFenDefines.FOLLOW_AWARDS_KEY));
    }

    /**
     * Switches the static tab host, then drains the main looper so the tab's content is attached
     * and laid out before the view is looked up by id and its visibility returned.
     */
    private static int dot(HomeActivity home, int tab, int id) {
        HomeActivity.mTabHost.setCurrentTab(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return home.findViewById(id).getVisibility();
    }

    @Test
    public void aPushedMessageLightsBothDotsUntilMessagesAreOpened() throws Exception {
        Run.signIn("13970000002", "pass7002");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // With nothing pushed yet, the tab-3 dot is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, dot(home, 3, R.id.tv_has_msg));

        // the push service hands its notification to the app's receiver, declared in the manifest
        home.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(home.getPackageName()));
        // The broadcast is delivered through the main looper, so idling runs the manifest receiver
        // before the dots are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_has_msg).getVisibility());
        assertEquals(View.VISIBLE, dot(home, 0, R.id.fragment_resource_view_msg_tip));

        home.findViewById(R.id.fragment_resource_rl_msg).performClick();
        Intent messages = shadowOf(home).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), messages.getComponent().getClassName());
        Robolectric.buildActivity(MsgActivity.class, messages).setup();
        // Cycling home through pause, stop, restart, start and resume mirrors coming back from the
        // message screen; on that path the resource dot must turn GONE and the tab-3 dot return to
        // INVISIBLE.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, home.findViewById(R.id.fragment_resource_view_msg_tip).getVisibility());
        assertEquals(View.INVISIBLE, dot(home, 3, R.id.tv_has_msg));
    }
}
