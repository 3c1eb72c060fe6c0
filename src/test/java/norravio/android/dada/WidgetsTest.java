/*
 * Robolectric tests of the chat widgets and drawing helpers, each building its widget directly on
 * the application context. The helper measure gives a view an exact 400-pixel width and a chosen
 * exact height. The tests cover the input's fold button after a tap made while tall, and
 * multiple-choice selection. They also cover a voice message's shown length, sizing a drawable set
 * in code, and inverse point mapping.
 */
package norravio.android.dada;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import norravio.android.dada.adapter.ChoiceAdapter;
import norravio.android.dada.widget.ChatInputEditText;
import norravio.android.dada.widget.ChatInputPanel;
import norravio.android.dada.widget.RecordView;
import norravio.android.dada.widget.TextDrawable;
import norravio.android.dada.widget.TransformUtils;

/** The chat input, a voice message's length, and the drawing helpers of the widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * The application context is enough to inflate these widgets; no activity is started.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static void measure(View view, int height) {
        // Both specs are EXACTLY, so the view takes exactly 400 wide and the given height whatever
        // its content asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    @Test
    public void theFoldButtonStillWorksAfterATapWhileTheInputWasAlreadyTall() {
        ChatInputEditText input = new ChatInputEditText(context);
        input.unlockInput();
        // Measuring at 5000 makes the input count as already tall when the first fold tap comes.
        measure(input, 5000);
        input.findViewById(R.id.foldView).performClick();

        measure(input, 10);
        input.findViewById(R.id.foldView).performClick();
        // Runs main-thread work posted for up to one second, so any animation of the fold can
        // reach its end height.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the second tap the content is expected to be taller than the 10 pixels just
        // measured.
        assertTrue(input.findViewById(R.id.input_content).getLayoutParams().height > 10);
    }

    @Test
    public void aMultipleChoiceAnswerTakesEveryOptionTapped() {
        ChoiceAdapter choices = new ChoiceAdapter(R.layout.item_choice_layout, Arrays.asList("A", "B", "C", "D"));
        choices.setMode(ChatInputPanel.MODE_CHOICE_MULTI);
        // Positions 0 and 2 stand for options A and C, so the selected letters are "AC".
        choices.toggleSelect(0);
        choices.toggleSelect(2);
        assertEquals("AC", choices.getSelectedLetters());
    }

    @Test
    public void aVoiceMessageShowsItsLength() {
        RecordView record = new RecordView(context).setDuration(3000);
        // 3000 ms is shown as minutes and zero-padded seconds, "0:03".
        assertEquals("0:03", ((TextView) record.findViewById(R.id.play_duration)).getText().toString());
    }

    @Test
    public void aDrawableSetInCodeIsGivenASize() {
        TextDrawable text = new TextDrawable(context);
        ColorDrawable drawable = new ColorDrawable(Color.RED);
        text.setDrawableLeft(drawable);
        measure(text, 100);
        // Measuring the TextDrawable gives the drawable set in code non-empty bounds.
        assertTrue(drawable.getBounds().width() > 0);
    }

    @Test
    public void theInverseMappingMapsEveryPoint() {
        Matrix shift = new Matrix();
        shift.setTranslate(10, 20);
        // The inverse of a shift by (10, 20) maps the flat x,y pairs (10, 20) and (15, 25) to (0,
        // 0) and (5, 5), within 0.001.
        assertArrayEquals(new float[]{0, 0, 5, 5},
                TransformUtils.mapPointsInverse(new float[]{10, 20, 15, 25}, shift), 0.001f);
    }
}
