/*
 * Handles the result of adding a subject: success dismisses the HUD, shows a toast, tells the host
 * the add finished, pins the widget, sets the activity result and finishes the activity; failure
 * shows the error, dismisses the HUD and tells the host, leaving the screen open.
 */
package norravio.android.dada.fragment;

import com.kaopiz.kprogresshud.KProgressHUD;

import norravio.android.dada.R;
import norravio.android.dada.manager.callback.ValueCallback;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.ToastUtils;
import norravio.android.dada.utils.WidgetPinner;

class SubjectAddCallback implements ValueCallback<Boolean> {
    final HostFragment hostFragment;
    final KProgressHUD progressHud;

    SubjectAddCallback(HostFragment hostFragment, KProgressHUD progressHud) {
        this.hostFragment = hostFragment;
        this.progressHud = progressHud;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(Boolean data) {
        this.progressHud.dismiss();
        ToastUtils.showToast(R.string.subject_add_owned_success);
        this.hostFragment.onAddFinished();
        WidgetPinner.pinWidget(false);
        // -1 equals Activity.RESULT_OK, the result delivered to the activity that started this
        // one.
        this.hostFragment.requireActivity().setResult(-1);
        DisplayUtils.finishActivity(this.hostFragment.requireActivity());
    }

    @Override
    public void onFailure(Exception e) {
        DisplayUtils.showError(e);
        this.progressHud.dismiss();
        this.hostFragment.onAddFinished();
    }
}
