// Stand-in for MPAndroidChart (com.github.mikephil.charting), a renderer the registry does not serve: the chart's legend.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendForm { NONE }

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
