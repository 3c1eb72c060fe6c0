/*
 * A text string with its bounding rectangle; OcrManager reads rect in word mode.
 */
package norravio.android.dada.ocr.model.detail;

public class Annotation {

    public String text;
    public OcrRect rect;

    public Annotation() {
    }

}
