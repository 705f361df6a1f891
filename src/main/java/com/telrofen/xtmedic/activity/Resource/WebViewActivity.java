/*
 * Opens a page in a WebView inside the app's title-bar activity; the URL and the title come from
 * the launching intent's extras, and the back arrow closes the screen.
 */
package com.telrofen.xtmedic.activity.Resource;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.base.BaseActivity;

// Shows the page at extra IntentParam_User1 in a WebView, titled with extra IntentParam_User2.
public class WebViewActivity extends BaseActivity {
    private WebView mWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        String url = getIntent().getStringExtra("IntentParam_User1");
        String title = getIntent().getStringExtra("IntentParam_User2");
        // A missing title extra becomes an empty title instead of null.
        updateTitle(TextUtils.isEmpty(title) ? "" : title);
        updateLeftImageView(R.drawable.ic_arrow_left);

        mWebView = (WebView) findViewById(R.id.activity_webview_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this WebView rather than
        // handing them to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        // With no URL extra the WebView simply stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onLeftImageViewClicked(View view) {
        super.onLeftImageViewClicked(view);
        finish();
    }
}
