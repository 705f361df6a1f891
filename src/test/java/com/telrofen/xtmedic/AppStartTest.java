package com.telrofen.xtmedic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.telrofen.xtmedic.activity.HomeActivity;
import com.telrofen.xtmedic.activity.WelcomeActivity;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    @Test
    public void tryOpensHomeWithFourTabsAndTheLatestSelections() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.activity_app_welcome_ll_try).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.activity_app_welcome_ll_login).getVisibility());

        welcome.findViewById(R.id.activity_app_welcome_btn_try).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals(4, HomeActivity.mTabHost.getTabWidget().getTabCount());
        final GridView selections = (GridView) home.findViewById(R.id.fragment_resource_gv_selections);
        Run.waitFor(() -> selections.getAdapter().getCount() > 0);
        assertFalse(((AwardsInfo) selections.getAdapter().getItem(0)).getName().isEmpty());
    }
}
