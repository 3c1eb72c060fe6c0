/*
 * Response carrying a url and its signature.
 */
package norravio.android.dada.model.api;

public class GenerateACRResponse {
    public String url;
    public String signature;
}
