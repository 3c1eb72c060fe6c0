/*
 * Shows one review item in a ReviewFragment2 inside the fragment-host base activity. Launch
 * parameters travel as six intent extras written by startWithOptions. isValidState reads them back
 * into fields and rejects the launch when the type is negative or the id or key is empty.
 * getTitleText, createFragment and onCreate then read those fields. Type 2 is titled as knowledge;
 * any other type is titled as a wrong question and gets a delete button that calls the subject
 * service.
 */
package norravio.android.dada.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;

import norravio.android.dada.R;
import norravio.android.dada.fragment.ReviewFragment2;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.model.onelogin.OneLoginAccessModel;
import norravio.android.dada.utils.AltConfigStrings;
import norravio.android.dada.utils.DisplayUtils;

public class QuickReviewActivity extends BaseFragmentActivity {
    private int reviewType;
    private String reviewId;
    private String reviewKey;
    private int pageIndex;
    private boolean showHints = true;
    private boolean showNotes = true;

    /**
     * Passes true for the actions flag, which the receiving side stores in showHints.
     */
    public static void start(Context context,
                             int reviewType,
                             String reviewId,
                             String reviewKey,
                             int pageIndex,
                             boolean showNotes) {
        startWithOptions(context, reviewType, reviewId, reviewKey, pageIndex, true, showNotes);
    }

    public static void startWithOptions(Context context,
                                        int reviewType,
                                        String reviewId,
                                        String reviewKey,
                                        int pageIndex,
                                        boolean enableActions,
                                        boolean showNotes) {
        // For missing extras, isValidState falls back to -1 for the type, 0 for the page, and true
        // for both booleans.
        Intent intent = new Intent(context, QuickReviewActivity.class);
        intent.putExtra(AltConfigStrings.decode(""), reviewType);
        intent.putExtra(OneLoginAccessModel.decode(""), reviewId);
        intent.putExtra(AltConfigStrings.decode(""), reviewKey);
        intent.putExtra(OneLoginAccessModel.decode(""), pageIndex);
        intent.putExtra(AltConfigStrings.decode(""), enableActions);
        intent.putExtra(OneLoginAccessModel.decode(""), showNotes);
        context.startActivity(intent);
    }

    /**
     * Valid only with a type of 0 or more and non-empty id and key. Example: type 2, id "a", key
     * "" is rejected, while type 0, id "a", key "b" passes.
     */
    @Override
    protected boolean isValidState() {
        reviewType = getIntent().getIntExtra(AltConfigStrings.decode(""), -1);
        reviewId = getIntent().getStringExtra(OneLoginAccessModel.decode(""));
        reviewKey = getIntent().getStringExtra(AltConfigStrings.decode(""));
        pageIndex = getIntent().getIntExtra(OneLoginAccessModel.decode(""), 0);
        showHints = getIntent().getBooleanExtra(AltConfigStrings.decode(""), true);
        showNotes = getIntent().getBooleanExtra(OneLoginAccessModel.decode(""), true);
        return reviewType > -1 && !TextUtils.isEmpty(reviewId) && !TextUtils.isEmpty(reviewKey);
    }

    @Override
    protected String getTitleText() {
        if (2 == reviewType) {
            return getString(R.string.review_tab_knowledge);
        } else {
            return getString(R.string.review_tab_wrong_question);
        }
    }

    @Override
    public Fragment createFragment() {
        return ReviewFragment2.newInstance(
                reviewType,
                reviewKey,
                reviewId,
                pageIndex,
                showHints,
                showNotes
        );
    }

    /**
     * The type is read after super.onCreate; the delete button appears only for types other than
     * 2, and the feedback button appears for every type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (2 != reviewType) {
            ImageView button = findViewById(R.id.common_right_menu_2);
            button.setImageResource(R.drawable.icon_delete);
            button.setOnClickListener(this::confirmDelete);
        }
        ImageView button = findViewById(R.id.common_right_menu);
        button.setImageResource(R.drawable.icon_feedback);
        button.setOnClickListener(this::onFeedbackClick);
    }

    /**
     * Deleting needs confirmation first: the dialog's confirm callback is onBackClicked, which
     * issues the delete.
     */
    private void confirmDelete(View v) {
        Tracker.onClick(v);
        DisplayUtils.showConfirmDialog(this,
                R.string.review_delete_confirm_title,
                R.string.review_delete_confirm_desc,
                this::onBackClicked);
    }

    /**
     * Runs on confirm and deletes the item identified by id, key and page index; the service reply
     * goes to onDeleteResult.
     */
    private void onBackClicked(View v) {
        Tracker.onClick(v);
        ManagerProvider.getSubjectService().deleteWrongQuestion(
                reviewId,
                reviewKey,
                pageIndex,
                (s, e) -> onDeleteResult(s, e)
        );
    }

    /**
     * An error is shown when the service reports false or passes an exception; only a true result
     * with no exception finishes the screen.
     */
    private void onDeleteResult(Boolean s, Exception e) {
        if (!s || e != null) {
            DisplayUtils.showError(e);
            return;
        }
        DisplayUtils.finishAfterDelete(this);
    }

    private void onFeedbackClick(View v) {
        Tracker.onClick(v);
        H5Activity.openFeedback(this);
    }

    /**
     * Results from NoteEditActivity arrive at the activity and are handed on to the fragment in
     * the container, when one is present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NoteEditActivity.REQUEST_CODE_EDIT) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
