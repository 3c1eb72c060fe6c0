// Stand-in for ByteDance AppLog (com.bytedance.applog), an analytics service that is not rebuilt here: the click and page hooks of its auto-tracking, which record nothing here.
package com.bytedance.applog.tracker;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class Tracker {
    public static void onClick(View view) {
    }

    public static void onPageStarted(WebViewClient client, WebView view, String url, Bitmap favicon) {
    }

    public static void onPageFinished(WebViewClient client, WebView view, String url) {
    }
}
