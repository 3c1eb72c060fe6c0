/*
 * Points record fields; the instance initializer runs on every construction and stamps
 * document_type 1 on the inherited field.
 */
package norravio.android.dada.model.point;

import norravio.android.dada.document.DocumentTypeHolder;

public class PointsModel extends DocumentTypeHolder {
    public long created_at;
    public String subject_id;
    public int stage;
    public int type;
    public String title;
    public int num;
    public long order;

    {
        document_type = 1;
    }
}
