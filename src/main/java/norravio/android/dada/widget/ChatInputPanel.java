/*
 * A chat input bar that switches among three answer surfaces: a start button, a grid of lettered
 * choices, and a press-to-talk voice button. Alongside them sit a lockable text field, a send/skip
 * button and a countdown label. Each show method first calls hideAll, so only one surface is
 * visible at a time, and the mode stored by showStartEmcee decides which listener the start button
 * reports to. Answers leave through the single callback set by setOnSendMessageListener: either
 * the selected letters, or the typed text together with the recognizer's files. Voice presses
 * drive the recognizer manager and insert recognized text at the cursor, while resetInput and
 * restoreInput lock and unlock the field and the voice button together.
 */
package norravio.android.dada.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.adapter.ChoiceAdapter;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.manager.ChatSession;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.api.FileUploadReportResponse;
import norravio.android.dada.utils.StringDecoder;
import norravio.android.dada.utils.EventTracker;
import norravio.android.dada.utils.TimingTracker;
import norravio.android.dada.utils.ToastUtils;
import norravio.android.dada.utils.VibrationUtils;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.widget.record.RecordWaveView;

/**
 * Implements PressListener to receive press start and end from the voice button, and
 * OnInputTextNumChangeListener so the send button can follow the text length.
 */
public class ChatInputPanel extends FrameLayout implements PressListener, OnInputTextNumChangeListener {
    /**
     * Mode codes given to showStartEmcee; the two choice values send the start click to
     * EmceeBeginListener, MODE_ASSIST sends it to OnAssistInputListener.
     */
    public static final int MODE_CHOICE_SINGLE = 1;
    public static final int MODE_CHOICE_MULTI = 3;
    public static final int MODE_ASSIST = 2;

    private EmceeBeginListener emceeBeginListener;
    private OnAssistInputListener assistInputListener;
    /**
     * Set only by showStartEmcee and 0 until then, which matches no constant, so an earlier start
     * click reaches neither listener but still hides everything.
     */
    private int mode;
    private TextView startEmceeBtn;
    private RecyclerView choiceRecycler;
    private ChoiceAdapter choiceAdapter;
    private TextView voiceRecordTxt;
    private FrameLayout voiceRecordContainer;
    private VoiceRecordButton voiceRecordButton;
    private RecordWaveView recordWaveView;

    private ImageView countDownIcon;
    private ChatInputEditText chatInputEditText;
    private TextView sendButton;
    private TextView countDownText;

    private String roomId;
    private String questionTagId;
    /**
     * Last value given to setCountDown; it is reported with skip and submit events.
     */
    private int countDownValue;

    // 语音识别结果是否已填入输入框
    private boolean autoSubmitted = false;

    /**
     * True while offline voice is unsupported; together with voiceEnabled it makes
     * onInterceptTouchEvent take touches over the voice container.
     */
    private boolean voiceForbidden = false;
    /**
     * Cleared by hideAll and resetInput, set again by showVoiceRecord and restoreInput; it only
     * gates touch interception.
     */
    private boolean voiceEnabled = true;

    /**
     * Receives submitted answers: first the text or selected letters, second the attachment files
     * (an empty list for choices); the error argument passed here is always null.
     */
    private ResultCallback<Pair<String, List<File>>> sendMessageListener;

    public ChatInputPanel(Context context) {
        super(context);
        initViews(context);
    }

    public ChatInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChatInputPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Every constructor runs this, so the view fields are assigned before any public method can be
     * called.
     */
    private void initViews(Context context) {
        View.inflate(context, R.layout.widget_chat_input_panel, this);

        recordWaveView = findViewById(R.id.record_wave);

        choiceRecycler = findViewById(R.id.choice_rcv);

        startEmceeBtn = findViewById(R.id.start_emcee);
        startEmceeBtn.setOnClickListener(v -> onStartEmceeClick(v));

        voiceRecordTxt = findViewById(R.id.btn_voice_record_txt);
        countDownIcon = findViewById(R.id.count_down_icon);

        chatInputEditText = findViewById(R.id.chat_input_content);
        chatInputEditText.setOnInputTextNumChangeListener(this);
        chatInputEditText.setOnClickListener(v -> onInputClick(v));

        countDownText = findViewById(R.id.count_down);

        sendButton = findViewById(R.id.input_send);
        sendButton.setOnClickListener(v -> onSendClick(v));

        voiceRecordContainer = findViewById(R.id.btn_voice_record_container);
        voiceRecordButton = findViewById(R.id.btn_voice_record);
        voiceRecordButton.setOnPressedListener(this);
        voiceRecordButton.setOnClickListener(v -> onClickTracked(v));

        // Starts invisible; onInputTextNumChanged shows it once the field has text.
        setSendButtonVisibility(INVISIBLE);
    }

