/*
 * A text fragment together with its OcrRect bounds.
 */
package norravio.android.dada.ocr.model.detail;

public class TextBox {

	public OcrRect bounds;

	public String text;
}
