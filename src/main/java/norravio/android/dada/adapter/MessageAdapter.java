/*
 * Binds chat messages to rows of a multi-type list: sent and received text, master text, choice
 * questions and system notifications, each with its own layout. Each bind goes through bindItem,
 * which routes system messages to a plain text bind, choice rows to the question builder and all
 * other normal messages to the audio, common-field and mask binders. The per-message MsgWrapper
 * holds the UI state that must survive view recycling: cached selections, answered and forbidden
 * flags, and whether the hint area is expanded. Answer submission runs as a chain of callbacks,
 * from collecting the checked options through sending the message to rebinding the submit button.
 */
package norravio.android.dada.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.fragment.ChatFragment;
import norravio.android.dada.fragment.QuickFeedbackDialogFragment;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.api.SendMessageResponse;
import norravio.android.dada.model.msg.MsgCenter;
import norravio.android.dada.model.msg.NormalMsg;
import norravio.android.dada.model.msg.SystemMsg;
import norravio.android.dada.model.msg.extra.NormalExtra;
import norravio.android.dada.model.msg.type.QuestionType;
import norravio.android.dada.model.msg.wrapper.MsgWrapper;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.ImageLoader;
import norravio.android.dada.utils.PrefsHelper;
import norravio.android.dada.utils.StringDecoder;
import norravio.android.dada.utils.ToastUtils;
import norravio.android.dada.widget.RecordView;

public class MessageAdapter extends BaseMultiItemQuickAdapter<MsgWrapper, BaseViewHolder> {

    public static String text;

    /**
     * Chat screen whose autoScroll flag is cleared when a hint is expanded; it stays null until
     * setListener is called, and that path checks for null.
     */
    private ChatFragment listener;
    /**
     * Widest text width in pixels, computed lazily on the first bind; 0 means it has not been
     * computed yet.
     */
    private int maxContentWidth = 0;


