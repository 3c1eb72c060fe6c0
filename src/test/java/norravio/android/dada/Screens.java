package norravio.android.dada;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** What a user sees and presses on a screen. */
public final class Screens {
    /** The dialog the activity shows, or null. */
    public static DialogFragment dialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /** Presses a view of the activity's dialog, once it shows. */
    public static void clickInDialog(FragmentActivity activity, int id) {
        Device.waitUntil(() -> dialog(activity) != null);
        dialog(activity).requireView().findViewById(id).performClick();
        Device.waitUntil(() -> true);
    }
}
