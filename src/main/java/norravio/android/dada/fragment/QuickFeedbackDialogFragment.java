/*
 * Dialog that lists shuffled quick-feedback options read from a JSON config and acts on the one
 * tapped. The two show methods put a type and other values into the argument Bundle, and
 * onViewCreated looks up the config entry for that type, fills the list and wires clicks. A tap
 * either submits feedback built from the level arguments, or logs the choice and moves on to a
 * time picker, a feedback web page, another dialog of this kind or a thanks toast.
 */
package norravio.android.dada.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.activity.H5Activity;
import norravio.android.dada.adapter.StringListAdapter;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.EventTracker;
import norravio.android.dada.utils.StringDecoder;
import norravio.android.dada.utils.ToastUtils;
import norravio.android.dada.widget.SeparatorDecoration;

public class QuickFeedbackDialogFragment extends BaseDialogFragment {

    public static final String KEY_SOURCE = StringDecoder.decode("");

    public static final String KEY_TYPE = StringDecoder.decode("");

    public static final String KEY_CONTENT = StringDecoder.decode("");

    public static final String KEY_ID = StringDecoder.decode("");

    public static final String KEY_TITLE = StringDecoder.decode("");

    public static final String KEY_EXTRA = StringDecoder.decode("");

    /**
     * Stores only strings, so a dialog opened this way has no kid level and fails submitFeedback's
     * check.
     */
    public static void showForType(FragmentManager fragmentManager, String type) {
        QuickFeedbackDialogFragment fragment = new QuickFeedbackDialogFragment();

        Bundle args = new Bundle();
        args.putString(StringDecoder.decode(""), type);
        args.putString(StringDecoder.decode(""), StringDecoder.decode(""));

        fragment.setArguments(args);

        fragment.show(fragmentManager, StringDecoder.decode(""));
    }

    /**
     * Also stores title, letter and kid level, which submitFeedback needs to build its event.
     */
    public static void showWithArgs(FragmentManager fragmentManager, String type, String title, int letter, int kidLevel) {
        QuickFeedbackDialogFragment fragment = new QuickFeedbackDialogFragment();

        Bundle args = new Bundle();
        args.putString(StringDecoder.decode(""), type);
        args.putString(StringDecoder.decode(""), title);
        args.putInt(StringDecoder.decode(""), letter);
        args.putInt(StringDecoder.decode(""), kidLevel);
        args.putString(StringDecoder.decode(""), StringDecoder.decode(""));
        args.putString(StringDecoder.decode(""), StringDecoder.decode(""));

        fragment.setArguments(args);

        fragment.show(fragmentManager, StringDecoder.decode(""));
    }

    /**
     * Option texts shown by the list, in the shuffled order of the config array.
     */
    List<String> options = new ArrayList<>();

    @Override
    int getLayoutId() {
        return R.layout.fragment_quick_feedback_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String type = getArguments().getString(StringDecoder.decode(""));
        if (StringDecoder.decode("").equals(type)) {
            view.findViewById(R.id.place_view).setVisibility(View.GONE);
            view.findViewById(R.id.avatar).setVisibility(View.GONE);
        }

        RecyclerView rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(requireActivity()));
        StringListAdapter qAdapter = new StringListAdapter(R.layout.item_quick_feedback_layout, options);

        // This local shadows the options field; the field is reached as this.options below.
        JSONObject options = DisplayUtils.getQuickFeedbackConfig();

        String displayType = getArguments().getString(StringDecoder.decode(""));

        // With no config entry for the type, the dialog closes before showing anything.
        if (!options.containsKey(displayType)) {
            dismissAllowingStateLoss();
            return;
        }
        JSONObject optionJson = options.getJSONObject(displayType);

        String eventName = optionJson.getString(StringDecoder.decode(""));
        String title = optionJson.getString(StringDecoder.decode(""));
        ((TextView) view.findViewById(R.id.title)).setText(title);


        JSONArray optionList = optionJson.getJSONArray(StringDecoder.decode(""));
        // The array is shuffled in place and the texts are copied in that order, so a tapped
        // position indexes the same JSON object in onOptionClick.
        Collections.shuffle(optionList);
        for (int i = 0; i < optionList.size(); i++) {
            this.options.add(optionList.getJSONObject(i).getString(StringDecoder.decode("")));
        }

        // The handler gets the shuffled array, type, event name and full config, all captured at
        // setup.
        qAdapter.setOnItemClickListener((adapter, v, position) -> onOptionClick(optionList, type, eventName, options, adapter, v, position));
        rcv.setAdapter(qAdapter);
        rcv.addItemDecoration(new SeparatorDecoration(1, ContextCompat.getColor(App.getContext(), R.color.divider_color)));
    }

    private void onOptionClick(JSONArray optionList, String type, String eventName, JSONObject options, BaseQuickAdapter adapter, View view, int position) {

        JSONObject optionSelected = optionList.getJSONObject(position);
        String nextType = optionSelected.getString(StringDecoder.decode(""));
        String content = optionSelected.getString(StringDecoder.decode(""));

        // This type submits at once and skips the event logging and routing below.
        if (StringDecoder.decode("").equals(type)) {
            submitFeedback(eventName, content);
            return;
        }
        EventTracker.logKeyValueEvent(eventName, content);
        if (StringDecoder.decode("").equals(nextType)) {
            SelectTimeFragment.show(requireActivity().getSupportFragmentManager());
        } else if (StringDecoder.decode("").equals(nextType)) {
            H5Activity.openFeedback(requireActivity());

        } else if (!TextUtils.isEmpty(nextType) && options.containsKey(nextType)) {
            // A next type is followed only if the config holds an entry for it; otherwise the flow
            // ends with a thanks toast.
            showForType(requireActivity().getSupportFragmentManager(), nextType);
        } else {
            ToastUtils.showToast(R.string.feedback_success_thanks);
        }
        // Reached on every routing branch, so this dialog closes whichever follow-up opens.
        dismissAllowingStateLoss();
    }

    private void submitFeedback(String key, String value) {
        String source = getArguments().getString(StringDecoder.decode(""));
        String title = getArguments().getString(StringDecoder.decode(""));
        int letter = getArguments().getInt(StringDecoder.decode(""), -1);
        int kidLevel = getArguments().getInt(StringDecoder.decode(""), -1);

        // Missing ints read as -1, so a dialog opened through showForType reaches here with
        // kidLevel -1 and only shows an error.
        if (kidLevel == -1) {
            ToastUtils.showToast(R.string.error_internal);
            dismissAllowingStateLoss();
            return;
        }
        String baseFeedback = StringDecoder.decode("");
        // Levels 3 and 2 each format the letter into their own text; other levels keep the base
        // text, so kidLevel 1 ignores the letter.
        if (kidLevel == 3) {
            baseFeedback = String.format(StringDecoder.decode(""), letter);
        } else if (kidLevel == 2) {
            baseFeedback = String.format(StringDecoder.decode(""), letter);
        }

        // key and value are the config's event name and the chosen option's content.
        EventTracker.logMultiStringEvent(source, title, baseFeedback, key, value);

        ToastUtils.showToast(R.string.quick_feedback_success);
        dismissAllowingStateLoss();
    }
}
