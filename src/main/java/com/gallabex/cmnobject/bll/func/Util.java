/*
 * Display-unit conversions, integer grouping, a helper that sizes a ListView to the sum of its
 * rows, and a file-upload entry point that builds a multipart request and hands it to the shared
 * HttpManager.
 */
package com.gallabex.cmnobject.bll.func;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gallabex.cmnobject.bll.http.HttpManager;
import com.gallabex.cmnobject.bll.http.IhttpUpLoadListener;
import com.gallabex.cmnobject.vo.UploadFileBean;
import com.loopj.android.http.RequestParams;


import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;

public class Util {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2sp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static String formatInterge(int num) {
        return new DecimalFormat("#,###").format(num);
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // Every row is built and measured unconstrained (spec 0) just to read its height, so the
        // cost grows with the item count.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count − 1: three rows of 40 px with a 2 px divider
        // give 124 px.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** Multipart POST of bean's file (field "file") with field "userid"; callbacks on the main thread. */
    public static void uploadFile(final UploadFileBean bean, Context context, final String userId,
                                  final IhttpUpLoadListener listener) {
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        try {
            // RequestParams throws FileNotFoundException for a missing path, so that case ends
            // here.
            params.put("file", new File(bean.getFilePath()));
        } catch (FileNotFoundException e) {
            // The failure is posted to the main looper so the listener runs on the same thread as
            // it does for network results.
            new Handler(Looper.getMainLooper()).post(listener::onFailure);
            return;
        }
        HttpManager.getInstance(context).upload(bean.getUrl(), params, listener);
    }
}
