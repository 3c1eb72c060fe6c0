// Stand-in for MPAndroidChart (com.github.mikephil.charting), a renderer the registry does not serve: a labelled list of entries.
package com.github.mikephil.charting.data;

import java.util.List;

public class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<T> getEntries() {
        return entries;
    }

    public void setDrawValues(boolean enabled) {
    }
}
