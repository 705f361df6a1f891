/*
 * Drives the account tab and the pages it opens with real activities under Robolectric. Most
 * checks only read which activity a click asked to start; a page is actually run only when it is
 * built from that recorded intent. The login state is the user stored in DataStoreOpt under
 * USER_KEY: a test either clears it or calls Run.signIn before building a screen. Results the app
 * waits for are handed back with receiveResult, and background server work is awaited through
 * Run.waitFor on a toast, a view or a file.
 */
package com.telrofen.xtmedic.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.FileOpt;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.activity.Account.*;
import com.telrofen.xtmedic.activity.HomeActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    /**
     * Builds a fresh HomeActivity, switches the static tab host to index 3 and drains the main
     * looper, so the account_* views are filled before a test reads them.
     */
    private static HomeActivity accountTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivity.mTabHost.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view and starts the activity the app asked for. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> next) {
        // getNextStartedActivity takes the recorded intent off the queue; if the click started
        // nothing it returns null and the next line throws. The page is built with that same
        // intent, so it receives the extras the app put in it.
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    @Test
    public void rowsOpenTheirPagesAndAskForLoginUntilTheUserLogsIn() throws Exception {
        // With no stored user the tab starts logged out and shows the login label.
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.USER_KEY, null);
        HomeActivity home = accountTab();
        assertEquals(home.getString(R.string.account_login), text(home, R.id.account_tv_login));
        // rows and pages are paired by index for the first six entries only. The seventh row, the
        // login row, has no page and is used only by the logged-out loop.
        int[] rows = {R.id.account_rl_myFouse, R.id.account_rl_science_dir, R.id.account_rl_common_mail,
                R.id.account_rl_msg, R.id.account_rl_my_apply, R.id.account_rl_my_mechanism, R.id.account_ll_login};
        Class<?>[] pages = {MyFollowsActivity.class, ScienceDirActivity.class, CommonMailActivity.class,
                MsgActivity.class, MyApplyActivity.class, MyMechanismActivity.class};
        // Each click pops exactly one started intent, so every logged-out row must ask for
        // LoginActivity and the queue stays in step.
        for (int row : rows) {
            home.findViewById(row).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // These two rows open their own pages even while logged out.
        home.findViewById(R.id.account_rl_Inter_Subject).performClick();
        assertEquals(InterestedSubjectActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.account_rl_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The login row starts its page for a result. Run.signIn runs between the request and the
        // faked RESULT_OK, so the tab refreshes with a user present and shows the phone number.
        home.findViewById(R.id.account_ll_login).performClick();
        IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        Run.signIn("13960000001", "secret6");
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals("13960000001", text(home, R.id.account_tv_login));
        // The loop stops at pages.length, six, so the login row is skipped; every other row now
        // opens its own page instead of the login page.
        for (int i = 0; i < pages.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(pages[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aNewHeadImageFromTheAlbumIsUploadedAndShown() throws Exception {
        // The user is signed in before the tab is built, so the login row opens the picture-source
        // dialog instead of the login page.
        Run.signIn("13960000002", "secret6");
        HomeActivity home = accountTab();
        home.findViewById(R.id.account_ll_login).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.update_tv_from_album).performClick();
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The content URI is returned as the album choice, and the app answers with a crop
        // request.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        FileOpt.deleteFile(new File(TelroFenDefines.Const_Cache_Dir)); // as Settings' clear cache leaves it
        // A 250 by 250 bitmap in the "data" extra plays the part of the cropped picture.
        Bitmap picture = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        String done = home.getString(R.string.account_uploadimg_success);
        // The upload runs in the background. After its success toast, the stored user's head path
        // must name a non-empty local file.
        Run.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        User user = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
        assertTrue(new File(user.getHead_path()).length() > 0);
        // Signing in again fetches the user from the server. Its head path must now be a URL under
        // files/head/.
        String url = Run.signIn("13960000002", "secret6").getHead_path();
        assertTrue(url.contains("files/head/"));
        // the next time the tab is shown, the server's image is downloaded and shown
        String path = TelroFenDefines.Const_Cache_Dir + url.substring(url.lastIndexOf('/') + 1);
        ImageView head = (ImageView) accountTab().findViewById(R.id.account_iv_login);
        // A fresh account tab downloads the head image. The wait ends when the ImageView's bitmap
        // is recorded as decoded from that cache path.
        Run.waitFor(() -> path.equals(shadowOf(((BitmapDrawable) head.getDrawable()).getBitmap()).getCreatedFromPath()));
        File icon = new File(TelroFenDefines.Const_Cache_Dir, "Icon.png"); // no file can be written there: the failure is shown
        icon.delete();
        // A child directory makes Icon.png a non-empty directory, so writing the cropped picture
        // to that path must fail. Replaying the same crop result must then end in the failure
        // toast.
        new File(icon, "in-the-way").mkdirs();
        try {
            shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
            String fail = home.getString(R.string.account_uploadimg_fail);
            Run.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Removes the whole directory tree so later tests can write Icon.png again.
            FileOpt.deleteFile(icon);
        }
    }

    @Test
    public void settingsShareClearCacheAndKeepBothSwitches() throws Exception {
        // Writes 300 × 1024 zero bytes so the clear-cache label has a known size. The regex
        // accepts 300.00K to 399.99K, which leaves room for other files already in the cache.
        File big = new File(TelroFenDefines.Const_Cache_Dir, "old.pdf");
        big.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(big)) {
            out.write(new byte[300 * 1024]);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String clear = settings.getString(R.string.account_clear_cache);
        assertTrue(text(settings, R.id.setting_tv_clear_cache).matches(clear + "\\(3\\d\\d\\.\\d\\dK\\)"));
        settings.findViewById(R.id.setting_rl_clear_cache).performClick();
        // The confirm button comes from the library's ask dialog; idling lets the clearing finish
        // before the checks.
        ShadowDialog.getLatestDialog().findViewById(com.gallabex.cmnobject.R.id.dialog_normal_ask_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(big.exists());
        assertEquals(clear + "(0.00K)", text(settings, R.id.setting_tv_clear_cache));

        settings.findViewById(R.id.setting_rl_share_app).performClick();
        // Clicks the third entry, position 2, of the share list; idling lets the share run until
        // its done toast.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settings.getString(R.string.sharesdk_done), ShadowToast.getTextOfLatestToast());

        // Each switch is clicked once. A new SettingActivity then reads both as open, which shows
        // the states were stored and not only drawn.
        settings.findViewById(R.id.setting_tv_stop_download_switch).performClick();
        settings.findViewById(R.id.setting_tv_msg_switch).performClick();
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int open = R.drawable.ic_account_msg_open;
        assertEquals(open, shadowOf(again.findViewById(R.id.setting_tv_stop_download_switch).getBackground()).getCreatedFromResId());
        assertEquals(open, shadowOf(again.findViewById(R.id.setting_tv_msg_switch).getBackground()).getCreatedFromResId());
        open(again, R.id.setting_rl_about, AboutActivity.class);
    }

    @Test
    public void chosenLanguageChangesTheTextsAndIsKept() throws Exception {
        // The test starts with English resources, so the title reads "Settings".
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Settings", text(settings, R.id.title_textview_title));
        LanguageSelectActivity language = open(settings, R.id.setting_rl_language, LanguageSelectActivity.class);
        // Choosing Chinese changes the current page's texts at once and ticks the choice. A new
        // SettingActivity also comes up in Chinese.
        language.findViewById(R.id.setting_rl_chinese).performClick();
        assertEquals("语言环境", text(language, R.id.title_textview_title));
        assertEquals(android.view.View.VISIBLE, language.findViewById(R.id.im_chinese_select).getVisibility());
        SettingActivity after = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置", text(after, R.id.title_textview_title));

        // Switches to English and then to the system option, which gets its tick. Chinese is
        // chosen last, so it is the choice that stays stored.
        language.findViewById(R.id.setting_rl_engish).performClick();
        assertEquals("Language", text(language, R.id.title_textview_title));
        language.findViewById(R.id.setting_rl_system_language).performClick();
        assertEquals(android.view.View.VISIBLE, language.findViewById(R.id.im_system_language_select).getVisibility());
        language.findViewById(R.id.setting_rl_chinese).performClick();
        // the next start: the application applies the kept choice
        Application app = RuntimeEnvironment.getApplication();
        Configuration system = new Configuration();
        system.setToDefaults();
        system.setLocale(Locale.US);
        app.getResources().updateConfiguration(system, null);
        assertEquals("Settings", text(accountTab(), R.id.account_tv_setting));
        app.onCreate();
        HomeActivity home = accountTab();
        assertEquals("设置", text(home, R.id.account_tv_setting));
    }

    @Test
    public void aboutShowsTheVersionAndFeedbackNeedsAValidMail() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The label is "1.5" followed by the account_version string.
        assertEquals("1.5" + about.getString(R.string.account_version), text(about, R.id.about_tv_versionName));
        FeedbackActivity feedback = open(about, R.id.about_rl_feedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_et_option)).setText("Please add more cardiology books");
        ((EditText) feedback.findViewById(R.id.feedback_et_mail)).setText("reader@example");
        // An address with no dot after the @ is refused with the mail_isWrong toast, and the page
        // stays open.
        feedback.findViewById(R.id.title_textview_right).performClick();
        assertEquals(feedback.getString(R.string.mail_isWrong), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_et_mail)).setText("reader@example.com");
        // With a valid address the feedback is sent. The page finishes only after that, and the
        // success toast is the latest one.
        feedback.findViewById(R.id.title_textview_right).performClick();
        Run.waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.option_send_success), ShadowToast.getTextOfLatestToast());
    }
}
