package norravio.android.dada.ocr.model.detail;

public class Annotation {

    public String text;
    public Rect2 rect;

    public Annotation() {
    }

}
