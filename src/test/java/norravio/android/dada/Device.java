package norravio.android.dada;

import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;

/**
 * What Android does for the app at process start and Robolectric leaves out: the manifest's start-up
 * provider (WorkManager's initializer) is created before the app runs.
 */
public final class Device {
    public static void boot() {
        Robolectric.setupContentProvider(InitializationProvider.class, "norravio.android.dada.androidx-startup");
    }
}
