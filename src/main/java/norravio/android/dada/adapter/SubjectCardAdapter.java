/*
 * Binds subject cards and wires up their actions. Each bind fills in the name, a category label,
 * the thumbnail, a learned/total progress text and bar, either the publisher block or the summary,
 * and four test badges. A badge's score decides its icon and click behavior: -1 is locked, -2 is
 * unlocked, and 0 or more is graded. The overflow menu opens feedback, exports and shares the
 * subject, or resets progress after confirmation. A retest creates a room through the transaction
 * manager and opens the chat screen with the test number.
 */
package norravio.android.dada.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.util.List;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.activity.ChatActivity;
import norravio.android.dada.activity.H5Activity;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.api.OnlineMatch;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.EventTracker;
import norravio.android.dada.utils.FileIntentUtils;
import norravio.android.dada.utils.ImageLoader;
import norravio.android.dada.utils.ToastUtils;
import norravio.android.dada.utils.audio.WavFileInfo;
import norravio.android.dada.widget.PopMenuHelper;

public class SubjectCardAdapter extends BaseQuickAdapter<SubjectModel, BaseViewHolder> {

    public SubjectCardAdapter(int layoutResId, List<SubjectModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubjectModel item) {

        DisplayUtils.setItemPosition(helper.itemView, helper.getAdapterPosition(), getItemCount() - 1);

        helper.setText(R.id.card_subject_name, item.subjectName);
        helper.setText(R.id.card_subject_summary, item.summary);

        String second_category = item.second_category;
        // A null or empty second category uses the label format without it; otherwise both the
        // abbreviation and the second category go into the format.
        if (TextUtils.isEmpty(second_category)){
            helper.setText(R.id.label_subject_category, App.getContext().getString(R.string.subject_label_not_has_second_category, item.category_abbreviation));
        } else {
            helper.setText(R.id.label_subject_category, App.getContext().getString(R.string.subject_label_has_second_category, item.category_abbreviation, second_category));
        }

        ImageLoader.loadImage((ImageView) helper.getView(R.id.card_thumbnail), item.thumbnail);

        //计算学习进度
        TextView textView = helper.getView(R.id.card_progress);
        String progressText = App.getContext().getString(R.string.subject_progress_format, item.learnedKnowledgeNum, item.knowledgeNum);

        // The separator comes from WavFileInfo.unscramble. With the separator at index 2,
        // characters 0 and 1 get the highlight color and the separator itself does not, because
        // the span's end is exclusive. An index of 0, or -1 when the separator is not found, skips
        // the span.
        int separatorIndex = progressText.indexOf(WavFileInfo.unscramble(""));
        if (separatorIndex > 0) {
            SpannableString spannableString = new SpannableString(progressText);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(App.getContext(), R.color.text_highlight_6)), 0, separatorIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }


        //计算学习进度
        ProgressBar progressBar = helper.getView(R.id.card_learn_progress);
        // The max is set before the progress so the progress is measured against this subject's
        // total and not clamped to an earlier, smaller max.
        progressBar.setMax(item.knowledgeNum);
        progressBar.setProgress(item.learnedKnowledgeNum);

        //更多
        ImageView cardMore = helper.getView(R.id.card_more);
        // The lambda captures this bind's item and holder, and rebinding a recycled view replaces
        // it.
        cardMore.setOnClickListener(view -> showMoreMenu(cardMore, item, helper, view));

