/*
 * Robolectric tests for the shared library: request URLs and HTTP dispatch, the download queue,
 * MD5, stored search history, the data store, list and table adapters, the GPS prompt, the no-data
 * pull view, the drag grid and the tip dialog. Run.server first clears the LocalBroadcastManager
 * instance and starts the test server once, so HTTP calls reach real endpoints. Listeners write
 * asynchronous answers into arrays or a Vector, and Run.waitFor idles the main looper until a
 * condition holds or fifteen seconds pass.
 */
package com.gallabex.cmnobject;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.adapter.ISimpleAdapter;
import com.gallabex.cmnobject.bll.adapter.SimpleListAdapter;
import com.gallabex.cmnobject.bll.adapter.SimpleTableAdapter;
import com.gallabex.cmnobject.bll.adapter.SimpleTableAdapter2;
import com.gallabex.cmnobject.bll.func.GpsOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.func.StringUtil;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpManager;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.DragGridView;
import com.gallabex.cmnobject.ui.dialog.OnTipClickListener;
import com.gallabex.cmnobject.vo.SimpleListItem;
import com.gallabex.cmnobject.vo.SimpleTableItem;
import com.gallabex.cmnobject.vo.SimpleTableItem2;
import com.lee.pullrefresh.ui.NoDataView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.vo.Resource.HisInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    @Test
    public void requestQueryPutsParamsAfterOneQuestionMark() {
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("action", "login");
        param.put("v", "2");
        // Parameters follow one question mark in insertion order, hence the LinkedHashMap; an
        // empty map leaves the URL unchanged.
        assertEquals("http://h/api?action=login&v=2", new HttpRequestInfo("http://h/api", param, null).getUrlWithParam());
        assertEquals("http://h/api", new HttpRequestInfo("http://h/api", new HashMap(), null).getUrlWithParam());
    }

    @Test
    public void httpManagerUnwrapsTheDoAnswerOrReportsFailure() throws Exception {
        // Slot 0 records a success as code and data, slot 1 a failure message, so each call is
        // awaited on its own slot.
        final String[] answer = new String[2];
        IHttpListener listener = new IHttpListener() {
            @Override
            public void onSuccess(int code, String data) {
                answer[0] = code + " " + data;
            }

            @Override
            public void onFailure(String error) {
                answer[1] = error;
            }
        };
        HttpManager manager = HttpManager.getInstance(RuntimeEnvironment.getApplication());
        manager.get(AppDefines.XTF_URL + "queryIndexConfig.do", listener, new HashMap<String, String>());
        Run.waitFor(() -> answer[0] != null);
        // Success must carry code 0 and data beginning as a JSON array of objects; the answer
        // itself is the failure message.
        assertTrue(answer[0], answer[0].startsWith("0 [{"));
        manager.get(AppDefines.XTF_URL + "noSuchService.do", listener, new HashMap<String, String>());
        // An unknown service has to reach onFailure before the timeout; that is the whole check.
        Run.waitFor(() -> answer[1] != null);
    }

    @Test
    public void md5IsLowercaseHexOfThePassword() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", StringUtil.cvtStringToMD5("123456"));
    }

    @Test
    public void searchHistoryKeepsItsEntriesInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        HisInfo first = new HisInfo();
        first.setName("asthma");
        first.setTime("10:00");
        ArrayList<String> history = new ArrayList<String>();
        // A serialized HisInfo and a plain string share the list, showing raw strings are stored
        // and their order kept.
        history.add(first.cvtToSharedPrefsString());
        history.add("cancer");
        SharedPrefsUtil.putValue(context, "history", history);

        ArrayList<String> read = SharedPrefsUtil.getValue(context, "history");
        assertEquals(2, read.size());
        assertEquals("asthma", HisInfo.cvtFromSharedPrefsString(read.get(0)).getName());
        assertTrue(SharedPrefsUtil.isArrayListContainItem(context, "history", "cancer"));
        SharedPrefsUtil.removeValue(context, "history");
        assertTrue(SharedPrefsUtil.getValue(context, "history").isEmpty());
    }

    @Test
    public void dataStoreKeepsValuesOnlyUnderCreatedKeys() {
        DataStoreOpt store = DataStoreOpt.getInstance();
        // Only keys made by createDataStore take updates; an update to an uncreated key is dropped
        // and reads back null.
        store.createDataStore("created", DataStoreOpt.Object);
        store.updateDataStore("created", "true");
        store.updateDataStore("never-created", "true");
        assertEquals("true", store.getDataStore("created"));
        assertNull(store.getDataStore("never-created"));
        // The key-less overload returns a generated key, and the store keeps non-string values
        // such as the integer 7.
        String key = store.createDataStore(DataStoreOpt.Object);
        store.updateDataStore(key, 7);
        assertEquals(7, store.getDataStore(key));
    }

    @Test
    public void adaptersRenderEveryTypeAndMoveCustomViewsToTheRowShowingThem() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        SimpleListAdapter list = new SimpleListAdapter(context, ISimpleAdapter.ChechBox_Left);
        list.addItem(new SimpleListItem("1", "first", true));
        // ChechBox_Left puts the checkbox first in the row, checked from the item's true flag.
        ViewGroup row = (ViewGroup) list.getView(0, null, parent);
        assertTrue(((CheckBox) row.getChildAt(0)).isChecked());

        View custom = new View(context);
        SimpleTableAdapter table = new SimpleTableAdapter(2, context, null);
        table.addItem(new SimpleTableItem("1", "label", custom));
        // Here position 1 shows the custom view and position 0 the label; asking for position 1
        // twice must leave the view in the second row, and reusing that row for position 0 must
        // detach it and show the label.
        table.getView(1, null, parent);
        ViewGroup cell = (ViewGroup) table.getView(1, null, parent);
        assertSame(cell, custom.getParent());
        table.getView(0, cell, parent);
        assertNull(custom.getParent());
        assertEquals("label", ((TextView) cell.getChildAt(0)).getText().toString());

        SimpleTableAdapter2 table2 = new SimpleTableAdapter2(context, null);
        table2.addItem(new SimpleTableItem2("1", "a", custom));
        table2.addItem(new SimpleTableItem2("2", "b", "value"));
        // In SimpleTableAdapter2 the custom view follows whichever row last showed item 0, and a
        // row reused for item 1 shows its string value in its second child.
        table2.getView(0, null, parent);
        ViewGroup other = (ViewGroup) table2.getView(1, null, parent);
        table2.getView(0, other, parent);
        assertSame(other, custom.getParent());
        table2.getView(1, other, parent);
        assertEquals("value", ((TextView) other.getChildAt(1)).getText().toString());
    }

    @Test
    public void downloadsGoOnAfterABadPathAndLeaveNoPartFile() throws Exception {
        final Vector<String> results = new Vector<String>();
        IHttpDownLoadListener listener = new IHttpDownLoadListener() {
            public void onSuccess(String url, String filePath) {
                results.add("ok");
            }

            public void onFailure(String url, String error) {
                results.add("failed");
            }

            public void onProgress(String s, int progress, int count, int total) {
            }
        };
        // a server that drops the connection in the middle of the file
        final ServerSocket server = new ServerSocket(0);
        // The reply announces a 0x400-byte chunk but sends only a few bytes before the socket
        // closes, so the download breaks mid-body.
        new Thread(() -> {
            try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                socket.getInputStream().read(new byte[4096]);
                out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n%PDF-1.4 cut".getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut/book.pdf");
        // The first job is expected to fail, and the queue must still go on to the second.
        HttpDownLoadThread.getInstance().appendQueue(new HttpDownLoadInfo("http://127.0.0.1:1/a.pdf", "book.pdf", listener));
        HttpDownLoadThread.getInstance().appendQueue(new HttpDownLoadInfo("http://127.0.0.1:" + server.getLocalPort() + "/book.pdf", file.getPath(), listener));
        Run.waitFor(() -> results.size() == 2);
        server.close();
        // Both jobs report failure in queue order, and the cut download must leave no file at its
        // target.
        assertEquals("[failed, failed]", results.toString());
        assertFalse(file.exists());
    }

    @Test
    public void gpsSettingsOpenFromTheAppContext() {
        Context context = RuntimeEnvironment.getApplication();
        // With GPS off, initGps must start the location settings screen, seen through the
        // application's shadow.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        GpsOpt.getInstance().initGps();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void noDataViewPullsToRefreshOnceAListenerIsGiven() {
        NoDataView view = new NoDataView(RuntimeEnvironment.getApplication(), null);
        // The first update has no listener; only the second one should turn a downward drag into a
        // pull.
        view.updateData("", null, 0, "no data");
        final int[] pulls = new int[1];
        view.updateData("", null, 0, "no data", new PullToRefreshBase.OnRefreshListener() {
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                pulls[0]++;
            }

            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            }
        });
        View pull = view.findViewById(com.lee.pullrefresh.R.id.pullscrollview_nodate);
        long t = SystemClock.uptimeMillis();
        // Down, move and up from y 0 to 800 at one x form a single pull-down that must fire
        // exactly once.
        pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 800, 0));
        pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 800, 0));
        assertEquals(1, pulls[0]);
    }

    @Test
    public void dragGridSurvivesEmptyLongPressAndReportsTheHeldItemAsClicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragGridView grid = new DragGridView(activity);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a"}));
        final ArrayList<Integer> clicked = new ArrayList<Integer>();
        grid.updateParentHandler(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == DragGridView.Clicked) {
                    clicked.add((Integer) msg.obj);
                }
            }
        });
        activity.setContentView(grid);
        ShadowLooper.idleMainLooper();
        // Two presses at the grid's bottom edge hit no item, then one at the first item's middle;
        // each is held one simulated second before release.
        int itemY = grid.getChildAt(0).getHeight() / 2;
        for (int y : new int[] {grid.getHeight() - 1, grid.getHeight() - 1, itemY}) {
            long t = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
            ShadowLooper.idleMainLooper();
        }
        // Only the last press lands on an item, so position 0 alone is reported, and the empty
        // presses must not throw.
        assertEquals("[0]", clicked.toString());
    }

    /**
     * Counts OK clicks; implementing the listener lets a rebuilt tip dialog find this activity.
     */
    public static class TipActivity extends FragmentActivity implements OnTipClickListener {
        int clicks;

        public void onClick() {
            clicks++;
        }
    }

    @Test
    public void tipDialogOkReachesTheActivityAfterRotation() {
        ActivityController<TipActivity> controller = Robolectric.buildActivity(TipActivity.class).setup();
        // The same instance is both context and listener; after recreate() the dialog must reach
        // the new activity instead.
        CmnUi.showTipDialog("saved", controller.get(), controller.get());
        ShadowLooper.idleMainLooper();
        TipActivity rotated = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        DialogFragment tip = (DialogFragment) rotated.getFragmentManager().findFragmentByTag("dialog");
        tip.getDialog().findViewById(R.id.dialog_normal_tip_ok_button).performClick();
        // The click is counted on the recreated activity, not the one passed to showTipDialog.
        assertEquals(1, rotated.clicks);
    }
}
