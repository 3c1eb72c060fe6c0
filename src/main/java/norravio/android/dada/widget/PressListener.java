/*
 * Notified when a press-and-hold starts and when it ends; VoiceRecordButton drives it this way.
 */
package norravio.android.dada.widget;

public interface PressListener {

    void onPressStart();

    void onPressEnd();
}
