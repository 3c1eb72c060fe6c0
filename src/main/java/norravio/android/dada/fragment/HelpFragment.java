/*
 * Shows the help screen and wires its delete_account view. A tap is first reported to the Tracker,
 * and then H5Activity opens the account-deletion page from the hosting activity.
 */
package norravio.android.dada.fragment;

import android.os.Bundle;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;

import norravio.android.dada.R;
import norravio.android.dada.activity.H5Activity;

public class HelpFragment extends BaseFragment {

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more_help_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.delete_account).setOnClickListener(this::onDeleteAccountClick);
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is detached.
     */
    private void onDeleteAccountClick(View view) {
        Tracker.onClick(view);
        H5Activity.openDeleteAccount(requireActivity());
    }
}
