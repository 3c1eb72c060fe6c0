/*
 * Relays a subject-list load to a HostFragment. The refresh spinner is turned on at the start and
 * off after either outcome. On success the list goes to onSubjectsLoaded; on failure the error is
 * shown and the content view is hidden.
 */
package norravio.android.dada.fragment;

import android.view.View;

import java.util.List;

import norravio.android.dada.manager.callback.ValueCallback;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.utils.DisplayUtils;

class SubjectLoadCallback implements ValueCallback<List<SubjectModel>> {
    final HostFragment fragment;

    SubjectLoadCallback(HostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        fragment.refreshLayout.setRefreshing(true);
    }

    @Override
    public void onSuccess(List<SubjectModel> data) {
        // The list is handed over before the spinner stops, so the content is already updated when
        // refreshing ends.
        fragment.onSubjectsLoaded(data);
        fragment.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onFailure(Exception e) {
        DisplayUtils.showError(e);
        fragment.contentView.setVisibility(View.GONE);
        fragment.refreshLayout.setRefreshing(false);
    }
}
