/*
 * Asks a ChatFragment for more items when its list settles with the last item fully visible. It
 * reads the fragment's recyclerView and items, and sets the fragment's scrolledToBottom flag
 * before calling loadMore.
 */
package norravio.android.dada.fragment;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    final ChatFragment adapter;

    LoadMoreScrollListener(ChatFragment adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Checked only when scrolling stops, so loadMore runs at most once per settled scroll and
        // not on every frame; layout managers that are not linear are ignored.
        if (newState == RecyclerView.SCROLL_STATE_IDLE
                && (adapter.recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            LinearLayoutManager linearLayoutManager =
                    (LinearLayoutManager) adapter.recyclerView.getLayoutManager();
            int lastCompletelyVisibleItemPosition =
                    linearLayoutManager.findLastCompletelyVisibleItemPosition();
            // The flag is recomputed on every idle event, so it goes back to false when the user
            // stops above the bottom. With 20 items it is true only when position 19 is fully
            // visible. With an empty list both sides are -1, so that also counts as the bottom.
            adapter.scrolledToBottom =
                    lastCompletelyVisibleItemPosition == adapter.items.size() - 1;
            if (adapter.scrolledToBottom) {
                adapter.loadMore();
            }
        }
    }
}
