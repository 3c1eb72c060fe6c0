// Stand-in for MPAndroidChart (com.github.mikephil.charting), a renderer the registry does not serve: a bar data set.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}
