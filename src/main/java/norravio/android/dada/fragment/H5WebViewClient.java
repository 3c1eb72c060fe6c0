/*
 * Reports page start and page finish in the H5 fragment's WebView to the applog Tracker before the
 * default WebViewClient handling runs.
 */
package norravio.android.dada.fragment;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.tracker.Tracker;

/**
 * 网页在 H5Fragment 自己的 WebView 里打开
 */
class H5WebViewClient extends WebViewClient {
    final H5Fragment owner;

    H5WebViewClient(H5Fragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Tracker is called first, so it sees each page event before the superclass does.
        Tracker.onPageStarted(this, view, url, favicon);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Tracker.onPageFinished(this, view, url);
        super.onPageFinished(view, url);
    }
}
