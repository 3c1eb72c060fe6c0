/*
 * A polygon given as an ordered list of pixel vertices, which starts empty.
 */
package norravio.android.dada.ocr.model.layout;

import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.ocr.model.PixelPoint;

public class Polygon {

    public List<PixelPoint> vertices = new ArrayList<>();

}
