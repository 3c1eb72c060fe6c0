/*
 * Holds the token string; OcrManager treats a null or empty token as failure.
 */
package norravio.android.dada.ocr.model;

public class AccessToken {

	public String token;
}
