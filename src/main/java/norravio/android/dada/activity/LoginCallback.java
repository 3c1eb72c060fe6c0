/*
 * Drives the login screen's progress dialog around a login request. The loading indicator appears
 * when the request starts and is dismissed on either outcome; on success control goes back to the
 * activity, and on failure the error is shown.
 */
package norravio.android.dada.activity;

import norravio.android.dada.manager.callback.ValueCallback;
import norravio.android.dada.model.api.LoginResponse;
import norravio.android.dada.utils.DisplayUtils;

class LoginCallback implements ValueCallback<LoginResponse> {

    final LoginActivity activity;

    LoginCallback(LoginActivity context) {
        this.activity = context;
    }

    @Override
    public void onStart() {
        DisplayUtils.showLoading(activity);
    }

    @Override
    public void onSuccess(LoginResponse method) {
        DisplayUtils.dismissLoading();
        activity.onLoginSucceed();
    }

    @Override
    public void onFailure(Exception e) {
        DisplayUtils.dismissLoading();
        DisplayUtils.showError(e);
    }

}
