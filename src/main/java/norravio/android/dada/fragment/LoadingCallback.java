/*
 * Drives a progress HUD around an asynchronous Boolean operation. onStart shows the HUD, and
 * either outcome dismisses it and finishes the host fragment's activity. Only success also calls
 * WidgetPinner.pinWidget(false), and the Boolean result itself is never read.
 */
package norravio.android.dada.fragment;

import com.kaopiz.kprogresshud.KProgressHUD;

import norravio.android.dada.manager.callback.ValueCallback;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.WidgetPinner;

class LoadingCallback implements ValueCallback<Boolean> {

    final HostFragment fragment;

    final KProgressHUD hud;

    LoadingCallback(HostFragment fragment, KProgressHUD hud) {
        this.fragment = fragment;
        this.hud = hud;
    }

    @Override
    public void onStart() {
        hud.show();
    }

    @Override
    public void onSuccess(Boolean result) {
        hud.dismiss();
        WidgetPinner.pinWidget(false);
        DisplayUtils.finishActivity(fragment.requireActivity());
    }

    @Override
    public void onFailure(Exception e) {
        hud.dismiss();
        DisplayUtils.finishActivity(fragment.requireActivity());
    }
}
