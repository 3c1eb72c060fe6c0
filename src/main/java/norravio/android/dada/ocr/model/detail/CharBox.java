/*
 * One character box; Gson maps the JSON key char, a Java keyword, onto character.
 */
package norravio.android.dada.ocr.model.detail;

import com.google.gson.annotations.SerializedName;

public class CharBox {
    @SerializedName("char")
	public String character;
	public OcrRect bounds;
}
