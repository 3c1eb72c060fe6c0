/*
 * When a HostFragment's subject list stops scrolling, selects the snapped item, stores its subject
 * id as the current one and refreshes the subject. It calls getSnappedPosition, reads subjects and
 * writes currentSubjectId directly on the fragment.
 */
package norravio.android.dada.fragment;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import norravio.android.dada.model.SubjectModel;

class SubjectScrollListener extends RecyclerView.OnScrollListener {
    final HostFragment fragment;

    SubjectScrollListener(HostFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int index = fragment.getSnappedPosition();
            // An index of -1 means no item is snapped, and the current selection is left as it is.
            if (index > -1) {
                fragment.selectItem(index);
                // The id is stored before refreshSubject is called, so the refresh runs with the
                // newly snapped subject's id already in place.
                fragment.currentSubjectId = ((SubjectModel) fragment.subjects.get(index)).subjectId;

                fragment.refreshSubject();
            }
        }
    }
}
