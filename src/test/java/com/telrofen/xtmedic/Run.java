package com.telrofen.xtmedic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import server.XtmServer;

/** Test support: the server stand-in, and waiting for answers that arrive on the main looper. */
public class Run {

    private static XtmServer sServer;

    public static synchronized void server() {
        if (sServer == null) {
            sServer = XtmServer.start(0);
            System.setProperty("xtmedic.url", sServer.url());
        }
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
