package com.telrofen.xtmedic;

import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test sets up its application, lets the requests and downloads that earlier tests' screens left queued
 * finish, so their answers land while the main looper is still being reset and not inside the new test's start.
 */
public class Settle implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Waits at most 10 seconds, so work that never finishes cannot hang every later test.
        // After that the test starts anyway.
        long end = System.currentTimeMillis() + 10000;
        try {
            // The request thread counts as busy only by its queue. The download thread also counts
            // as busy while mHttpDownLoadInfo holds an item.
            while (System.currentTimeMillis() < end && (busy(HttpRequestThread.getInstance(), "mHttpRequestArrayList", null)
                    || busy(HttpDownLoadThread.getInstance(), "mHttpDownloadArrayList", "mHttpDownLoadInfo"))) {
                Thread.sleep(20);
            }
            // A fixed pause after the queues empty, so an item already taken off a queue has time
            // to be answered.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the runner still sees it.
            Thread.currentThread().interrupt();
        }
    }

    private static boolean busy(Object thread, String queue, String current) {
        try {
            Field q = thread.getClass().getDeclaredField(queue);
            q.setAccessible(true);
            if (!((List<?>) q.get(thread)).isEmpty()) return true;
            if (current == null) return false;
            Field c = thread.getClass().getDeclaredField(current);
            c.setAccessible(true);
            return c.get(thread) != null;
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the run rather than being read as an idle thread.
            throw new AssertionError(e);
        }
    }
}
