package com.telrofen.xtmedic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.vo.Account.User;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import server.XtmServer;

/** Test support: the server stand-in, and waiting for answers that arrive on the main looper. */
public class Run {

    private static XtmServer sServer;

    /** Starts the server once; each test class also starts with no app-local receivers left by another class's screens. */
    public static synchronized void server() {
        try {
            // Clearing the singleton field makes the next getInstance build a fresh manager. A
            // renamed field fails the run with an AssertionError.
            java.lang.reflect.Field local = LocalBroadcastManager.class.getDeclaredField("mInstance");
            local.setAccessible(true);
            local.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The server starts only once, and every test class shares it. Its URL is published as the
        // system property "xtmedic.url".
        if (sServer == null) {
            sServer = XtmServer.start(0);
            System.setProperty("xtmedic.url", sServer.url());
        }
    }

    /** Registers the phone if new and logs it in through UtilMedic, as the sign-in screens do; returns the stored user. */
    public static User signIn(String phone, String password) throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final String[] answer = new String[1];
        IHttpRequestListener listener = new IHttpRequestListener() {
            @Override
            public void onSuccess(String value) {
                answer[0] = value;
            }

            @Override
            public void onFailure(String value) {
                answer[0] = value;
            }
        };
        // Registering a phone that already exists may answer with a failure. Either answer moves
        // on to login.
        UtilMedic.registerOrFindPassowrd(phone, password, listener, "1");
        waitFor(() -> answer[0] != null);
        // Resetting the answer makes the next wait hold until the login answer arrives.
        answer[0] = null;
        UtilMedic.login(phone, password, listener);
        waitFor(() -> answer[0] != null);
        // An answer that isn't JSON with a "content" string throws here.
        return UtilMedic.loadUser(new JSONObject(answer[0]).getString("content"), context);
    }

    /**
     * Checks the condition, then idles the main looper so callbacks posted there run, every 20 ms.
     * The test fails with "timed out" after 15 s.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
