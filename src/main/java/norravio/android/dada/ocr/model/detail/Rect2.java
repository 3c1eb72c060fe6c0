package norravio.android.dada.ocr.model.detail;

public class Rect2 {

    public int x;
    public int y;
    public int width;
    public int height;

    public Rect2() {
    }

}
