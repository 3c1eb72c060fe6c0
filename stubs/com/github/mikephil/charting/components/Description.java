// Stand-in for MPAndroidChart (com.github.mikephil.charting), a renderer the registry does not serve: the chart's description.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
