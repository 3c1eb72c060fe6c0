/*
 * Shows wrong-question cards. start packs the load-all flag, knowledge id and start position into
 * intent extras, and createFragment reads them back for CardReviewFragment. Results from the note
 * editor are forwarded to the hosted fragment.
 */
package norravio.android.dada.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import norravio.android.dada.R;
import norravio.android.dada.fragment.CardReviewFragment;

/**
 * 错题卡片：全部错题，或一个知识点的错题，从指定位置开始
 */
public class QuestionListActivity extends BaseFragmentActivity {
    private static final String EXTRA_LOAD_ALL = "load_all";
    private static final String EXTRA_KNOWLEDGE_ID = "knowledge_id";
    private static final String EXTRA_START_POSITION = "start_position";

    /**
     * loadAll and knowledgeId choose which wrong questions are loaded, and startPosition is passed
     * unchanged to the fragment as the card to open first.
     */
    public static void start(Context context, boolean loadAll, String knowledgeId, int startPosition) {
        context.startActivity(new Intent(context, QuestionListActivity.class)
                .putExtra(EXTRA_LOAD_ALL, loadAll)
                .putExtra(EXTRA_KNOWLEDGE_ID, knowledgeId)
                .putExtra(EXTRA_START_POSITION, startPosition));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.review_tab_wrong_question);
    }

    @Override
    public Fragment createFragment() {
        Intent intent = getIntent();
        // When the extras are missing, the defaults load all questions from position 0, and the
        // knowledge id is null.
        return CardReviewFragment.newInstance(intent.getBooleanExtra(EXTRA_LOAD_ALL, true),
                intent.getStringExtra(EXTRA_KNOWLEDGE_ID), intent.getIntExtra(EXTRA_START_POSITION, 0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only note-editor results are forwarded, to the fragment in R.id.fragment_container; if
        // that lookup returns null, the result is dropped.
        if (requestCode == NoteEditActivity.REQUEST_CODE_EDIT) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
