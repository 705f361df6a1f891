package com.gallabex.cmnobject.bll.func;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gallabex.cmnobject.bll.http.IhttpUpLoadListener;
import com.gallabex.cmnobject.vo.UploadFileBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;

import java.io.File;
import java.text.DecimalFormat;

public class Util {

    public static int dp2px(Context context, float dp) {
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
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** Multipart POST of bean's file (field "file") with field "userid"; callbacks on the main thread. */
    public static void uploadFile(final UploadFileBean bean, Context context, final String userId,
                                  final IhttpUpLoadListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String[] result = new String[1];
                try {
                    RequestParams params = new RequestParams();
                    params.put("userid", userId);
                    params.put("file", new File(bean.getFilePath()));
                    SyncHttpClient client = new SyncHttpClient();
                    client.setConnectTimeout(20000);
                    client.post(bean.getUrl(), params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                result[0] = responseBody == null ? "" : new String(responseBody, "UTF-8");
                            } catch (Exception e) {
                                result[0] = "";
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result[0] != null) {
                            listener.onSuccess(result[0]);
                        } else {
                            listener.onFailure();
                        }
                    }
                });
            }
        }).start();
    }
}
