/*
 * Hosts a web page inside a fragment. newInstance packs a URL and a title into the arguments.
 * onViewCreated builds a WebView in code, configures it, adds it to the web_container frame and
 * loads the URL. Configuration installs a FileChooserClient and an H5WebViewClient, each given
 * this fragment. openImagePicker starts an image pick, and onActivityResult hands the picked URI,
 * or an empty array, to the pending filePathCallback. onDestroyView clears and destroys the
 * WebView.
 */
package norravio.android.dada.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import norravio.android.dada.R;
import norravio.android.dada.model.api.JoinRoomBody;
import norravio.android.dada.model.onelogin.OneLoginAccessModel;
import norravio.android.dada.utils.ToastUtils;

public class H5Fragment extends BaseFragment {

    public static final String ARG_URL = JoinRoomBody.decode("");
    public static final String ARG_TITLE = OneLoginAccessModel.decode("");
    /**
     * Request code checked in onActivityResult to pick out image results from other activity
     * results.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    private WebView webView;
    /**
     * Package-private pending file-chooser callback. onActivityResult answers it once per result
     * and then clears it to null, so a result that arrives with no pending callback is ignored.
     */
    ValueCallback<Uri[]> filePathCallback;

    public static H5Fragment newInstance(String url, String title) {
        H5Fragment fragment = new H5Fragment();
        Bundle b = new Bundle();
        b.putString(JoinRoomBody.decode(""), url);
        b.putString(OneLoginAccessModel.decode(""), title);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_h5;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The WebView is created from the view's context rather than inflated, and is sized to
        // fill the container.
        webView = new WebView(view.getContext());
        configureWebView();
        FrameLayout webContainer = view.findViewById(R.id.web_container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.addView(webView, params);

        String url = getUrlArgument();
        // With a null or empty URL, a toast is shown and nothing loads; the blank WebView stays in
        // the container.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(R.string.error_url_empty);
            return;
        }
        webView.loadUrl(url);
    }

    private String getUrlArgument() {
        // Returns null when the fragment was created without arguments; onViewCreated treats that
        // like an empty URL.
        if (getArguments() == null){
            return null;
        }
       return getArguments().getString(JoinRoomBody.decode(""));
    }

    private void configureWebView() {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);

        webView.setWebChromeClient(new FileChooserClient(this));
        webView.setWebViewClient(new H5WebViewClient(this));
    }

    final void openImagePicker() {
        // Asks for an image from external image media; the request code routes the result back to
        // onActivityResult.
        Intent intent = new Intent(OneLoginAccessModel.decode(""), MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, H5Fragment.REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == H5Fragment.REQUEST_PICK_IMAGE) {
            if (filePathCallback == null) {
                return;
            }

            // A cancelled or failed pick still answers the callback, with an empty array, so the
            // page's chooser does not stay pending.
            if (resultCode != Activity.RESULT_OK) {
                filePathCallback.onReceiveValue(new Uri[0]);
                filePathCallback = null;
                return;
            }

            String dataString = data.getDataString();
            // An OK result without a data string is answered the same way as a cancel.
            if (TextUtils.isEmpty(dataString)) {
                filePathCallback.onReceiveValue(new Uri[0]);
                filePathCallback = null;
                return;
            }
            // A non-empty data string is parsed into a one-element URI array.
            filePathCallback.onReceiveValue(new Uri[]{Uri.parse(dataString)});
            filePathCallback = null;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (webView == null){
            return;
        }

        // Clears the cache (disk files too, because of true) and the history, then destroys the
        // WebView. Afterwards it is detached from its parent if it still has one.
        webView.clearCache(true);
        webView.clearHistory();
        webView.destroy();
        ViewGroup v = (ViewGroup) webView.getParent();
        if (v != null) {
            v.removeView(webView);
        }
    }
}
