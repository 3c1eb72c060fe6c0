/*
 * Recognition output as a list of blocks, which starts empty.
 */
package norravio.android.dada.ocr.model;

import java.util.ArrayList;
import java.util.List;

public class OcrResult {

    public List<OcrBlock> blocks = new ArrayList<>();

    public OcrResult() {
    }

}
