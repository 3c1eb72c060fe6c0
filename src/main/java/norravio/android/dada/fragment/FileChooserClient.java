/*
 * Passes WebView file-chooser requests to the owning H5Fragment, which keeps the result callback
 * and opens its image picker.
 */
package norravio.android.dada.fragment;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class FileChooserClient extends WebChromeClient {
    final H5Fragment owner;

    FileChooserClient(H5Fragment h5Fragment) {
        this.owner = h5Fragment;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.owner.filePathCallback = filePathCallback;
        this.owner.openImagePicker();
        // Returning true tells WebView the request is handled here, so results come back through
        // the stored callback.
        return true;
    }
}
