// Stand-in for MPAndroidChart (com.github.mikephil.charting), a renderer the registry does not serve: the y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
