// Stand-in for XXPermissions (com.hjq.permissions), which the registry does not serve: asks for run-time
// permissions through the platform, from a headless fragment, and answers the project's callback.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final FragmentManager fragmentManager;
    private final Context context;
    private String[] permissions = new String[0];

    private XXPermissions(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.requireContext(), fragment.getChildFragmentManager());
    }

    public static XXPermissions with(Context context) {
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return new XXPermissions(context, ((FragmentActivity) context).getSupportFragmentManager());
    }

    public XXPermissions permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        if (isGranted(context, permissions)) {
            callback.onGranted(Arrays.asList(permissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        fragmentManager.beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The permissions argument is ignored here and the app details settings page always opens,
     * whereas XXPermissions picks a settings page that matches the permissions asked for, such as
     * a dedicated page for special permissions.
     */
    public static void startPermissionActivity(Activity activity, String[] permissions) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    /** Asks once and reports the answer, then removes itself. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        OnPermissionCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < names.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(names[i]);
                } else {
                    denied.add(names[i]);
                    never |= !shouldShowRequestPermissionRationale(names[i]);
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A partial grant reaches only onDenied here, while XXPermissions also calls onGranted
            // with the granted permissions and all set to false before reporting the denied ones.
            if (denied.isEmpty() && names.length > 0) {
                callback.onGranted(granted, true);
            } else {
                callback.onDenied(denied.isEmpty() ? Arrays.asList(permissions) : denied, never);
            }
        }
    }
}
