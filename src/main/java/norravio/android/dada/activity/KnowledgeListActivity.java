/*
 * Shows knowledge cards for one ReviewModel. start stores the model in the intent as a
 * Serializable extra, and createFragment reads it back for ReviewListFragment2. Results from the
 * note editor are passed on to the hosted fragment.
 */
package norravio.android.dada.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import norravio.android.dada.R;
import norravio.android.dada.fragment.ReviewListFragment2;
import norravio.android.dada.model.review.ReviewModel;

/**
 * 知识点卡片：从选中的知识点开始翻看
 */
public class KnowledgeListActivity extends BaseFragmentActivity {
    private static final String EXTRA_MODEL = "review_model";

    public static void start(Context context, ReviewModel model) {
        context.startActivity(new Intent(context, KnowledgeListActivity.class).putExtra(EXTRA_MODEL, model));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.review_tab_knowledge);
    }

    @Override
    public Fragment createFragment() {
        // The cast works because start stores a ReviewModel under this key; if the extra is
        // missing, newInstance receives null.
        return ReviewListFragment2.newInstance((ReviewModel) getIntent().getSerializableExtra(EXTRA_MODEL));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with the note editor's request code go on, to whatever fragment is in
        // R.id.fragment_container; other results stop at super.
        if (requestCode == NoteEditActivity.REQUEST_CODE_EDIT) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
