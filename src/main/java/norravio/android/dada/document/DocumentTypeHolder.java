/*
 * Carries one mutable integer document type in a public field.
 */
package norravio.android.dada.document;

public class DocumentTypeHolder {
    public int document_type;
}
