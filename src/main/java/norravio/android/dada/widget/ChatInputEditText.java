/*
 * Wraps a multi-line chat text box with a fold button and a lock hint overlay. The fold button
 * switches the box between a fixed height, grown by animation to 40% of the screen height, and
 * content-wrapping height limited to a configurable line count. Both changes are refused while the
 * lock hint is showing or a height change is running. lockInput and unlockInput show or hide the
 * hint, disable or re-enable the box and record the lock type that decides which toast a tap on
 * the hint shows. After each text change the current length goes to the registered count listener.
 */
package norravio.android.dada.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.bytedance.applog.tracker.Tracker;

import norravio.android.dada.R;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.ToastUtils;

public class ChatInputEditText extends FrameLayout implements TextWatcher {

    /**
     * Length in milliseconds of the height animation in collapse().
     */
    private static final int ANIMATION_DURATION = 100;
    /**
     * lockedType values; UNLOCKED is the value while the hint is hidden and the box is editable.
     */
    public static final int UNLOCKED = -1;
    public static final int LOCKED_NO_ANSWER = 1;
    public static final int LOCKED_ANSWERED = 2;
    public static final int LOCKED_SELECT_OPTION = 3;

    public ChatInputEditText(Context context) {
        super(context);
        initView(context);
    }

    public ChatInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    OnHeightChangeListener heightListener;
    private AppCompatEditText inputEditText;
    private OnInputTextNumChangeListener textNumListener;
    private TextView lockHintView;
    ImageView foldView;
    /**
     * Checked by both height methods: collapse() runs only while it is true and expand() only
     * while it is false; onExpandFinished sets it to true.
     */
    boolean collapsed = true;
    /**
     * Set while a height change is in progress so overlapping fold clicks are ignored.
     */
    boolean animating = false;
    /**
     * Pixel height collapse() grows the box to, fixed at construction as 40% of the screen height,
     * e.g. 800 for a 2000-pixel screen.
     */
    private int collapsedHeight = 0;
    /**
     * Line cap used only while the height is WRAP_CONTENT; see setInputHeight.
     */
    private int maxLines = 3;
    private int lockedType = UNLOCKED;