    /**
     * Passes the button's current label to the listener chosen by mode, then hides every surface
     * whatever the mode, even when no listener is set.
     */
    private void onStartEmceeClick(View v) {
        Tracker.onClick(v);
        if (mode == MODE_CHOICE_SINGLE || mode == MODE_CHOICE_MULTI) {
            if (emceeBeginListener != null) {
                emceeBeginListener.onEmceeBegin(mode, startEmceeBtn.getText().toString());
            }
        } else if (mode == MODE_ASSIST) {
            if (assistInputListener != null) {
                assistInputListener.onAssistInput(startEmceeBtn.getText().toString());
            }
        }
        hideAll();
    }

    private void onInputClick(View v) {
        Tracker.onClick(v);
        // A visible lock hint means the field is locked, so tapping it only explains that this
        // step needs no answer.
        if (!chatInputEditText.isLockHintGone()) {
            ToastUtils.showToast(R.string.error_current_link_needs_no_answer);
        }
    }

    private void onSendClick(View v) {
        Tracker.onClick(v);
        // A non-null tag, set by showSkipButton, marks the button as Skip. Skipping logs the room
        // and remaining seconds when a room id is present, then restores the Send state with the
        // countdown at zero; otherwise a manual submit runs.
        if (sendButton.getTag() != null) { // 跳过
            if (!TextUtils.isEmpty(roomId)) {
                EventTracker.logCountEvent(roomId, countDownValue);
            }
            resetCountDown();
        } else {
            submit(false);
        }
    }

    public void setOnEmceeBeginListener(EmceeBeginListener emceeBeginListener) {
        this.emceeBeginListener = emceeBeginListener;
    }

    public void setOnAssistInputListener(OnAssistInputListener assistInputListener) {
        this.assistInputListener = assistInputListener;
    }

    public void showStartEmcee(String answerTxt, int mode) {
        if (startEmceeBtn == null) return;
        // The mode is stored before hiding the other surfaces, so the next start click is routed
        // by it.
        this.mode = mode;
        hideAll();
        startEmceeBtn.setText(answerTxt);
        startEmceeBtn.setVisibility(VISIBLE);
    }

