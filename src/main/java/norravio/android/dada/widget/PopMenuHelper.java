/*
 * Builds and shows a three-entry dropdown menu in a PopupWindow anchored to a view. Callers chain
 * create, setListener and buildMenu before showAt. showAt renders the prepared entries in a
 * RecyclerView, and a tap reports the entry's position to the listener and closes the window.
 */
package norravio.android.dada.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.adapter.PopMenuAdapter;
import norravio.android.dada.model.PopMenuModel;

public class PopMenuHelper {

    private PopupWindow popupWindow;

    private IndexCallback listener;

    private final List<PopMenuModel> menuItems = new ArrayList<>();

    public static PopMenuHelper create() {
        return new PopMenuHelper();
    }

    public PopMenuHelper setListener(IndexCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Clears the list before adding, so calling this again still leaves exactly three entries; the
     * order of the adds fixes the positions 0, 1 and 2 sent to the listener.
     */
    public PopMenuHelper buildMenu() {
        menuItems.clear();
        menuItems.add(new PopMenuModel(R.drawable.icon_feedback, R.string.menu_feedback));
        menuItems.add(new PopMenuModel(R.drawable.icon_export, R.string.menu_subject_import));
        menuItems.add(new PopMenuModel(R.drawable.icon_renew, R.string.menu_renew));
        return this;
    }

    /**
     * Inflates a fresh content view and PopupWindow on each call and keeps only the latest window;
     * y is the vertical offset from the anchor's bottom edge.
     */
    public void showAt(View v, int y) {
        View contentView = LayoutInflater
                .from(v.getContext())
                .inflate(R.layout.widget_popmenu_layout, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
        PopMenuAdapter adapter = new PopMenuAdapter(R.layout.item_menu_pop_layout, menuItems);
        adapter.setOnItemClickListener(this::onItemClick);
        recyclerView.setAdapter(adapter);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.showAsDropDown(v, 0, y);
    }

    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (listener != null) {
            listener.onIndexSelected(position);
        }
        // popupWindow is always set here, because item clicks come only from the adapter that
        // showAt creates alongside it.
        popupWindow.dismiss();
    }
}
