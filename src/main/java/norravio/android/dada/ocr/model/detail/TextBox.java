package norravio.android.dada.ocr.model.detail;

public class TextBox {

	public Rect2 bounds;

	public String text;
}
