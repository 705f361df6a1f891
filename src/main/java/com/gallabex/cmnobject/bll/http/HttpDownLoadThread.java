/*
 * Runs one background worker that takes download requests from a shared queue in arrival order and
 * fetches each into its target file with an HTTP GET, one at a time. appendQueue adds to the
 * synchronized list. The loop removes the head, records it as the current entry, and through
 * ended() clears that record just before calling the entry's listener. isDownloading and
 * isDownloadingByFilePath read that record and the queue to report in progress, waiting or
 * neither. startThread and stopThread toggle dequeuing; the loop never exits and polls every 50
 * ms.
 */
package com.gallabex.cmnobject.bll.http;

import android.util.Log;

import com.gallabex.cmnobject.bll.func.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

public class HttpDownLoadThread extends Thread {

    /**
     * Return codes of the status methods: 0 for the entry being fetched, 1 for one still queued,
     * -1 when nothing matches.
     */
    public final static int Downloading = 0;
    public final static int Waiting = 1;
    public final static int None = -1;
    private static HttpDownLoadThread sInstance = null;
    private List<HttpDownLoadInfo> mHttpDownloadArrayList = Collections.synchronizedList(new ArrayList<HttpDownLoadInfo>());// filled on the main thread, emptied here
    private boolean bRunning = false;
    /**
     * Entry currently being handled, or null when idle. The status methods read it from other
     * threads, so it is set before work starts and cleared before any listener call.
     */
    private HttpDownLoadInfo mHttpDownLoadInfo = null;

    /**
     * Sets the running flag before start() so the loop dequeues from its first pass. The private
     * constructor and synchronized getInstance give a single worker.
     */
    private HttpDownLoadThread() {
        startThread();
        start();
    }

    public synchronized static HttpDownLoadThread getInstance() {
        if (sInstance == null) {
            sInstance = new HttpDownLoadThread();
        }
        return sInstance;
    }

