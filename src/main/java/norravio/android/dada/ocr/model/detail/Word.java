/*
 * One recognized word with its annotation, its text and its per-character boxes.
 */
package norravio.android.dada.ocr.model.detail;

import java.util.ArrayList;
import java.util.List;

public class Word {

    public Annotation annotation;

    public String text;

    public List<CharBox> charBoxes = new ArrayList<>();

}
