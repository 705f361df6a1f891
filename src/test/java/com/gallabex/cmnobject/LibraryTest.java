package com.gallabex.cmnobject;

import static org.junit.Assert.*;

import android.content.Context;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.func.StringUtil;
import com.gallabex.cmnobject.bll.http.HttpManager;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.IHttpListener;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.vo.Resource.HisInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals("http://h/api?action=login&v=2", new HttpRequestInfo("http://h/api", param, null).getUrlWithParam());
        assertEquals("http://h/api", new HttpRequestInfo("http://h/api", new HashMap(), null).getUrlWithParam());
    }

    @Test
    public void httpManagerUnwrapsTheDoAnswerOrReportsFailure() throws Exception {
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
        assertTrue(answer[0], answer[0].startsWith("0 [{"));
        manager.get(AppDefines.XTF_URL + "noSuchService.do", listener, new HashMap<String, String>());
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
        store.createDataStore("created", DataStoreOpt.Object);
        store.updateDataStore("created", "true");
        store.updateDataStore("never-created", "true");
        assertEquals("true", store.getDataStore("created"));
        assertNull(store.getDataStore("never-created"));
        String key = store.createDataStore(DataStoreOpt.Object);
        store.updateDataStore(key, 7);
        assertEquals(7, store.getDataStore(key));
    }
}
