/*
 * Shows a book's score line and its comments page. The fragment argument "datastoreid" names a
 * BookInfo in DataStoreOpt. On every onActivityCreated the child views are looked up again and
 * refreshed from that record: either the comments WebView is shown or, when there is no URL, a
 * no-data text.
 */
package com.telrofen.xtmedic.activity.Selections;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Selections.BookInfo;

public class BookCommentsFragment extends Fragment {
    private View mView = null;
    private TextView mScoreTextView = null;
    private TextView mNoDataTextView = null;
    private WebView mWebView = null;
    /**
     * URL last passed to loadUrl; updateView compares against it so that a refresh with the same
     * URL does not reload the page.
     */
    private String mLoadedUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation and is detached from its old parent
        // first, since a view can belong to only one parent.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_book_comments, container, false);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        updateView();
    }

    private void initView() {
        mScoreTextView = (TextView) mView.findViewById(R.id.fragment_book_comments_textview_score);
        mNoDataTextView = (TextView) mView.findViewById(R.id.fragment_book_comments_textview_nodata);
        mWebView = (WebView) mView.findViewById(R.id.fragment_book_comments_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
    }

    private void updateView() {
        String dataStoreId = getArguments().getString("datastoreid");
        BookInfo bookInfo = (BookInfo) DataStoreOpt.getInstance().getDataStore(dataStoreId);
        // With no stored record, the score text and the visibility of both views keep whatever
        // they showed before.
        if (bookInfo == null) {
            return;
        }

        // The score string resource is formatted with two arguments: the score first, then the
        // comment count.
        mScoreTextView.setText(getString(R.string.selections_book_comments_score, bookInfo.getScore(), bookInfo.getCount()));
        String url = bookInfo.getCommentUrl();
        // A null or empty comment URL swaps the WebView for the no-data text.
        if (url == null || url.isEmpty()) {
            mWebView.setVisibility(View.GONE);
            mNoDataTextView.setVisibility(View.VISIBLE);
        } else {
            mNoDataTextView.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            if (!url.equals(mLoadedUrl)) {
                mLoadedUrl = url;
                mWebView.loadUrl(url);
            }
        }
    }
}