    private void initView(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_chat_input_view, this, true);
        foldView = findViewById(R.id.foldView);
        foldView.setOnClickListener(this::onFoldClicked);
        inputEditText = findViewById(R.id.input_content);
        inputEditText.addTextChangedListener(this);
        lockHintView = findViewById(R.id.input_lock_hint);
        lockHintView.setOnClickListener(this::onLockHintClicked);
        collapsedHeight = (int) (DisplayUtils.getScreenHeight(context) * 0.4);
    }

    /**
     * Passes the click to Tracker first, then picks the direction from the collapsed flag; each
     * direction method applies its own guards.
     */
    private void onFoldClicked(View v) {
        Tracker.onClick(v);
        if (collapsed) {
            collapse();
        } else {
            expand();
        }
    }

    /**
     * Shows a toast for the recorded lock reason; UNLOCKED or any other value shows nothing.
     */
    private void onLockHintClicked(View v) {
        Tracker.onClick(v);
        if (lockedType == LOCKED_NO_ANSWER) {
            ToastUtils.showToast(R.string.error_current_link_needs_no_answer);
        } else if (lockedType == LOCKED_ANSWERED) {
            ToastUtils.showToast(R.string.input_text_locked_answered);
        } else if (lockedType == LOCKED_SELECT_OPTION) {
            ToastUtils.showToast(R.string.input_text_select_option);
        }
    }

    public int getLockedType() {
        return lockedType;
    }

    /**
     * Returns the box to content-wrapping height, which also restores the maxLines cap; refused
     * when collapsed is true, during another height change or while the hint is visible.
     */
    public void expand() {
        if (collapsed || animating || !isLockHintGone()) {
            return;
        }
        animating = true;
        setInputHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Finishing is posted to the main thread rather than done here; animating stays true until
        // then, so a second click in between is ignored.
        post(this::onExpandFinished);
    }

    /**
     * Puts the cursor after the text, clears the busy flag, and resets the flag and icon so the
     * next fold click runs collapse().
     */
    private void onExpandFinished() {
        moveCursorToEnd();
        animating = false;
        collapsed = true;
        if (foldView != null) {
            foldView.setImageResource(R.drawable.icon_fullscreen);
        }
    }

    /**
     * Animates the box from this view's measured height to collapsedHeight, e.g. from 200 to 800
     * pixels over 100 ms. If the view is already at least that tall, e.g. 900, it clears animating
     * and returns with nothing changed.
     */
    private void collapse() {
        if (!collapsed || animating || !isLockHintGone()) {
            return;
        }
        animating = true;
        int currentHeight = getMeasuredHeight();
        if (currentHeight >= collapsedHeight) {
            animating = false;
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(currentHeight, collapsedHeight);
        valueAnimator.addUpdateListener(this::updateHeightFromAnimator);
        // Start and end events of the animation go to ChatInputAnimListener, which is given this
        // view.
        valueAnimator.addListener(new ChatInputAnimListener(this));
        valueAnimator.setDuration(ANIMATION_DURATION);
        valueAnimator.start();
    }

    /**
     * Each animation frame becomes a fixed pixel height, which in turn lifts the line cap.
     */
    private void updateHeightFromAnimator(ValueAnimator animator) {
        int height = (int) animator.getAnimatedValue();
        setInputHeight(height);
    }

    /**
     * False when the hint view is missing or only INVISIBLE; just GONE counts, so the height
     * methods stay blocked otherwise.
     */
    public boolean isLockHintGone() {
        return lockHintView != null && lockHintView.getVisibility() == View.GONE;
    }

    /**
     * Applies a height to the edit text's layout params. A fixed height of zero or more pixels
     * removes the line limit so text can fill the space; WRAP_CONTENT and other negative
     * LayoutParams constants restore the maxLines cap, 3 unless changed.
     */
    private void setInputHeight(int height) {
        if (inputEditText == null) {
            return;
        }
        LayoutParams layoutParams =
            (LayoutParams) inputEditText.getLayoutParams();
        layoutParams.height = height;
        inputEditText.setLayoutParams(layoutParams);
        if (height >= 0) {
            inputEditText.setMaxLines(Integer.MAX_VALUE);
        } else {
            inputEditText.setMaxLines(maxLines);
        }
    }

    /**
     * Never returns null: a missing view or missing text both give an empty string.
     */
    public String getInputString() {
        if (inputEditText == null) {
            return "";
        }
        Editable editable = inputEditText.getText();
        if (editable == null) {
            return "";
        }
        return editable.toString();
    }

    public void setText(String text) {
        if (inputEditText == null) {
            return;
        }
        inputEditText.setText(text);
    }

    /**
     * Inserts text at the selection start without removing any selected text. A null or empty
     * string does nothing; a negative cursor or one at the end appends instead. Example: with
     * "abcd" and the cursor at 2, inserting "X" gives "abXd"; with the cursor at 4 it gives
     * "abcdX".
     */
    public void setTextOnSection(String text) {
        if (inputEditText == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int cursor = inputEditText.getSelectionStart();
        Editable content = inputEditText.getEditableText();
        if (cursor < 0 || cursor >= content.length()) {
            content.append(text);
            return;
        }
        content.insert(cursor, text);
    }

    public AppCompatEditText getEditText() {
        return inputEditText;
    }

    /**
     * Collapses the selection to a caret after the last character.
     */
    final void moveCursorToEnd() {
        if (inputEditText == null) {
            return;
        }
        inputEditText.setSelection(inputEditText.getText().length());
    }

    /**
     * Only stored; the new cap takes effect the next time setInputHeight applies a negative
     * height, as expand() does.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Records the reason, shows the hint and disables the box. LOCKED_ANSWERED and
     * LOCKED_SELECT_OPTION get their own hint text; any other value, LOCKED_NO_ANSWER included,
     * gets the generic locked text. Focusability is cleared too, so touch cannot focus the box
     * while locked, and the visible hint also blocks expand() and collapse().
     */
    public void lockInput(int type) {
        lockedType = type;
        if (lockHintView != null) {
            lockHintView.setVisibility(View.VISIBLE);
            if (type == LOCKED_ANSWERED) {
                lockHintView.setText(R.string.input_text_locked_answered);
            } else if (type == LOCKED_SELECT_OPTION) {
                lockHintView.setText(R.string.input_text_select_option);
            } else {
                lockHintView.setText(R.string.input_text_locked);
            }
        }
        if (inputEditText != null) {
            inputEditText.setEnabled(false);
            inputEditText.setFocusable(false);
            inputEditText.setFocusableInTouchMode(false);
        }
    }

    /**
     * Reverses lockInput: resets the type to UNLOCKED, hides the hint, re-enables the box and
     * requests focus for it.
     */
    public void unlockInput() {
        lockedType = UNLOCKED;
        if (lockHintView != null) {
            lockHintView.setVisibility(View.GONE);
        }
        if (inputEditText != null) {
            inputEditText.setEnabled(true);
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
        }
    }

    public void setOnHeightChangeListener(OnHeightChangeListener listener) {
        this.heightListener = listener;
    }

    public void setOnInputTextNumChangeListener(OnInputTextNumChangeListener listener) {
        this.textNumListener = listener;
    }

    /**
     * Only the length after a change is needed, so the other two watcher callbacks are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Reports the length after every edit, including text set through setText or setTextOnSection;
     * with no listener the change is ignored.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (textNumListener != null) {
            textNumListener.onInputTextNumChanged(s.length());
        }
    }
}
