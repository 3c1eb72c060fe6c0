/*
 * Groups TextBox entries under an int index; boxes starts as an empty list.
 */
package norravio.android.dada.ocr.model.detail;

import java.util.ArrayList;
import java.util.List;

public class ParagraphGroup {

	public List<TextBox> boxes = new ArrayList<>();

	public int index;
}
