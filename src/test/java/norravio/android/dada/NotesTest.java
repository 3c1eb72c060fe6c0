/*
 * Starts NoteEditActivity from a plain caller with the text Hello and builds the editor from the
 * captured intent. It checks that the counter shows the length out of 200 and updates on edit, and
 * that saving returns RESULT_OK with the edited text.
 */
package norravio.android.dada;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import norravio.android.dada.activity.NoteEditActivity;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Test
    public void editingANoteCountsItsCharactersAndHandsTheTextBack() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        NoteEditActivity.start(caller, "Hello");
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, request).setup().get();
        TextView counter = editor.findViewById(R.id.text_count);
        // Hello has 5 characters and Hello, world has 12, so the counter moves from 5/200 to
        // 12/200.
        assertEquals("5/200", counter.getText().toString());

        ((EditText) editor.findViewById(R.id.edit_text)).setText("Hello, world");
        assertEquals("12/200", counter.getText().toString());
        editor.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Hello, world",
                shadowOf(editor).getResultIntent().getStringExtra(NoteEditActivity.EXTRA_RESULT_NOTE));
    }
}
