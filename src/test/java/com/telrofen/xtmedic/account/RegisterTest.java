/*
 * Walks registration with an SMS code, saving the name and institution, resetting a forgotten
 * password by SMS, and the failures of both code screens, against the server from Run.server.
 * Codes are read back with SMSSDK.lastCode for the phone number. next() checks and builds each
 * started screen, and back() hands a finished screen's result to its starter, so chains unwind
 * from the last screen to the first. Server failures are set in XtmServer.FAULTS and removed in
 * finally blocks.
 */
package com.telrofen.xtmedic.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.ui.SearchView;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.activity.Account.FindPasswordActivity;
import com.telrofen.xtmedic.activity.Account.ForgetPasswordActivity;
import com.telrofen.xtmedic.activity.Account.LoginActivity;
import com.telrofen.xtmedic.activity.Account.MsgVerifyActivity;
import com.telrofen.xtmedic.activity.Account.MyMechanismActivity;
import com.telrofen.xtmedic.activity.Account.RegisterActivity;
import com.telrofen.xtmedic.activity.HomeActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;

import cn.smssdk.SMSSDK;
import server.XtmServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    private static User user() {
        return (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Waiting with peek leaves the intent queued, so after the class check the same intent is
        // taken with getNextStartedActivity and built; a different screen fails the assertion.
        Run.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Hands the finished activity's result back to the one that started it. */
    private static void back(Activity from, Activity to) {
        // Only a finishing activity has its final result set; the intent it was built with is the
        // one next() took, and receiveResult uses it to find the matching request.
        assertTrue(to.isFinishing());
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Toasts are not reset here; callers reset them before waiting on one.
     */
    private static void logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.login_et_phoneNum, phone);
        type(login, R.id.login_et_password, password);
        login.findViewById(R.id.tv_login).performClick();
    }

    private static String toast(Activity a, int click) throws Exception {
        // Resetting first means only a toast raised by this click can end the wait.
        ShadowToast.reset();
        a.findViewById(click).performClick();
        Run.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerWithTheSmsCodeAndInstitutionThenLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.register_et_phoneNum, "13950000101");
        type(register, R.id.register_et_password, "secret1");
        register.findViewById(R.id.tv_register).performClick();
        MsgVerifyActivity verify = next(register, MsgVerifyActivity.class);

        verify.findViewById(R.id.btn_verifycode).performClick();
        // A code exists only after the request, so the test waits for it before reading it.
        Run.waitFor(() -> SMSSDK.lastCode("13950000101") != null);
        String code = SMSSDK.lastCode("13950000101");
        // Any code other than the real one is wrong: a real code of 4821 gets 1111 typed, a real
        // 1111 gets 2222.
        type(verify, R.id.verify_et_code, code.equals("1111") ? "2222" : "1111");
        assertEquals(verify.getString(R.string.account_verify_wrong), toast(verify, R.id.tv_verify));
        // A refused code registers and stores nothing.
        assertNull(user());
        type(verify, R.id.verify_et_code, code);
        verify.findViewById(R.id.tv_verify).performClick();
        // The right code registers and signs in, storing the user and moving on to
        // MyMechanismActivity.
        MyMechanismActivity mine = next(verify, MyMechanismActivity.class);
        assertEquals("13950000101", user().getUsername());

        ((SearchView) mine.findViewById(R.id.sv_name)).setText("Li Lei");
        ((SearchView) mine.findViewById(R.id.sv_mechanism)).setText("北京协和医院");
        mine.findViewById(R.id.tv_submit).performClick();
        Run.waitFor(mine::isFinishing);
        // Results unwind in reverse start order: MyMechanismActivity to verify, verify to
        // register, register to login, after which login finishes with RESULT_OK.
        back(verify, mine);
        back(register, verify);
        back(login, register);
        Run.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Once the institution is saved, the stored user has an id above zero and a nonempty group
        // id.
        assertTrue(user().getId() > 0);
        assertFalse(user().getGroupid().isEmpty());
    }

    @Test
    public void myInstitutionShowsAndSavesNameAndInstitution() throws Exception {
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.USER_KEY, null);
        MyMechanismActivity none = Robolectric.buildActivity(MyMechanismActivity.class).setup().get();
        none.findViewById(R.id.tv_submit).performClick();
        // Lets any work posted by the click run before looking for the loading dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(none.getFragmentManager().findFragmentByTag("dialog")); // no user, no request: no loading dialog
        Run.signIn("13950000102", "secret1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivity.changeTab(3);
        Run.waitFor(() -> home.findViewById(R.id.account_rl_my_mechanism) != null);
        home.findViewById(R.id.account_rl_my_mechanism).performClick();
        MyMechanismActivity mine = next(home, MyMechanismActivity.class);
        TextView tip = (TextView) mine.findViewById(R.id.tv_mechanism_tip);
        // A user who never saved an institution sees the first-time status tip.
        assertEquals(mine.getString(R.string.account_mechanism_status_frist), tip.getText().toString());
        ((SearchView) mine.findViewById(R.id.sv_name)).setText("Han Meimei");
        ((SearchView) mine.findViewById(R.id.sv_mechanism)).setText("Peking Union Medical College Hospital");
        // Saving shows the success toast and closes the screen at once.
        assertEquals(mine.getString(R.string.account_set_mechanism_success), toast(mine, R.id.tv_submit));
        assertTrue(mine.isFinishing());

        // A new screen loads the saved values; the wait is on the name, which arrives later, and
        // the status tip then reads approved.
        MyMechanismActivity again = Robolectric.buildActivity(MyMechanismActivity.class).setup().get();
        SearchView name = (SearchView) again.findViewById(R.id.sv_name);
        Run.waitFor(() -> "Han Meimei".equals(name.getText()));
        assertEquals("Peking Union Medical College Hospital", ((SearchView) again.findViewById(R.id.sv_mechanism)).getText());
        assertEquals(mine.getString(R.string.account_mechanism_status_approved),
                ((TextView) again.findViewById(R.id.tv_mechanism_tip)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndTheOldOneNoLongerWorks() throws Exception {
        Run.signIn("13950000103", "oldpass1");
        // Signed out so the reset starts from the login screen.
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.USER_KEY, null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_password).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        type(forget, R.id.forgetPassword_et_phoneNum, "13950000103");
        forget.findViewById(R.id.forgetPassword_tv_submit).performClick();
        // Submitting the number opens FindPasswordActivity for that number.
        FindPasswordActivity find = next(forget, FindPasswordActivity.class);

        find.findViewById(R.id.findPassword_btn_verifycode).performClick();
        Run.waitFor(() -> SMSSDK.lastCode("13950000103") != null);
        type(find, R.id.findPassword_et_verify, SMSSDK.lastCode("13950000103"));
        type(find, R.id.findpassword_et_password, "newpass1");
        // Setting the new password finishes the screen; after unwinding, login goes on to
        // MyMechanismActivity with the account signed in.
        find.findViewById(R.id.findpassword_tv_login).performClick();
        Run.waitFor(find::isFinishing);
        back(forget, find);
        back(login, forget);
        next(login, MyMechanismActivity.class);
        assertEquals("13950000103", user().getUsername());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The new password must not appear as any value in the SETTING preferences.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(SharedPrefsUtil.SETTING, 0).getAll().containsValue("newpass1"));
        ShadowToast.reset();
        // The old password is now refused with the wrong name or password toast.
        logIn(again, "13950000103", "oldpass1");
        Run.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(again.getString(R.string.wrong_userNameOrPassword), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsCodeScreensRefuseACodeNeverAskedForAndShowWhatTheServerRefuses() throws Exception {
        // Built directly with its extras, so no code was ever requested for this number and any
        // typed code is refused.
        MsgVerifyActivity verify = Robolectric.buildActivity(MsgVerifyActivity.class,
                new Intent().putExtra("phoneNum", "13950000105").putExtra("password", "secret1")).setup().get();
        type(verify, R.id.verify_et_code, "1234");
        assertEquals(verify.getString(R.string.account_verify_wrong), toast(verify, R.id.tv_verify));

        Run.signIn("13950000104", "oldpass1");
        Intent intent = new Intent().putExtra("phoneNum", "13950000104");
        // The password reset screen likewise refuses a code when none was requested.
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
        type(find, R.id.findPassword_et_verify, "1234");
        type(find, R.id.findpassword_et_password, "newpass1");
        assertEquals(find.getString(R.string.account_verify_wrong), toast(find, R.id.findpassword_tv_login));
        try {
            // With set_verify_code failing with error_code 1, asking for a code shows the send
            // error and records no code.
            XtmServer.FAULTS.put("set_verify_code", "{\"error_code\":1,\"content\":\"\"}");
            assertEquals(find.getString(R.string.account_verify_send_error), toast(find, R.id.findPassword_btn_verifycode));
            assertNull(SMSSDK.lastCode("13950000104"));
            XtmServer.FAULTS.remove("set_verify_code");
            // With the fault removed, a new screen requests a code normally.
            FindPasswordActivity again = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
            again.findViewById(R.id.findPassword_btn_verifycode).performClick();
            Run.waitFor(() -> SMSSDK.lastCode("13950000104") != null);
            type(again, R.id.findPassword_et_verify, SMSSDK.lastCode("13950000104"));
            type(again, R.id.findpassword_et_password, "newpass1");
            // The reset request gets the 500 fault while the code and password themselves are
            // valid.
            XtmServer.FAULTS.put("reset_user_pwd", "500");
            toast(again, R.id.findpassword_tv_login); // the failure is shown (its text is the empty reply)
            // The loading dialog is closed after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // FAULTS is static, so keys left in place would break requests in later tests; finally
            // removes them even when an assertion above fails.
            XtmServer.FAULTS.remove("set_verify_code");
            XtmServer.FAULTS.remove("reset_user_pwd");
        }
    }
}