    public void showVoiceRecord() {
        if (voiceRecordButton == null) return;
        hideAll();
        // hideAll has just cleared voiceEnabled, so it is set back here; the offline check then
        // decides whether the button is usable and which hint and icon are shown.
        voiceEnabled = true;
        boolean isOfflineSupported = DisplayUtils.isOfflineVoiceSupported(App.getContext());
        setVoiceOfflineDisabled(!isOfflineSupported);
        voiceRecordContainer.setVisibility(VISIBLE);
        voiceRecordButton.setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the voice surface is shown but forbidden, touches inside the voice container
        // (tested with raw screen coordinates) are intercepted, so the disabled button never
        // receives them.
        if (voiceEnabled && voiceForbidden && DisplayUtils.isTouchInside(voiceRecordContainer, (int) ev.getRawX(), (int) ev.getRawY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setVoiceOfflineDisabled(boolean offline) {
        if (voiceRecordButton == null || voiceRecordTxt == null) return;
        // Disabling drops the button's alpha to 0.6 and shows the forbidden microphone icon and
        // the offline hint; enabling reverses all three.
        voiceForbidden = offline;
        updateVoiceHint(offline);
        if (offline) {
            voiceRecordButton.setEnabled(false);
            voiceRecordButton.setAlpha(0.6f);
            voiceRecordTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_microphone_forbid, 0, 0, 0);
        } else {
            voiceRecordButton.setEnabled(true);
            voiceRecordButton.setAlpha(1f);
            voiceRecordTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_microphone, 0, 0, 0);
        }
    }

    /**
     * 显示选项展示
     *
     * @param optionCount 选项数
     * @param mode        选择模式
     */
    public void showChoices(int optionCount, int mode) {
        if (choiceRecycler == null) return;
        hideAll();
        choiceRecycler.setVisibility(VISIBLE);
        // Layout follows the count: 1 to 2 options use a single column, 3 to 4 use two columns, 5
        // or more use three. For example, 4 gives A to D in a two-column grid.
        if (optionCount < 3) {
            choiceRecycler.setLayoutManager(new LinearLayoutManager(App.getContext()));
        } else if (optionCount < 5) {
            choiceRecycler.setLayoutManager(new GridLayoutManager(App.getContext(), 2));
        } else {
            choiceRecycler.setLayoutManager(new GridLayoutManager(App.getContext(), 3));
        }
        List<String> options = new ArrayList<>(optionCount);
        for (int i = 0; i < optionCount; i++) {
            // Option labels are consecutive letters starting from 'A'.
            options.add(String.valueOf((char) ('A' + i)));
        }
        choiceAdapter = new ChoiceAdapter(R.layout.item_choice_layout, options);
        choiceAdapter.setMode(mode);
        choiceAdapter.setOnItemClickListener((adapter, view, position) -> onChoiceClicked(adapter, view, position));
        // Send is dimmed to 0.4 until onChoiceClicked finds at least one selected option.
        sendButton.setAlpha(0.4f);
        choiceRecycler.setAdapter(choiceAdapter);
    }

    private void onChoiceClicked(BaseQuickAdapter adapter, View view, int position) {
        VibrationUtils.onDestroy(DisplayUtils.getActivityFromView(view));
        // Toggles the tapped option, then sets send alpha from the selection count: 0 selected
        // gives 0.4, any other count gives 1.0.
        choiceAdapter.toggleSelect(position);
        if (choiceAdapter.getSelectedCount() == 0) {
            sendButton.setAlpha(0.4f);
        } else {
            sendButton.setAlpha(1.0f);
        }
    }

    /**
     * Hides every answer surface and the wave view, clears voiceEnabled and resets send alpha to
     * 1.0; it leaves the text field, the countdown and send visibility untouched, and it relies on
     * initViews having found every view.
     */
    public void hideAll() {
        startEmceeBtn.setVisibility(GONE);
        choiceRecycler.setVisibility(GONE);
        voiceRecordContainer.setVisibility(GONE);
        voiceRecordButton.setVisibility(GONE);
        voiceEnabled = false;
        recordWaveView.setVisibility(View.GONE);
        sendButton.setAlpha(1.0f);
    }

    private void updateVoiceHint(boolean unable) {
        if (voiceRecordTxt == null) return;
        if (unable) {
            voiceRecordTxt.setText(R.string.unable_to_offline_voice);
        } else {
            voiceRecordTxt.setText(R.string.press_to_recording);
        }
    }

    /**
     * 清空输入框
     */
    private void clearInput() {
        if (chatInputEditText == null) return;
        chatInputEditText.setText("");
    }

    /**
     * 自动提交文本
     * <p>
     * 一般用于处理时间到之后的行为, 自动提交时会检查是否可提交文本消息
     * <p>
     * 如果输入框被锁了, 这个方法等同于什么都没有发生。没有副作用
     */
    public void autoSubmit() {
        if (chatInputEditText == null) return;
        // A locked type other than -1 means the field is locked, so nothing happens; empty text
        // also returns early, before submit(true) is reached.
        if (chatInputEditText.getLockedType() != -1) return;
        if (TextUtils.isEmpty(chatInputEditText.getInputString())) return;
        submit(true);
        ToastUtils.showToast(R.string.remind_time_reach_auto_submit_answer);
    }

    private void submit(boolean isAutoSubmit) {
        if (chatInputEditText == null) return;
        // When the choice grid is visible, the selected letters are sent instead of the text. A
        // manual submit with nothing selected toasts and returns before hiding send; an automatic
        // one with nothing selected sends nothing but still hides it.
        if (choiceRecycler.getVisibility() == VISIBLE) {
            if (choiceAdapter != null) {
                String choiceString = choiceAdapter.getSelectedLetters();
                if (TextUtils.isEmpty(choiceString) && !isAutoSubmit) {
                    ToastUtils.showToast(R.string.result_please_select_option);
                    return;
                }
                if (!TextUtils.isEmpty(choiceString)) {
                    if (sendMessageListener != null) {
                        sendMessageListener.onResult(Pair.create(choiceString, Collections.emptyList()), null);
                    }
                }
            }
            setSendButtonVisibility(INVISIBLE);
            return;
        }

        String inputText = chatInputEditText.getInputString();

        // Whitespace-only text counts as empty, but the untrimmed text is what gets logged and
        // sent.
        if (TextUtils.isEmpty(inputText.trim())) {
            if (!isAutoSubmit) {
                ToastUtils.showToast(R.string.remind_send_empty_message);
            }
            return;
        }

        // 记录事件
        EventTracker.logMixedEvent(inputText.length(), countDownValue,
                autoSubmitted,
                questionTagId,
                SubjectManager.getInstance().getCurrentSubjectId());

        // Attachment files are read from the recognizer manager at send time and passed along with
        // the text.
        List<File> attachments = ManagerProvider.getRecognizerManager().getFiles();

        if (sendMessageListener != null) {
            sendMessageListener.onResult(Pair.create(inputText, attachments), null);
        }
        // The field is cleared only after the callback has received the text.
        chatInputEditText.setText("");
    }

    public void setOnSendMessageListener(ResultCallback<Pair<String, List<File>>> sendMessageListener) {
        this.sendMessageListener = sendMessageListener;
    }

    public int getInputBottomGap() {
        // Distance in pixels from the bottom of the edit box to the bottom of this panel; it uses
        // the measured height, so it only means something after a measure pass.
        return getMeasuredHeight() - chatInputEditText.getBottom();
    }

    /**
     * 重置锁定状态
     * <p>
     * 锁定输入框并清空文本
     */
    public void resetInput(int type) {
        // Order matters: the field is expanded and cleared before being locked with the given
        // type. After that, send is hidden, voice is dimmed to 0.6 and disabled, and any running
        // recognition is stopped.
        if (chatInputEditText != null) {
            chatInputEditText.expand();
            chatInputEditText.setText("");
            chatInputEditText.lockInput(type);
        }

        setSendButtonVisibility(INVISIBLE);
        if (voiceRecordButton != null) {
            voiceRecordButton.setAlpha(0.6f);
        }
        voiceEnabled = false;
        // 停止录音识别
        ManagerProvider.getRecognizerManager().stopRecognition();
    }

    /**
     * 修改当前锁定的类型
     *
     * @param type 锁定类型
     */
    public void setLockedType(int type) {
        if (chatInputEditText == null) return;
        chatInputEditText.lockInput(type);
    }

    public void restoreInput() {
        if (chatInputEditText != null) {
            // Undoes resetInput by unlocking the field, restoring alpha and re-enabling voice; the
            // offline check that follows may dim the button again, and recognition is stopped here
            // too.
            chatInputEditText.unlockInput();
        }
        if (voiceRecordButton != null) {
            voiceRecordButton.setAlpha(1f);
        }
        voiceEnabled = true;
        boolean isOfflineSupported = DisplayUtils.isOfflineVoiceSupported(App.getContext());
        setVoiceOfflineDisabled(!isOfflineSupported);
        ManagerProvider.getRecognizerManager().stopRecognition();
    }

    public void setCountDown(int second) {
        if (countDownText == null) return;
        // Values from 1 to 5 use the highlight-5 colour and anything else, including 0 and
        // negatives, the normal highlight colour. At 0 or below the plain count-down label
        // replaces the formatted seconds.
        countDownValue = second;

        // 用户可作答时，剩余 5 秒时播放提示音
        boolean isUserAnswerAvailable = chatInputEditText != null &&
                (chatInputEditText.getLockedType() == -1 ||
                        chatInputEditText.getLockedType() == 3);

        // The cue plays only when the value is exactly 5 and the field is unlocked (-1) or locked
        // with type 3.
        if (isUserAnswerAvailable && second == 5) {
            ManagerProvider.getPlayerManager().playAudio(FileUploadReportResponse.decodeXorText(""));
        }
        if (second > 0 && second <= 5) {
            countDownText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.text_highlight_5));
            DisplayUtils.setIconTint(countDownIcon, R.color.text_highlight_5);
        } else {
            countDownText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.text_highlight));
            DisplayUtils.setIconTint(countDownIcon, R.color.text_highlight);
        }
        if (second > 0) {
            countDownText.setText(getContext().getString(R.string.count_down_format, second));
        } else {
            countDownText.setText(R.string.count_down);
        }
    }

    @Override
    public void onPressStart() {
        if (chatInputEditText == null) return;
        // 如果输入框被锁定状态, 则不允许开始录音
        if (!chatInputEditText.isLockHintGone()) {
            if (chatInputEditText.getLockedType() == 2) {
                ToastUtils.showToast(R.string.input_text_locked_answered);
            } else {
                ToastUtils.showToast(R.string.error_current_link_needs_no_answer);
            }
            return;
        }

        final AppCompatEditText editText = chatInputEditText.getEditText();
        // A missing edit box or text logs a timing entry and aborts before the wave or recognition
        // starts.
        if (editText == null) {
            TimingTracker.getInstance().log(FileUploadReportResponse.decodeXorText(""));
            return;
        }

        final int selectionStartPosition = editText.getSelectionStart();
        if (editText.getText() == null) {
            TimingTracker.getInstance().log(StringDecoder.decode(""));
            return;
        }

        // 启动录音音波扩散效果
        if (recordWaveView != null) {
            recordWaveView.setVisibility(VISIBLE);
            recordWaveView.start();
        }

        // 按当前光标位置拆分文本，识别结果插入到光标处
        String originalString = editText.getText().toString();
        // The text is split at the selection start captured at press time. For example, with
        // "abcd" and the cursor at 2, the result "XY" gives "abXYcd" and moves the cursor to 2 + 2
        // = 4.
        String previewString = originalString.substring(0, selectionStartPosition);
        String appendString = originalString.substring(selectionStartPosition);

        // Three callbacks follow: recognition results, volume levels for the wave view, and one
        // that cancels the button's pending release.
        ManagerProvider.getRecognizerManager().startRecognition((result, error) -> {
            if (error != null) {
                ToastUtils.showToast(error.getMessage());
                return;
            }
            // If the field became locked during recognition, the result is dropped and the field
            // cleared.
            if (chatInputEditText != null && !chatInputEditText.isLockHintGone()) {
                editText.setText("");
                return;
            }
            if (!TextUtils.isEmpty(result)) {
                autoSubmitted = true;
                // Each result is rebuilt from the halves captured at press start, so a later
                // result replaces an earlier one instead of adding to it.
                editText.setText(previewString + result + appendString);
                // 光标移到插入文本之后
                editText.setSelection(previewString.length() + result.length());
            }
        }, (result, error) -> {
            if (recordWaveView != null) {
                recordWaveView.setLevel(result);
            }
        }, (result, error) -> {
            if (voiceRecordButton != null) {
                voiceRecordButton.cancelPendingRelease();
            }
        });
    }

    @Override
    public void onPressEnd() {
        // Runs on every release, even when onPressStart returned early, so the wave, the flag and
        // recognition are always reset.
        if (recordWaveView != null) {
            recordWaveView.stop();
            recordWaveView.setVisibility(GONE);
        }

        // 取消录音识别
        autoSubmitted = false;
        ManagerProvider.getRecognizerManager().stopRecognition();
    }

    public void setSendButtonVisibility(int visibility) {
        if (sendButton != null) {
            sendButton.setVisibility(visibility);
        }
    }

    public void setQuestionTagId(String questionTagId) {
        this.questionTagId = questionTagId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public void onInputTextNumChanged(int count) {
        // Send is visible for any positive count and invisible, keeping its space, at zero.
        if (count > 0) {
            setSendButtonVisibility(VISIBLE);
        } else {
            setSendButtonVisibility(INVISIBLE);
        }
    }

    public void showSkipButton() {
        if (sendButton == null) return;
        // Any non-null tag switches onSendClick to skip handling; showSendButton clears the tag.
        sendButton.setTag(StringDecoder.decode(""));
        sendButton.setText(R.string.common_skip);
        sendButton.setBackgroundResource(R.drawable.bg_shape_home_card_stroke_yellow_r12);
        sendButton.setTextColor(ContextCompat.getColor(App.getContext(), R.color.text_highlight_3));
        sendButton.setVisibility(VISIBLE);
    }

    public void showSendButton() {
        if (sendButton == null) return;
        // Restores the Send look and clears the tag, but leaves the button invisible until text
        // arrives.
        sendButton.setTag(null);
        sendButton.setVisibility(INVISIBLE);
        sendButton.setText(R.string.input_send);
        sendButton.setBackgroundResource(R.drawable.bg_shape_submit_background);
        sendButton.setTextColor(ContextCompat.getColor(App.getContext(), R.color.text_label_normal));
    }

    private void resetCountDown() {
        // Marks the chat session active, returns the button to Send, and shows the idle countdown
        // label through setCountDown(0), which also resets the colour.
        ChatSession.getInstance().setActive(true);
        showSendButton();
        setCountDown(0);
    }

    private static void onClickTracked(View v) {
        // 仅用于点击埋点
        Tracker.onClick(v);
    }
}
