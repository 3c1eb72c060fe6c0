/*
 * Dialog that shows one ReviewModel on a SlideCard with its note and questions hidden. show stores
 * the model in the argument Bundle and displays the dialog. onViewCreated then sizes the scroll
 * area, reads the model back, and wires two buttons: one opens KnowledgeListActivity for that
 * model and the other closes the dialog.
 */
package norravio.android.dada.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;

import com.bytedance.applog.tracker.Tracker;

import norravio.android.dada.R;
import norravio.android.dada.activity.KnowledgeListActivity;
import norravio.android.dada.model.OnePassLogin;
import norravio.android.dada.model.api.SendMessageResponse;
import norravio.android.dada.model.review.ReviewModel;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.widget.slide.SlideCard;

public class KnowledgeDialogFragment extends BaseDialogFragment {


    public static final String MODEL_KEY = OnePassLogin.xorDecode("");

    /**
     * The model travels as Serializable data in the arguments, so it comes back with the fragment
     * if the fragment is recreated.
     */
    public static void show(FragmentManager fragmentManager, ReviewModel model) {
        KnowledgeDialogFragment fragment = new KnowledgeDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(OnePassLogin.xorDecode(""), model);
        fragment.setArguments(args);
        fragment.show(fragmentManager, SendMessageResponse.decodeXorText(""));
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_knowledge_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NestedScrollView scrollView = view.findViewById(R.id.slide_container);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
        // Sets the scroll container to 60% of the screen height: a 2000 px screen gives 2000 * 0.6
        // = 1200 px, with any fraction dropped by the int cast.
        layoutParams.height = (int) (DisplayUtils.getScreenHeight(requireActivity()) * 0.6D);
        scrollView.setLayoutParams(layoutParams);

        // Reads back the model that show stored; this decoded key must equal the one used there,
        // or model is null.
        ReviewModel model = (ReviewModel) getArguments().getSerializable(SendMessageResponse.decodeXorText(""));

        view.findViewById(R.id.go_special).setOnClickListener(v1 -> onGoSpecialClick(model, v1));
        view.findViewById(R.id.iv_close).setOnClickListener(v1 -> onCloseClick(v1));
        ((SlideCard) view.findViewById(R.id.slide_card)).setNoteVisible(false).setQuestionsVisible(false).setModel(model);
    }

    private void onGoSpecialClick(ReviewModel model, View v) {
        Tracker.onClick(v);

        KnowledgeListActivity.start(requireActivity(), model);
    }

    private void onCloseClick(View v) {
        Tracker.onClick(v);
        // Unlike dismiss, this does not throw when the host has already saved its state.
        dismissAllowingStateLoss();
    }
}
