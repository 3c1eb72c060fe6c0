/*
 * Server reply holding a status, a request id and the recognized words, which OcrManager iterates
 * in order.
 */
package norravio.android.dada.ocr.model;

import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.ocr.model.detail.Word;

public class RecognitionResponse {

	public int status;

	public String requestId;

	public List<Word> words = new ArrayList<>();
}
