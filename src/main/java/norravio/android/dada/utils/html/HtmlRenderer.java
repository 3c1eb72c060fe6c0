package norravio.android.dada.utils.html;

import android.webkit.WebView;

/**
 * 在 WebView 里显示一段 HTML；可以从 JS 线程调用
 */
public class HtmlRenderer {
    public void render(WebView webView, String html) {
        webView.post(() -> webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null));
    }
}
