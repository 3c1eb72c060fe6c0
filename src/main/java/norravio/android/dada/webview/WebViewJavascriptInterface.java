/*
 * Declares an empty interface; it has no methods or constants for implementers to provide.
 */
package norravio.android.dada.webview;

public interface WebViewJavascriptInterface {
}