        //是否由有效的发布者电话
        TextView summary = helper.getView(R.id.card_subject_summary);
        RelativeLayout publishLayout = helper.getView(R.id.layout_subject_publisher);
        // When there is a publisher phone, the avatar and the value from
        // getPublisherIncompletePhone replace the summary. Both branches set both visibilities so
        // a recycled view never keeps the other state.
        if (!TextUtils.isEmpty(item.subjectPublisherPhone)) {
            ImageLoader.loadAvatar((ImageView) helper.getView(R.id.iv_publisher_avatar), item.subjectPublisherAvatar);
            helper.setText(R.id.tv_publisher, item.getPublisherIncompletePhone());
            summary.setVisibility(View.GONE);
            publishLayout.setVisibility(View.VISIBLE);
        } else {
            summary.setText(item.summary);
            summary.setVisibility(View.VISIBLE);
            publishLayout.setVisibility(View.GONE);
        }
        // The three period tests use the normal icon set and the final test uses the red set; the
        // numbers 1 to 4 become the test position passed to the chat screen.
        bindTestScore(helper, R.id.card_test_1, item.periodScore1, true, 1, item.subjectName);
        bindTestScore(helper, R.id.card_test_2, item.periodScore2, true, 2, item.subjectName);
        bindTestScore(helper, R.id.card_test_3, item.periodScore3, true, 3, item.subjectName);
        bindTestScore(helper, R.id.card_test_final, item.finalScore, false, 4, item.subjectName);
    }

    /**
     * The menu offset is the negated dpToPx of a quarter of the anchor's measured height, so an
     * 80-pixel-high icon gives dpToPx(20.0f) times -1.
     */
    private void showMoreMenu(ImageView cardMore, SubjectModel item, BaseViewHolder helper, View v) {
        Tracker.onClick(v);
        PopMenuHelper.create()
                .buildMenu()
                .setListener(index -> handleMenuAction(cardMore, item, helper, index))
                .showAt(v, DisplayUtils.dpToPx(v.getContext(), v.getMeasuredHeight() / 4.0f) * -1);
    }

    /**
     * Index 0 opens feedback, 1 exports and shares, and 2 asks for confirmation before resetting;
     * any other index does nothing. The reset branch casts the view's context, so the card must be
     * hosted in a FragmentActivity.
     */
    private void handleMenuAction(ImageView cardMore, SubjectModel item, BaseViewHolder helper, int index) {
        switch (index) {
            case 0: {
                H5Activity.openFeedback(cardMore.getContext());
                break;
            }
            case 1: {
                exportAndShare(cardMore.getContext(), item);
                break;
            }
            case 2: {
                DisplayUtils.showConfirmDialog((FragmentActivity) cardMore.getContext(),
                        R.string.subject_renew_confirm_title,
                        R.string.subject_renew_confirm_desc,
                        v1 -> onResetClick(item, helper, v1));
                break;
            }
            default:
                break;
        }
    }

    private void onResetClick(SubjectModel item, BaseViewHolder helper, View v) {
        Tracker.onClick(v);
        ManagerProvider.getSubjectService().resetSubjectProgress(item.subjectId,
                (aBoolean, e) -> onResetDone(item, helper, aBoolean, e));
    }

    /**
     * Success needs both a true flag and no exception. The learned count then becomes 0 and all
     * four scores become -1, which bindTestScore shows as locked with no click action.
     * notifyItemChanged redraws only this row, at the holder's current position.
     */
    private void onResetDone(SubjectModel item, BaseViewHolder baseViewHolder, Boolean aBoolean, Exception e) {
        if (aBoolean && e == null) {
            item.learnedKnowledgeNum = 0;
            item.periodScore1 = -1;
            item.periodScore2 = -1;
            item.periodScore3 = -1;
            item.finalScore = -1;

            notifyItemChanged(baseViewHolder.getAdapterPosition());
        } else {
            DisplayUtils.handleError(e);
        }
    }

    /**
     * The listener is set or cleared on every bind because views are recycled; otherwise a locked
     * badge would keep an earlier row's listener. A score of 0 or more asks for confirmation
     * before the retest, while -2 starts the test at once.
     */
    private void bindTestScore(BaseViewHolder helper, int resId, double score, boolean highlight, int position, String subjectName) {
        TextView tv = helper.getView(resId);
        if (highlight) {
            setScoreIcon(tv, score);
        } else {
            setScoreIconRed(tv, score);
        }
        if (score >= 0) {
            tv.setOnClickListener(v -> onRetestClick(position, subjectName, v));
        } else if (score == -2) {
            tv.setOnClickListener(v -> onRetestFromView(tv, position, subjectName, v));
        } else {
            tv.setOnClickListener(null);
        }
    }

    private void onRetestClick(int position, String subjectName, View v) {
        Tracker.onClick(v);
        showRetestDialog(v, position, subjectName);
    }

    private void onRetestFromView(TextView tv, int position, String subjectName, View v) {
        Tracker.onClick(v);
        startRetest(DisplayUtils.getActivity(tv), position, subjectName);
    }

    private void showRetestDialog(View view, int position, String subjectName) {
        Activity act = DisplayUtils.getActivity(view);
        // Without a FragmentActivity host the confirmation dialog cannot be shown, so the click is
        // ignored.
        if (!(act instanceof FragmentActivity)) {
            return;
        }
        DisplayUtils.showConfirmDialog((FragmentActivity) act,
                R.string.subject_dialog_retest_title, R.string.subject_dialog_retest_message,
                v2 -> onRetestConfirm((FragmentActivity) act, position, subjectName, v2));
    }

    private void onRetestConfirm(FragmentActivity act, int position, String subjectName, View v) {
        Tracker.onClick(v);
        startRetest(act, position, subjectName);
    }

    private void startRetest(Activity act, int position, String subjectName) {
        // Get an online match
        ManagerProvider.getTransactionManager().createRoom(subjectName, 1, 0,
                (match, e) -> openChatWithMatch(act, position, match, e));
    }

    /**
     * A null match or any exception goes to DisplayUtils.handleError. Otherwise the match is
     * switched to single mode before ChatActivity starts with the test position.
     */
    private static void openChatWithMatch(
            Activity act, int position, OnlineMatch match, Exception e) {
        if (match == null || e != null) {
            DisplayUtils.handleError(e);
        } else {
            match.singleMode = true;
            ChatActivity.startChat(act, match, position);
        }
    }


    /**
     * The non-cancellable HUD has a 100 ms grace time, so it appears only if the export runs
     * longer than that; it stays until onExportDone dismisses it.
     */
    private void exportAndShare(Context context, SubjectModel subjectModel) {
        KProgressHUD progressDialog =
                KProgressHUD.create(context)
                        .setCancellable(false)
                        .setGraceTime(100)
                        .show();
        ManagerProvider.getSubjectService().exportSubject(subjectModel,
                (file, e) -> onExportDone(progressDialog, subjectModel, context, file, e));
    }

    /**
     * The HUD is dismissed first on both paths, and only the file decides success. A non-null file
     * is logged under the subject id and opened through an intent. A null file shows a failure
     * toast, and the exception is not examined.
     */
    private static void onExportDone(
            KProgressHUD progressDialog, SubjectModel subjectModel, Context context, File file, Exception e) {
        progressDialog.dismiss();
        if (file != null) {
            EventTracker.logStringValueEvent(subjectModel.subjectId);
            context.startActivity(FileIntentUtils.createOpenIntent(file));
        } else {
            ToastUtils.showToast(R.string.export_subject_failed);
        }
    }

    /**
     * -1 and -2 get the lock and unlock icons. Any other score picks a grade: below 0.6 is D,
     * below 0.75 is C, below 0.9 is B, and anything higher is A. So 0.8 gives B, and exactly 0.6
     * gives C. A negative score other than the two special values falls to D.
     */
    private void setScoreIcon(TextView tv, double score) {
        int resId;
        if (score == -1.0d) {
            resId = R.drawable.icon_test_result_lock;
        } else if (score == -2.0d) {
            resId = R.drawable.icon_test_result_unlock;
        } else {
            resId = score < 0.6 ?
                    R.drawable.icon_test_result_d :
                    score < 0.75f ?
                            R.drawable.icon_test_result_c :
                            score < 0.9 ?
                                    R.drawable.icon_test_result_b :
                                    R.drawable.icon_test_result_a;
        }

        setRetestLabel(tv, resId, score);
    }

    /**
     * Uses the same special values and bands as setScoreIcon, mapped to the red icon variants used
     * for the final test.
     */
    private void setScoreIconRed(TextView tv, double score) {
        int resId;
        if (score == -1.0d) {
            resId = R.drawable.icon_test_result_lock;
        } else if (score == -2.0d) {
            resId = R.drawable.icon_test_result_unlock;
        } else {
            resId = score < 0.6 ?
                    R.drawable.icon_test_result_d_red :
                    score < 0.75f ?
                            R.drawable.icon_test_result_c_red :
                            score < 0.9 ?
                                    R.drawable.icon_test_result_b_red :
                                    R.drawable.icon_test_result_a_red;
        }

        setRetestLabel(tv, resId, score);
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
     * minimum size first. A drawable that fails to load leaves the view unchanged. Negative scores
     * clear the label, and graded scores show the retest text.
     */
    private void setRetestLabel(TextView tv, int resId, double score) {
        Drawable drawable = ContextCompat.getDrawable(tv.getContext(), resId);
        if (drawable == null) return;
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 设置边界
        tv.setCompoundDrawables(null, drawable, null, null); // 画在上边
        if (score < 0) {
            tv.setText("");
        } else {
            tv.setText(R.string.subject_reexamine);
        }
    }

}
