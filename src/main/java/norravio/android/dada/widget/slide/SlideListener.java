/*
 * Pull callbacks: the prepare methods report whether a switch can happen, and the move methods
 * perform it.
 */
package norravio.android.dada.widget.slide;

public interface SlideListener {
    boolean prepareNext();

    boolean preparePrevious();

    void movePrevious();

    void moveNext();
}
