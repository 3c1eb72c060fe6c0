// Stand-in for MPAndroidChart (com.github.mikephil.charting), a renderer the registry does not serve: what a fill formatter is handed.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
