/*
 * WebViewClient for ReviewFragment2 that reports page starts and finishes to the Tracker and,
 * after each page finishes, loads one more URL into the same view.
 */
package norravio.android.dada.fragment;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.tracker.Tracker;

import norravio.android.dada.model.api.JoinRoomBody;

class WebPageClient extends WebViewClient {
    final ReviewFragment2 owner;

    @Override
    public void onPageFinished(WebView view, String url) {
        Tracker.onPageFinished(this, view, url);
        super.onPageFinished(view, url);
        // Issued from onPageFinished, so this load runs only once the current page has finished
        // loading.
        view.loadUrl(JoinRoomBody.decode(""));
    }

    WebPageClient(ReviewFragment2 reviewFragment2) {
        this.owner = reviewFragment2;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Tracker.onPageStarted(this, view, url, favicon);
        super.onPageStarted(view, url, favicon);
    }
}
