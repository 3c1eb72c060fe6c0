/*
 * An integer pixel coordinate; the no-argument constructor leaves both values at zero.
 */
package norravio.android.dada.ocr.model;

public class PixelPoint {

    public int x;

    public int y;

    public PixelPoint() {
    }

    public PixelPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

}
