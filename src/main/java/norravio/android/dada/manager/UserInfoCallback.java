/*
 * Adapts a ValueCallback of UserInfo to a ResultCallback that only learns whether the call
 * succeeded. Success reports true and failure false, both with a null error, so the UserInfo and
 * the exception are dropped. A null callback makes both events no-ops.
 */
package norravio.android.dada.manager;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.manager.callback.ValueCallback;
import norravio.android.dada.model.user.UserInfo;

class UserInfoCallback implements ValueCallback<UserInfo> {
    final SubjectManager manager;
    final ResultCallback callback;

    UserInfoCallback(SubjectManager manager, ResultCallback resultCallback) {
        this.manager = manager;
        this.callback = resultCallback;
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        if (this.callback != null) {
            this.callback.onResult(true, null);
        }
    }

    @Override
    public void onFailure(Exception e) {
        if (this.callback != null) {
            this.callback.onResult(false, null);
        }
    }

    @Override
    public void onStart() {
    }
}
