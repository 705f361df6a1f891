/*
 * Drives the login flows through real activities under Robolectric, against the server started by
 * Run.server: form checks and refusals from the welcome screen, login from the account tab, the
 * three social buttons, and logout from settings. The signed-in user is shared state in
 * DataStoreOpt under TelroFenDefines.USER_KEY, which tests empty to start signed out and read back
 * through user(). Robolectric only records started activities, so each step takes the next started
 * intent from the shadow, builds the target itself, and hands results back with receiveResult.
 */
package com.telrofen.xtmedic.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.activity.Account.LoginActivity;
import com.telrofen.xtmedic.activity.Account.MyMechanismActivity;
import com.telrofen.xtmedic.activity.Account.RegisterActivity;
import com.telrofen.xtmedic.activity.Account.SettingActivity;
import com.telrofen.xtmedic.activity.HomeActivity;
import com.telrofen.xtmedic.activity.WelcomeActivity;
import com.telrofen.xtmedic.XtmApplication;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs once for the class, so all tests share one server and any accounts made by earlier
     * tests; each test therefore signs in with its own phone number.
     */
    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    private static User user() {
        // Null when signed out; the cast expects only a User under this key.
        return (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
    }

    private static void logIn(LoginActivity login, String phone, String password) {
        // Clearing toasts first means a toast left by the previous attempt cannot end the wait in
        // toastAfterLogin. The click is only made here; nothing waits for the reply.
        ShadowToast.reset();
        ((TextView) login.findViewById(R.id.login_et_phoneNum)).setText(phone);
        ((TextView) login.findViewById(R.id.login_et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
    }

    private static String toastAfterLogin(LoginActivity login, String phone, String password) throws Exception {
        logIn(login, phone, password);
        // Because logIn reset the toasts, the latest toast stays null until this attempt shows
        // one, so the returned text belongs to this attempt.
        Run.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginFromWelcomeChecksTheFormAndRefusesAWrongPassword() throws Exception {
        Run.signIn("13950000001", "secret1");
        // The account must exist so a wrong password is told apart from the unknown number used
        // below, yet the store is emptied so the screens start signed out.
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.USER_KEY, null);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.activity_app_welcome_btn_login).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();

        // Each attempt trips one check: a 7-digit number, then a 3-character password, then a
        // well-formed pair whose password does not match.
        assertEquals(login.getString(R.string.account_correct_phoneNum), toastAfterLogin(login, "1395000", "secret1"));
        assertEquals(login.getString(R.string.account_password_TooShort), toastAfterLogin(login, "13950000001", "123"));
        assertEquals(login.getString(R.string.wrong_userNameOrPassword), toastAfterLogin(login, "13950000001", "wrong12"));
        // None of the three refusals stored a user.
        assertNull(user());

        logIn(login, "13950000002", "secret1");
        // An unknown number gets an ask dialog, not a toast, so the wait is on the dialog's text
        // view.
        Run.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(com.gallabex.cmnobject.R.id.dialog_normal_ask_textview) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.account_no_register),
                ((TextView) ask.findViewById(com.gallabex.cmnobject.R.id.dialog_normal_ask_textview)).getText().toString());
        // Confirming opens registration with the typed number carried in the phoneNum extra.
        ask.findViewById(com.gallabex.cmnobject.R.id.dialog_normal_ask_ok_button).performClick();
        Run.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13950000002", register.getStringExtra("phoneNum"));
    }

    @Test
    public void loginFromTheAccountTabShowsTheName() throws Exception {
        Run.signIn("13950000003", "secret1");
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.USER_KEY, null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // changeTab is static; index 3 selects the tab holding the account_ views looked up next.
        HomeActivity.changeTab(3);
        Run.waitFor(() -> home.findViewById(R.id.account_ll_login) != null);
        // This same TextView is checked again at the end, after the login result has reached home.
        TextView name = (TextView) home.findViewById(R.id.account_tv_login);
        assertEquals(home.getString(R.string.account_login), name.getText().toString());
        home.findViewById(R.id.account_ll_login).performClick();
        Intent loginIntent = shadowOf(home).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();

        logIn(login, "13950000003", "secret1");
        // A good password leads to MyMechanismActivity and stores a user whose username is the
        // phone number.
        Run.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent mechanism = shadowOf(login).getNextStartedActivity();
        assertEquals(MyMechanismActivity.class.getName(), mechanism.getComponent().getClassName());
        assertEquals("13950000003", user().getUsername());
        MyMechanismActivity mine = Robolectric.buildActivity(MyMechanismActivity.class, mechanism).setup().get();
        mine.findViewById(R.id.title_imagebutton_left).performClick();
        // Leaving MyMechanismActivity by its left title button hands its result to login, which
        // then finishes with RESULT_OK.
        shadowOf(login).receiveResult(mechanism, shadowOf(mine).getResultCode(), shadowOf(mine).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Delivering login's RESULT_OK to home updates the kept name view to the username.
        shadowOf(home).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals("13950000003", name.getText().toString());
    }

    @Test
    public void loginThroughQqWeiboAndWeChatStoresThePlatformUser() throws Exception {
        int[] buttons = {R.id.login_tv_qq, R.id.login_tv_sina, R.id.login_tv_weChat};
        String[] names = {"QQ User", "Weibo User", "WeChat User"};
        // The two arrays are paired by index: button i must yield the nickname at i.
        for (int i = 0; i < 3; i++) {
            // Emptied each round so the user read below can only come from this round's button.
            DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.USER_KEY, null);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(buttons[i]).performClick();
            Run.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            assertEquals(MyMechanismActivity.class.getName(),
                    shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            assertEquals(names[i], user().getNickname());
            // A user holding the right nickname but no id above zero still fails.
            assertTrue(user().getId() > 0);
        }
    }

    @Test
    public void logOutFromSettingsLeavesTheAccountTabAndTheNextStart() throws Exception {
        // The store is left as signed in, so the account tab opens with the phone number as the
        // name.
        Run.signIn("13950000004", "secret1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivity.changeTab(3);
        Run.waitFor(() -> home.findViewById(R.id.account_rl_setting) != null);
        TextView name = (TextView) home.findViewById(R.id.account_tv_login);
        assertEquals("13950000004", name.getText().toString());

        home.findViewById(R.id.account_rl_setting).performClick();
        Intent settingIntent = shadowOf(home).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settingIntent).setup().get();
        setting.findViewById(R.id.tv_quit_app).performClick();
        // Quitting asks first; only the dialog's OK button logs out.
        ShadowDialog.getLatestDialog().findViewById(com.gallabex.cmnobject.R.id.dialog_normal_ask_ok_button).performClick();
        Run.waitFor(setting::isFinishing);
        // The label is checked only after home has received the settings screen's result.
        shadowOf(home).receiveResult(settingIntent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertNull(user());
        assertEquals(home.getString(R.string.account_login), name.getText().toString());

        ((XtmApplication) RuntimeEnvironment.getApplication()).onCreate();
        // After the application's onCreate runs again, as on a fresh start, the user is still
        // absent, so the logout also holds across a restart of the application object.
        assertNull(user());
    }
}
