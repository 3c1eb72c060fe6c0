package norravio.android.dada;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/** What a user sees and presses on a screen. */
public final class Screens {
    /** The topmost dialog the activity or one of its fragments shows, or null. */
    public static DialogFragment dialog(FragmentActivity activity) {
        return dialog(activity.getSupportFragmentManager());
    }

    private static DialogFragment dialog(FragmentManager manager) {
        DialogFragment top = null;
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                top = (DialogFragment) fragment;
            }
            DialogFragment child = dialog(fragment.getChildFragmentManager());
            top = child != null ? child : top;
        }
        return top;
    }

    /** Presses a view of the activity's dialog, once it shows. */
    public static void clickInDialog(FragmentActivity activity, int id) {
        Device.waitUntil(() -> dialog(activity) != null);
        dialog(activity).requireView().findViewById(id).performClick();
        Device.waitUntil(() -> true);
    }
}