    /**
     * Maps each item type to its layout; getItemViewType on a holder returns these same numbers,
     * so bindItem and bindCommon compare against 3 and 2.
     */
    public MessageAdapter(List<MsgWrapper> data) {
        super(data);
        addItemType(1, R.layout.item_text_send);
        addItemType(2, R.layout.item_text_receive);
        addItemType(3, R.layout.item_choice_receive);
        addItemType(10, R.layout.item_system_notification);
        addItemType(4, R.layout.item_master_text_receive);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public MessageAdapter setListener(ChatFragment listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void convert(final BaseViewHolder helper, MsgWrapper item) {
        bindItem(helper, item);
    }

    private void bindItem(final BaseViewHolder holder, final MsgWrapper wrapper) {
        // Must run before any binder, because bindCommon and bindInformation pass maxContentWidth
        // to setClampedText.
        computeMaxContentWidth();
        if (wrapper.msg instanceof NormalMsg) {
            // Choice rows skip the audio and mask binders; their layout is filled only by
            // bindChoice.
            if (holder.getItemViewType() == 3) {
                bindChoice(holder, wrapper);
            } else {
                bindRecordVisibility(holder, (NormalMsg) wrapper.msg);
                bindRecordView(holder, (NormalMsg) wrapper.msg, wrapper);
                updateMask(holder, wrapper);
            }
        } else if (wrapper.msg instanceof SystemMsg) {
            bindSystem(holder, (SystemMsg) wrapper.msg);
        }
    }

    /**
     * Screen width minus 100dp, cached. For example, a 1080px screen at density 3 gives 1080 - 300
     * = 780px.
     */
    private void computeMaxContentWidth() {
        if (maxContentWidth == 0) {
            maxContentWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(App.getContext(),
                    100.0F));
        }
    }

    /**
     * The record view shows when there is a local audio path, or else when both attachmentId and
     * attachSign are set. Its duration is hidden for master messages.
     */
    private void bindRecordVisibility(BaseViewHolder holder, NormalMsg msg) {
        RecordView view = holder.getView(R.id.record_view);

        NormalExtra extra = msg.extra;
        if (TextUtils.isEmpty(msg.extra.audio_path)) {
            if (TextUtils.isEmpty(extra.attachmentId) || TextUtils.isEmpty(extra.attachSign)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            view.setVisibility(View.VISIBLE);
        }

        view.setDurationVisible(!msg.extra.is_master);
    }

    /**
     * Rebuilds the option views on every bind because rows are recycled. The selection is restored
     * from wrapper.cacheUserSelected, and each option's tag holds its index so the selection can
     * be read back.
     */
    private void bindChoice(final BaseViewHolder holder, final MsgWrapper wrapper) {
        NormalExtra extra = ((NormalMsg) wrapper.msg).extra;
        bindCommon(holder, extra, wrapper);

        TextView textView = holder.getView(R.id.choice_type);
        if (extra.question_type == QuestionType.MULTIPLE_CHOICE) {
            textView.setText(String.format(StringDecoder.decode(""), App.getContext().getString
                    (R.string.type_question_multiple_choice)));
        } else {
            textView.setText(String.format(SendMessageResponse.decodeXorText(""),
                    App.getContext()
                    .getString(R.string.type_question_single_choice)));
        }

        LinearLayout choiceList = holder.getView(R.id.choice_list);
        // A recycled row still holds the previous message's option views, which would otherwise
        // pile up.
        if (choiceList.getChildCount() > 0) {
            choiceList.removeAllViews();
        }

        /**
         * bind choice item
         */
        if (extra.question_type == QuestionType.MULTIPLE_CHOICE) {
            int i = 0;
            for (String c : extra.option) {
                AppCompatCheckBox checkBox = new AppCompatCheckBox(holder.itemView.getContext());
                if (wrapper.cacheUserSelected.contains(i)) {
                    checkBox.setChecked(true);
                }
                i++;
                checkBox.setText(Html.fromHtml(c));
                checkBox.setTag(i - 1);
                choiceList.addView(checkBox);
            }
        } else if (extra.question_type == QuestionType.SINGLE_CHOICE) {
            // Radio buttons are wrapped in one RadioGroup so that only one can be checked.
            // choiceList then has a single child, which setChoicesEnabled and collectSelection
            // rely on.
            RadioGroup group = new RadioGroup(holder.itemView.getContext());
            int i = 0;
            for (String c : extra.option) {
                AppCompatRadioButton radioButton = new AppCompatRadioButton(holder.itemView.getContext());
                if (wrapper.cacheUserSelected.contains(i)) {
                    radioButton.setChecked(true);
                }
                i++;
                radioButton.setText(Html.fromHtml(c));
                radioButton.setTag(i - 1);
                group.addView(radioButton);
            }
            choiceList.addView(group);
        }
        // bind submit button state
        bindSubmitButton(holder, wrapper);

        TextView submit = holder.getView(R.id.choice_submit);
        if (wrapper.forbid_answer) {
            // Forbidden and not answered
            if (wrapper.cacheUserSelected.isEmpty()) {
                submit.setText(R.string.common_forbid_answer);
            } else {
                // Forbid and answered
                submit.setText(R.string.result_has_answered);
            }
            submit.setBackgroundResource(R.drawable.bg_shape_round_gray_background);
            submit.setEnabled(false);
            setChoicesEnabled(holder, wrapper, false);
        } else {
            // bind submit click
            submit.setOnClickListener(v -> onSubmitClick(choiceList, extra, submit, wrapper, holder, v));
        }
    }

    /**
     * Does nothing when no options were built, for example when question_type is neither single
     * nor multiple choice.
     */
    private void onSubmitClick(LinearLayout choiceList, NormalExtra extra, TextView submit, MsgWrapper wrapper,
            BaseViewHolder holder, View v) {
        Tracker.onClick(v);
        if (choiceList.getChildCount() == 0) {
            return;
        }
        collectSelection(extra, choiceList, (choices, e) ->
                submitAnswer(submit, wrapper, extra, holder, choices, e));
    }

    /**
     * res arrives as a raw List from the callback and is cast to the option indices collected by
     * collectSelection.
     */
    @SuppressWarnings("unchecked")
    private void submitAnswer(TextView submit,
            MsgWrapper wrapper,
            NormalExtra extra,
            BaseViewHolder holder,
            List res,
            Exception ex) {
        List<Integer> choices = res;
        if (choices.isEmpty()) {
            ToastUtils.showToast(R.string.result_please_select_option);
            return;
        }
        // Disabled while the send is in flight, so a second tap cannot send a duplicate answer;
        // onAnswerSent re-enables it only on failure.
        submit.setEnabled(false);

        List<String> options = new ArrayList<>();
        // The cache is replaced rather than merged, so a later rebind shows exactly the submitted
        // options.
        wrapper.cacheUserSelected.clear();
        for (Integer c : choices) {
            wrapper.cacheUserSelected.add(c);
            // Converts each index to a letter: index 0 becomes 'A' (65) and index 2 becomes 'C'.
            // Selecting options 0 and 2 yields the letters A and C, which are joined into the
            // answer data below.
            options.add(String.valueOf((char) (c.intValue() + 65)));
        }

        NormalMsg answer = MsgCenter.newNormalMsg();
        NormalExtra answerExtra = new NormalExtra();
        // The answer copies question_id and knowledge_id from the question so it can be matched to
        // that question; uid and avatar come from the current subject session.
        answerExtra.question_answered = true;
        answerExtra.question_type = extra.question_type;
        answerExtra.data = TextUtils.join(StringDecoder.decode(""), options);
        answerExtra.uid = SubjectManager.getInstance().getUid();
        answerExtra.avatar = SubjectManager.getInstance().getAvatar();
        answerExtra.question_id = extra.question_id;
        answerExtra.knowledge_id = extra.knowledge_id;
        answer.extra = answerExtra;

        ManagerProvider.getMessageSender().sendMessage(SubjectManager.getInstance().getSubjectId(),
                answer, (success, e) -> onAnswerSent(submit, wrapper, holder, success, e));
    }

    /**
     * Success needs both a true flag and no exception. On success, is_answered makes
     * bindSubmitButton grey out the button and lock the options. On failure the button is
     * re-enabled, and a toast is shown only when an exception came back.
     */
    private void onAnswerSent(TextView submit, MsgWrapper wrapper, BaseViewHolder holder,
            Boolean success, Exception e) {
        if (success && e == null) {
            wrapper.is_answered = true;
            bindSubmitButton(holder, wrapper);
        } else {
            submit.setEnabled(true);
            if (e != null) {
                ToastUtils.showToast(e.getMessage());
            }
        }
    }

    /**
     * Walks the view structure built by bindChoice: radio buttons sit inside the single
     * RadioGroup, while checkboxes are direct children of choiceList.
     */
    private void setChoicesEnabled(final BaseViewHolder holder, MsgWrapper wrapper,
            boolean enabled) {
        LinearLayout choiceList = holder.getView(R.id.choice_list);
        if (choiceList.getChildCount() == 0) {
            return;
        }

        if (!(wrapper.msg instanceof NormalMsg)) {
            return;
        }
        NormalExtra extra = ((NormalMsg) wrapper.msg).extra;

        if (extra.question_type == QuestionType.SINGLE_CHOICE) {
            if (choiceList.getChildAt(0) instanceof RadioGroup) {
                RadioGroup g = (RadioGroup) choiceList.getChildAt(0);
                int count = g.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (g.getChildAt(i) instanceof AppCompatRadioButton) {
                        AppCompatRadioButton b = (AppCompatRadioButton) g.getChildAt(i);
                        b.setEnabled(enabled);
                    }
                }
            }
        } else if (extra.question_type == QuestionType.MULTIPLE_CHOICE) {
            int count = choiceList.getChildCount();
            for (int i = 0; i < count; i++) {
                if (choiceList.getChildAt(i) instanceof AppCompatCheckBox) {
                    AppCompatCheckBox b = (AppCompatCheckBox) choiceList.getChildAt(i);
                    b.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Sets the button and option state from is_answered alone; bindChoice then applies the
     * forbid_answer override.
     */
    private void bindSubmitButton(final BaseViewHolder holder, MsgWrapper wrapper) {
        TextView submit = holder.getView(R.id.choice_submit);
        if (wrapper.is_answered) {
            submit.setText(R.string.result_has_answered);
            submit.setBackgroundResource(R.drawable.bg_shape_round_gray_background);
            submit.setEnabled(false);
            setChoicesEnabled(holder, wrapper, false);
        } else {
            submit.setText(R.string.common_submit_answer);
            submit.setBackgroundResource(R.drawable.bg_shape_round_background_selector);
            submit.setEnabled(true);
            setChoicesEnabled(holder, wrapper, true);
        }
    }

    /**
     * Reports its result synchronously with a null exception. For single choice this is the first
     * checked radio button's tag, or an empty list when none is checked. If the first child is not
     * a RadioGroup, the callback is never called and nothing is submitted.
     */
    private void collectSelection(NormalExtra extra, LinearLayout choiceList,
                                  ResultCallback<List<Integer>> callback) {
        if (extra.question_type == QuestionType.SINGLE_CHOICE) {
            if (choiceList.getChildAt(0) instanceof RadioGroup) {
                RadioGroup g = (RadioGroup) choiceList.getChildAt(0);
                int count = g.getChildCount();
                int checks = -1;
                for (int i = 0; i < count; i++) {
                    if (g.getChildAt(i) instanceof AppCompatRadioButton) {
                        AppCompatRadioButton b = (AppCompatRadioButton) g.getChildAt(i);
                        if (b.isChecked() && b.getTag() != null) {
                            checks = (Integer) b.getTag();
                            break;
                        }
                    }
                }

                if (checks == -1) {
                    callback.onResult(Collections.emptyList(), null);
                } else {
                    callback.onResult(Collections.singletonList(checks), null);
                }
            }
        } else if (extra.question_type == QuestionType.MULTIPLE_CHOICE) {
            int count = choiceList.getChildCount();
            List<Integer> checks = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                if (choiceList.getChildAt(i) instanceof AppCompatCheckBox) {
                    AppCompatCheckBox b = (AppCompatCheckBox) choiceList.getChildAt(i);
                    if (b.isChecked() && b.getTag() != null) {
                        // Uses the child position, which matches the tag set in bindChoice because
                        // the checkboxes are the only children added to choiceList.
                        checks.add(i);
                    }
                }
            }
            callback.onResult(checks, null);
        }
    }

    private void updateMask(BaseViewHolder holder, MsgWrapper wrapper) {
        if (wrapper.msg instanceof NormalMsg) {
            NormalMsg msg = (NormalMsg) wrapper.msg;
            if (msg.extra == null) {
                return;
            }

            // The mask text depends on the wrapper state; any other state clears the text.
            switch (wrapper.getMsgState()) {
                case MsgWrapper.STATE_HIDDEN_KNOWLEDGE: {
                    holder.setText(R.id.mask_text, R.string.peep_content);
                }
                break;
                case MsgWrapper.STATE_HIDDEN_REFERENCE_ANSWER: {
                    holder.setText(R.id.mask_text, R.string.hide_reference_answer);
                }
                break;
                default: {
                    holder.setText(R.id.mask_text, "");
                }
            }

            boolean maskVisible = wrapper.getMsgState() != 1;
            // BaseViewHolder.setGone shows the view when passed true and hides it (GONE) when
            // passed false, so the mask is shown for every state other than 1.
            holder.setGone(R.id.mask_view, maskVisible);
            RecordView recordView = holder.getView(R.id.record_view);
            if (recordView != null) {
                // While the mask is shown, playback controls are turned off, so hidden content
                // cannot be played.
                recordView.setPlayControlEnabled(!maskVisible);
            }
            if (maskVisible) {
                // Stops the player only when it is playing this very message, so audio from
                // another row keeps playing.
                if (ManagerProvider.getPlayerManager().isPlaying() && ManagerProvider
                        .getPlayerManager().isCurrent(wrapper.msg.getId())) {
                    ManagerProvider.getPlayerManager().stop();
                }
            }
        }
    }

    private void bindRecordView(final BaseViewHolder holder, NormalMsg msg, MsgWrapper wrapper) {
        NormalExtra extra = msg.extra;
        bindCommon(holder, extra, wrapper);

        RecordView recordView = holder.getView(R.id.record_view);
        // Passes all audio source fields to the record view before bindPlayer runs, so the player
        // binds using this message's duration, id, paths and attachment info.
        recordView.setDuration(extra.audio_duration)
                .setRecordId(msg.getId())
                .setLocalPath(extra.audio_path)
                .setFileInfo(extra.attachmentId, extra.attachSign)
                .setAutoPlayEnabled(extra.auto_play)
                .setRemoteUrl(extra.uid);
        recordView.setPlayingStyle(extra.is_master).bindPlayer();
    }

    /**
     * Fields shared by text and choice rows. For item type 2, the bubble background depends on
     * whether the message's uid is the current user.
     */
    private void bindCommon(final BaseViewHolder holder, NormalExtra extra, MsgWrapper wrapper) {
        if (holder.getItemViewType() == 2) {
            LinearLayout container = holder.getView(R.id.msg_content_container);
            if (ManagerProvider.getFileManager().isCurrentUser(extra.uid)) {
                container.setBackgroundResource(R.drawable.bg_shape_send_background);
            } else {
                container.setBackgroundResource(R.drawable.bg_shape_receive_background);
            }
        }

        // Text is clamped to maxContentWidth, and a tap goes to openKnowledge, which does nothing
        // for non-master messages.
        DisplayUtils.setClampedText((TextView) holder.getView(R.id.msg_content), extra.data,
                maxContentWidth, true, v -> onContentClick(extra, v));

        holder.setText(R.id.msg_name, extra.nick_name);

        TextView label = holder.getView(R.id.msg_label);
        if (ManagerProvider.getFileManager().isTeacher(extra.uid)) {
            label.setText(App.getContext().getString(R.string.label_teacher));
            label.setBackgroundResource(R.drawable.bg_shape_label_teacher_background);
            label.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the layout.
            label.setVisibility(View.INVISIBLE);
        }

        ImageLoader.load((ImageView) holder.getView(R.id.msg_avatar), extra.avatar);

        if (extra.is_master) {
                holder.setText(R.id.master_label,extra.master_label);

            // Master rows either hide or fill the information area, so a recycled row never shows
            // another message's hint.
            if (!hasInformation(holder, extra)) {
                hideInformation(holder, extra);
            } else {
                bindInformation(holder, extra, wrapper);
            }
        }

    }

    private void onContentClick(NormalExtra extra, View v) {
        Tracker.onClick(v);
        openKnowledge(extra, v);
    }

    /**
     * Opens the feedback dialog only for master messages shown in a FragmentActivity. The dialog
     * type is chosen in order: knowledge 1, then question 3, then reference 2; a message with
     * several flags takes the first match. When no flag is set, no dialog opens.
     */
    private void openKnowledge(NormalExtra extra, View v) {
        if (!extra.is_master) {
            return;
        }

        Activity activity = DisplayUtils.getActivity(v);
        if (activity instanceof FragmentActivity) {
            int type = 0;
            if (extra.is_knowledge) {
                type = 1;
            } else if (extra.is_question) {
                type = 3;
            } else if (extra.is_reference) {
                type = 2;
            }

            if (type == 0) {
                return;
            }
            QuickFeedbackDialogFragment.showWithArgs(((FragmentActivity) activity)
                            .getSupportFragmentManager(),
                    extra.subject_id,
                    extra.knowledge_id,
                    extra.question_id,
                    type);
        }
    }

    /**
     * True only for master question messages whose layout has a split view and whose information
     * or hint is non-empty.
     */
    private boolean hasInformation(BaseViewHolder holder, NormalExtra extra) {
        if (!extra.is_master) {
            return false;
        }

        // information only for question
        if (!extra.is_question) {
            return false;
        }

        // Only some row layouts include the split view; without it, the information area is
        // skipped.
        if (holder.getView(R.id.split) == null) {
            return false;
        }

        // information or hint
        return !TextUtils.isEmpty(extra.information) || !TextUtils.isEmpty(extra.hint);
    }

    private void hideInformation(BaseViewHolder holder, NormalExtra extra) {
        if (!extra.is_master) {
            return;
        }

        // Same layout guard as hasInformation, so rows without the information views are left
        // untouched.
        if (holder.getView(R.id.split) == null) {
            return;
        }

        holder.setGone(R.id.split, false);
        holder.setGone(R.id.information, false);
        holder.setText(R.id.information, null);
        holder.setGone(R.id.show_information_container, false);
    }

    /**
     * A collapsed row shows one line plus an expand control, and an expanded row shows everything.
     * When both are set, information wins over hint, both for the text shown and for the prompt on
     * the expand control.
     */
    private void bindInformation(final BaseViewHolder holder, NormalExtra extra, MsgWrapper wrapper) {
        if (!hasInformation(holder, extra)) {
            return;
        }

        holder.setGone(R.id.split, true);
        holder.setGone(R.id.information, true);
        TextView information = holder.getView(R.id.information);
        if (wrapper.is_expand_msg) {
            information.setMaxLines(Integer.MAX_VALUE);
        } else {
            information.setMaxLines(1);
        }

        if (!TextUtils.isEmpty(extra.information)) {
            DisplayUtils.setClampedText(information, extra.information, maxContentWidth,
                    true, v -> onInformationClick(extra, v));
        } else if (!TextUtils.isEmpty(extra.hint)) {
            DisplayUtils.setClampedText(information, extra.hint, maxContentWidth,
                    true, v -> onHintClick(extra, v));
        }

        // The expand state comes from the wrapper, so a recycled row keeps whatever the user
        // already opened.
        if (wrapper.is_expand_msg) {
            holder.setGone(R.id.show_information_container, false);
            holder.setGone(R.id.show_analysis, false);
        } else {
            if (!TextUtils.isEmpty(extra.information)) {
                holder.setText(R.id.show_analysis, R.string.remind_show_all_information);
            } else {
                holder.setText(R.id.show_analysis, R.string.remind_show_hint);
            }
            holder.setGone(R.id.show_information_container, true);
            ConstraintLayout container = holder.getView(R.id.show_information_container);
            container.setOnClickListener(v -> onShowInformationClick(container, wrapper,
                    holder, v));
        }
    }

    private void onInformationClick(NormalExtra extra, View v) {
        Tracker.onClick(v);
        openKnowledge(extra, v);
    }

    private void onHintClick(NormalExtra extra, View v) {
        Tracker.onClick(v);
        openKnowledge(extra, v);
    }

    /**
     * Clears the chat's auto-scroll so that expanding does not move the list. It then sets
     * is_expand_msg so that later binds keep the row expanded, and sends a watch-hint message
     * unless the stored flag is already set.
     */
    private void onShowInformationClick(ConstraintLayout container, MsgWrapper wrapper,
            BaseViewHolder holder, View v) {
        Tracker.onClick(v);
        ChatFragment chatFragment = listener;
        if (chatFragment != null) {
            chatFragment.autoScroll = false;
        }
        container.setVisibility(View.GONE);
        wrapper.is_expand_msg = true;
        TextView information = holder.getView(R.id.information);
        information.setMaxLines(Integer.MAX_VALUE);
        if (!PrefsHelper.getFlag()) {
            MsgCenter.sendWatchHint(SubjectManager.getInstance().getSubjectId());
        }
    }

    /**
     * System rows show only the message data, with no avatar, name or label.
     */
    private void bindSystem(final BaseViewHolder holder, SystemMsg msg) {
        holder.setText(R.id.msg_content, msg.extra.data);
    }
}
