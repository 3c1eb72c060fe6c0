/*
 * Keeps the note editor's character counter current: after each text change it passes the new
 * length to NoteEditActivity.updateCounter.
 */
package norravio.android.dada.activity;

import android.text.Editable;

import norravio.android.dada.widget.text.TextWatcherAdapter;

/**
 * 笔记输入时更新字数
 */
class NoteTextWatcher extends TextWatcherAdapter {
    final NoteEditActivity activity;

    NoteTextWatcher(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updateCounter(s.length());
    }
}
