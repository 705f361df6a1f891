/*
 * Robolectric tests that drive the app's own screens against the server started by Run.server: the
 * welcome screen's try path into a four-tab home, app-key variants that skip login, a login result
 * handed to the shown tab with a download-failure toast, and the mail chooser's checkbox rows.
 * AppDefines.APP_KEY is a shared static, so the variant test restores it in finally, and the login
 * test clears the stored user so later tests start signed out.
 */
package com.telrofen.xtmedic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.telrofen.xtmedic.Util.UtilMedic;

import com.telrofen.xtmedic.activity.HomeActivity;
import com.telrofen.xtmedic.activity.WelcomeActivity;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.MailInfo;
import com.telrofen.xtmedic.vo.Account.User;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;
import com.telrofen.xtmedic.widget.ListViewPopupView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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

        // Tapping try must start HomeActivity, and that intent then launches the home under test.
        welcome.findViewById(R.id.activity_app_welcome_btn_try).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals(4, HomeActivity.mTabHost.getTabWidget().getTabCount());
        final GridView selections = (GridView) home.findViewById(R.id.fragment_resource_gv_selections);
        // Selections load from the server asynchronously, so the grid is polled until its adapter
        // has items; the first must carry a name.
        Run.waitFor(() -> selections.getAdapter().getCount() > 0);
        assertFalse(((AwardsInfo) selections.getAdapter().getItem(0)).getName().isEmpty());
    }

    @Test
    public void nonMedicalVariantsGoHomeAndStartNoLogin() {
        String key = AppDefines.APP_KEY;
        try {
            // For the reading variant the welcome screen moves on by itself, covered by two
            // simulated seconds; for the foreign variant goToLogin must start nothing.
            AppDefines.APP_KEY = TelroFenDefines.APP_XTDREAD;
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
            AppDefines.APP_KEY = TelroFenDefines.APP_FOREIGN;
            UtilMedic.goToLogin(welcome);
            assertNull(shadowOf(welcome).getNextStartedActivity());
        } finally {
            AppDefines.APP_KEY = key;
        }
    }

    @Test
    public void homeHandsALoginToTheShownTabAndToastsAFailedDownload() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tab index 3 is shown first, so it is the tab that receives the login result.
        HomeActivity.changeTab(3);
        ShadowLooper.idleMainLooper();
        User user = Run.signIn("13990000001", "pass9001");
        try {
            // After the result with request code 4 and RESULT_OK, the account label must show the
            // nickname, or the username when the nickname is empty.
            shadowOf(home).callOnActivityResult(4, Activity.RESULT_OK, null);
            String name = TextUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname();
            assertEquals(name, ((TextView) home.findViewById(R.id.account_tv_login)).getText().toString());
        } finally {
            DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.USER_KEY, null);
        }
        // The failure broadcast carries the error text in its filePath extra; the toast is that
        // text followed by the download-failure string.
        Intent failed = new Intent("BroadCast_DownLoad").putExtra("state", "BroadCast_DownLoad_Failure");
        LocalBroadcastManager.getInstance(home).sendBroadcast(failed.putExtra("filePath", "Error Response: Not Found"));
        ShadowLooper.idleMainLooper();
        assertEquals("Error Response: Not Found" + home.getString(R.string.cmn_download_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mailChooserRowsShowOnlyTheirOwnMailChecked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<MailInfo> mails = new ArrayList<MailInfo>();
        for (String address : new String[] {"a@example.cn", "b@example.cn"}) {
            MailInfo mail = new MailInfo();
            mail.setEmailAddress(address);
            mails.add(mail);
        }
        BaseAdapter adapter = new ListViewPopupView(activity, mails, null).getCustomDialogAdapter();
        FrameLayout parent = new FrameLayout(activity);
        View row = adapter.getView(0, null, parent);
        // Clicking row 0 selects its mail; reusing that row for item 1 must clear the checkbox,
        // and showing item 0 again must check it.
        row.performClick();
        row = adapter.getView(1, row, parent);
        assertFalse(((CheckBox) row.findViewById(R.id.cb_mail_select)).isChecked());
        row = adapter.getView(0, row, parent);
        assertTrue(((CheckBox) row.findViewById(R.id.cb_mail_select)).isChecked());
    }
}
