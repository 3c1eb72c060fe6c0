package norravio.android.dada.model;

public class PopMenuModel {
    public int menuResId;
    public int textResId;

    public PopMenuModel(int menuResId, int textResId) {
        this.menuResId = menuResId;
        this.textResId = textResId;
    }
}
