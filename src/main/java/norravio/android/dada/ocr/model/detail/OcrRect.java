/*
 * Plain mutable rectangle of integer x, y, width and height, all zero by default.
 */
package norravio.android.dada.ocr.model.detail;

public class OcrRect {

    public int x;
    public int y;
    public int width;
    public int height;

    public OcrRect() {
    }

}
