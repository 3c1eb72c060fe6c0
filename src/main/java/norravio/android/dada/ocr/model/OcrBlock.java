/*
 * One recognized region; rectToBlock fills four corner points, sets rotation to 90 and leaves
 * lines empty.
 */
package norravio.android.dada.ocr.model;

import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.ocr.model.layout.Polygon;

public class OcrBlock {

    public List<PixelPoint> points = new ArrayList<>();

    public List<Polygon> lines = new ArrayList<>();

    public int rotation;

}
