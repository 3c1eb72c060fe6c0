/*
 * Edits a note passed in by the caller and hands it back as an activity result: start launches for
 * result with REQUEST_CODE_EDIT, save puts the full text into the result intent with RESULT_OK,
 * and cancel finishes without setting a result, so the caller sees a cancelled result. A text
 * watcher built with this activity is attached to the editor, and updateCounter writes a count
 * into the counter view.
 */
package norravio.android.dada.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;

import norravio.android.dada.R;
import norravio.android.dada.utils.AbConfigUtils;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.widget.record.WavePathRenderer;

public class NoteEditActivity extends BaseActivity {
    public static final int REQUEST_CODE_EDIT = 0x01;
    public static final String EXTRA_NOTE_TEXT = WavePathRenderer.decodeString("");
    public static final String EXTRA_RESULT_NOTE = AbConfigUtils.decodeString("");

    public static void start(Activity ctx, String text) {
        Intent intent = new Intent(ctx, NoteEditActivity.class);
        intent.putExtra(WavePathRenderer.decodeString(""), text);
        ctx.startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_edit);
        setDarkStatusBar();
        // countView is assigned and the watcher attached before setText, so prefilled text already
        // passes through the watcher.
        countView = findViewById(R.id.text_count);
        EditText textView = findViewById(R.id.edit_text);
        String text = getIntent().getStringExtra(WavePathRenderer.decodeString(""));
        textView.addTextChangedListener(new NoteTextWatcher(this));
        findViewById(R.id.save).setOnClickListener(v -> onSaveClick(textView, v));
        DisplayUtils.showSoftInput(textView);
        // Prefilled text puts the cursor at its end; with no text no change event fires, so the
        // counter is set to 0 directly.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setSelection(text.length());
        } else {
            updateCounter(0);
        }
        findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
    }

    /**
     * The keyboard is hidden before finishing; the result carries the whole text, including an
     * empty string.
     */
    private void onSaveClick(EditText textView, View v) {
        Tracker.onClick(v);
        DisplayUtils.hideSoftInput(textView);
        String text = textView.getText().toString();
        Intent intent = new Intent();
        intent.putExtra(AbConfigUtils.decodeString(""), text);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onCancelClick(View v) {
        Tracker.onClick(v);
        finish();
    }

    /**
     * Guards calls that arrive before onCreate has assigned countView.
     */
    void updateCounter(int count) {
        if (countView == null) {
            return;
        }
        countView.setText(getString(R.string.note_max_em, count));
    }
}
