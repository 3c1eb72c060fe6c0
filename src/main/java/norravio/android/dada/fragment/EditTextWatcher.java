/*
 * Re-evaluates the owning LoginFragment's login button state after every edit of the text field
 * this watcher is attached to.
 */
package norravio.android.dada.fragment;

import android.text.Editable;

import norravio.android.dada.widget.text.TextWatcherAdapter;

class EditTextWatcher extends TextWatcherAdapter {

    final LoginFragment owner;

    EditTextWatcher(LoginFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.updateLoginButtonState();
    }
}
