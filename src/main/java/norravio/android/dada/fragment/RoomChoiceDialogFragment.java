/*
 * Only delegates to RoomEntryDialog.show with the given fragment manager.
 */
package norravio.android.dada.fragment;

import androidx.fragment.app.FragmentManager;

/**
 * 多人学习：进别人的房间或自己建房间
 */
public class RoomChoiceDialogFragment {
    public static void show(FragmentManager fragmentManager) {
        RoomEntryDialog.show(fragmentManager);
    }
}
