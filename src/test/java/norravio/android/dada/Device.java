package norravio.android.dada;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.startup.InitializationProvider;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.BackendServer;
import standin.CouchDbServer;

/**
 * What Android and this machine give the app: the manifest's start-up provider (WorkManager's initializer)
 * created before the app runs, the stand-in servers on 127.0.0.1, and a phone line.
 */
public final class Device {
    public static final int BACKEND_PORT = 18080;
    public static final int COUCHDB_PORT = 15984;
    public static final String COUCHDB_URL = "http://127.0.0.1:" + COUCHDB_PORT + "/";

    public static void boot() {
        Robolectric.setupContentProvider(InitializationProvider.class, "norravio.android.dada.androidx-startup");
        try {
            CouchDbServer.start(COUCHDB_PORT, COUCHDB_PORT + 1);
            BackendServer.start(BACKEND_PORT, COUCHDB_URL);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A SIM with this number; the user lets the app read it. */
    public static void insertSim(String number) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number(number);
        shadowOf(telephony).setSimOperator("46000");
    }

    /** Runs the main looper until the condition holds (work on other threads included), 15 s at most. */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