    @Override
    public void run() {
        while (true) {
            if (bRunning && mHttpDownloadArrayList.size() > 0) {
                // remove(0) takes the oldest entry, giving first-in first-out order.
                HttpDownLoadInfo info = mHttpDownloadArrayList.remove(0);
                mHttpDownLoadInfo = info;
                String strResult = "";
                HttpURLConnection conn = null;
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    String filePath = mHttpDownLoadInfo.getFilePath();

                    // A path without a slash has no directory part, so it fails at once. The
                    // continue still runs the finally block but skips the 50 ms sleep, so the next
                    // entry is taken straight away.
                    if(!filePath.contains("/")) {
                        ended(info).onFailure(info.getUrlWithParam(), "Invalid file path: " + filePath);
                        continue;
                    }

                    // For /a/b/f.bin the last slash is at index 4, so directoryPath is /a/b, which
                    // is created together with any missing parents.
                    int lastIndex = filePath.lastIndexOf("/");

                    String directoryPath = filePath.substring(0,lastIndex);

                    LogUtil.logI(filePath + lastIndex + "---" + directoryPath);

                    File dirFile = new File(directoryPath);
                    if(!dirFile.exists()){
                        dirFile.mkdirs();
                    }

                    File file = new File(filePath);

                    // An existing file counts as done unless reDownLoad is set, so an earlier
                    // download is reused without a network call.
                    if(file.exists()&& !mHttpDownLoadInfo.isReDownLoad()){
                        ended(info).onSuccess(info.getUrlWithParam(), filePath);
                        continue;
                    }
                    URL url = new URL(mHttpDownLoadInfo.getUrlWithParam());
                    conn = (HttpURLConnection) url.openConnection();
                    // 5000 ms applies to connecting; reads use the connection's default.
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    // Only status 200 is written to disk. Any other code, other 2xx ones included,
                    // becomes a failure carrying the response message.
                    if (conn.getResponseCode() == 200) {
                        inputStream = conn.getInputStream();
                        int fileLength = conn.getContentLength();
                        long count = 0;
                        byte[] buf = new byte[1024 * 4];
                        int len;
                        // false opens in overwrite mode, so a redownload replaces the old content
                        // instead of appending to it.
                        fileOutputStream = new FileOutputStream(file, false);

                        while ((len = inputStream.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, len);
                            if (mHttpDownLoadInfo.isProgressed()) {
                                count += len;
                                // Percent of the getContentLength bytes received so far, e.g. 2048
                                // of 8192 gives 25. The raw count and total are passed as well.
                                int per = (int) (((float) count / (float) fileLength) * 100f);
                                mHttpDownLoadInfo.getListener().onProgress(mHttpDownLoadInfo.getUrlWithParam(), per, (int) count, fileLength);
                            }
                        }

                        fileOutputStream.close();
                        // Nulling the stream after a clean close tells the finally block to keep
                        // the file.
                        fileOutputStream = null;// 已完整写入
                        ended(info).onSuccess(info.getUrlWithParam(), filePath);

                    } else {
                        strResult = "Error Response: " + conn.getResponseMessage();
                        Log.d("http", strResult);
                        ended(info).onFailure(info.getUrlWithParam(), strResult);
                    }

                } catch (ClientProtocolException e) {
                    strResult = e.getMessage();
                    e.printStackTrace();
                    ended(info).onFailure(info.getUrlWithParam(), strResult);
                } catch (IOException e) {
                    strResult = e.getMessage();
                    e.printStackTrace();
                    ended(info).onFailure(info.getUrlWithParam(), strResult);
                } catch (Exception e) {
                    strResult = e.getMessage();
                    e.printStackTrace();
                    ended(info).onFailure(info.getUrlWithParam(), strResult);
                } finally {
                    // Non-null only when an exception came after the file was opened and before
                    // the clean close, a failing close included.
                    if (fileOutputStream != null) {
                        // 中途出错：删除不完整的文件，免得之后当作已下载
                        try { fileOutputStream.close(); } catch (IOException e) { }
                        new File(info.getFilePath()).delete();
                    }
                    try { if (inputStream != null) inputStream.close(); } catch (IOException e) { }
                    // Input stream and connection are released on every path, including the early
                    // continue ones where both are still null.
                    if (conn != null) conn.disconnect();
                }
            }else{
                // Also clears the current entry while stopped or while the queue is empty.
                mHttpDownLoadInfo = null;
            }

            try {
                // 50 ms pause between polls; an interrupt is only printed and the loop keeps
                // going.
                sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /** 下载已结束：先不再算作下载中，再交给监听者，界面据此刷新时不会仍显示下载中 */
    private IHttpDownLoadListener ended(HttpDownLoadInfo info) {
        mHttpDownLoadInfo = null;
        return info.getListener();
    }

    /**
     * Checks the current entry first, then scans the queue. The argument must equal
     * getUrlWithParam exactly, parameter order included.
     */
    public int isDownloading(String urlWithParam){
        if(mHttpDownLoadInfo!=null&&mHttpDownLoadInfo.getUrlWithParam().equals(urlWithParam)){
            return Downloading;
        }else{
            for(int i = 0;i < mHttpDownloadArrayList.size();i++){
                if(mHttpDownloadArrayList.get(i).getUrlWithParam().equals(urlWithParam)){
                    return Waiting;
                }
            }
        }
        return None;
    }

    /**
     * Same lookup keyed on the target path, so different URLs that write to one path both match.
     */
    public int isDownloadingByFilePath(String filePath){
        if(mHttpDownLoadInfo!=null&&mHttpDownLoadInfo.getFilePath().equals(filePath)){
            return Downloading;
        }else{
            for(int i = 0;i < mHttpDownloadArrayList.size();i++){
                if(mHttpDownloadArrayList.get(i).getFilePath().equals(filePath)){
                    return Waiting;
                }
            }
        }
        return None;
    }

    /**
     * Reads the response entity as UTF-8 line by line and joins the lines with no separator, so
     * line breaks are dropped.
     */
    private StringBuilder getStringBuilder(HttpResponse response) throws IOException {

        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

        for (String s = bufferedReader.readLine(); s != null; s = bufferedReader.readLine()) {
            builder.append(s);
        }
        return builder;
    }

    public void startThread(){
        bRunning = true;
    }

    /**
     * Only stops dequeuing. Queued entries stay, and the loop keeps polling until startThread is
     * called.
     */
    public void stopThread(){
        bRunning = false;
    }

    /**
     * Callable from any thread since the list is wrapped by Collections.synchronizedList. The
     * entry is taken on a later poll while the worker is running.
     */
    public void appendQueue(HttpDownLoadInfo obj) {
        mHttpDownloadArrayList.add(obj);
    }

}
