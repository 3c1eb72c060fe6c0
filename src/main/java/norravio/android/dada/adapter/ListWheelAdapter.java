/*
 * Exposes a plain list to a wheel picker view as its item source.
 */
package norravio.android.dada.adapter;

import com.contrarywind.adapter.WheelAdapter;

import java.util.List;

public class ListWheelAdapter<T> implements WheelAdapter {
    private List<T> items;


    public ListWheelAdapter(List<T> items) {
        this.items = items;
    }


    /**
     * An index outside the list returns an empty string instead of throwing, so a request past
     * either end yields a blank entry.
     */
    @Override
    public Object getItem(int i) {
        if (i >= 0 && i < items.size()) {
            return items.get(i);
        }
        return "";
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public int indexOf(Object o) {
        return items.indexOf(o);
    }
}
