/*
 * Screen with two tabs, each backed by a HostFragment in one shared container; picking a tab
 * changes which fragment is visible. onCreate wires the back button, builds the tabs, creates or
 * recovers both fragments in one transaction, then shows the first. Tab selection hides every
 * fragment and shows the one at the tab's position, and the public select methods switch through
 * tab.select() so that the listener does the work. The fragments map keys positions 0 and 1 in the
 * same order as the tabs, so a tab position indexes its fragment directly.
 */
package norravio.android.dada.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.applog.tracker.Tracker;
import com.google.android.material.tabs.TabLayout;

import norravio.android.dada.R;
import norravio.android.dada.fragment.HostFragment;
import norravio.android.dada.model.api.RoomShareResponse;
import norravio.android.dada.widget.record.WavePathRenderer;

public class SubjectListActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Request code used by startForResult, so the caller's result handler can tell this screen's
     * result apart from others.
     */
    public final static int REQUEST_CODE = 10;

    final static private String fragmentTag = RoomShareResponse.decodeXorText("");
    final static private String containerTag = WavePathRenderer.decodeString("");

    private TabLayout tabLayout;

    /**
     * Maps tab position to fragment; it is filled in initFragments before the first call to
     * showFragment.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();


    public static void start(Context context) {
        context.startActivity(new Intent(context, SubjectListActivity.class));
    }

    public static void startForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, SubjectListActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_list);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        initTabs();
        // Position 0 is shown directly because the first tab was already selected when it was
        // added, before the listener existed, so no selection callback fires for it.
        showFragment(0);
    }

    private void onBackClicked(View v) {
        Tracker.onClick(v);
        onBackPressed();
    }

    private void initTabs() {
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.subject_tab_owned));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.subject_tab_not_owned));
        tabLayout.addOnTabSelectedListener(this);
        initFragments();
    }

    private void initFragments() {
        // One transaction adds both fragments so they attach together. A fragment already found by
        // tag, as after the activity is recreated, is reused instead of adding a duplicate.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(RoomShareResponse.decodeXorText(""));
        if (fragment == null) {
            // Argument 1 pairs with the owned tab at position 0; the second fragment gets 2.
            fragment = HostFragment.newInstance(1);
            fragmentTransaction.add(R.id.subject_container, fragment, WavePathRenderer.decodeString(""));
        }
        fragments.put(0, fragment);

        fragment = getSupportFragmentManager().findFragmentByTag(RoomShareResponse.decodeXorText(""));
        if (fragment == null) {
            fragment = HostFragment.newInstance(2);
            fragmentTransaction.add(R.id.subject_container, fragment, WavePathRenderer.decodeString(""));
        }
        fragments.put(1, fragment);

        // commitAllowingStateLoss lets the commit go ahead even after the state has been saved, at
        // the cost of the change possibly being lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }


    private void showFragment(int position) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Hides every fragment first, so only the selected one is left visible whichever was shown
        // before.
        for (int i = 0; i < fragments.size(); i++) {
            fragmentTransaction.hide(fragments.get(i));
        }
        fragmentTransaction.show(fragments.get(position)).commitAllowingStateLoss();
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showFragment(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public void selectNotOwnedTab() {
        // Returns quietly if onCreate has not yet set up the tabs.
        if (tabLayout == null) return;
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        if (tab == null) return;
        tab.select();
    }

    public void selectOwnedTab(String courseName) {
        if (tabLayout == null) return;
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab == null) return;
        // Selecting fires onTabSelected, which shows fragment 0 unless the tab was already
        // selected. The course name is then passed as the search keyword to the owned-tab fragment
        // when it is a HostFragment.
        tab.select();
        if (fragments.get(0) instanceof HostFragment) {
            ((HostFragment) fragments.get(0)).setSearchKeyword(courseName);
        }
    }


}
