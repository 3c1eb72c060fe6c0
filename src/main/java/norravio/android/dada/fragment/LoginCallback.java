/*
 * Links a login request's lifecycle to LoginFragment's progress indicator: it is shown on start
 * and hidden on success or failure. Success then moves on to onLoginSuccess, and a failure's error
 * goes to DisplayUtils.
 */
package norravio.android.dada.fragment;

import norravio.android.dada.manager.callback.ValueCallback;
import norravio.android.dada.model.api.LoginResponse;
import norravio.android.dada.utils.DisplayUtils;

class LoginCallback implements ValueCallback<LoginResponse> {
    final LoginFragment owner;

    @Override
    public void onSuccess(LoginResponse result) {
        this.owner.hideProgress();
        this.owner.onLoginSuccess();
    }

    LoginCallback(LoginFragment loginFragment) {
        this.owner = loginFragment;
    }

    @Override
    public void onStart() {
        this.owner.showProgress();
    }

    @Override
    public void onFailure(Exception e) {
        DisplayUtils.handleException(e);
        this.owner.hideProgress();
    }
}
