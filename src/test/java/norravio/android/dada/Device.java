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

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import norravio.android.dada.document.UserDatabase;
import norravio.android.dada.manager.SubjectManager;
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
        newProcess(SubjectManager.class, "instance");
        newProcess(UserDatabase.class, "instance");
        Robolectric.setupContentProvider(InitializationProvider.class, "norravio.android.dada.androidx-startup");
        startServers();
    }

    /** The backend and CouchDB stand-ins (each started once). */
    public static void startServers() {
        try {
            CouchDbServer.start(COUCHDB_PORT, COUCHDB_PORT + 1);
            BackendServer.start(BACKEND_PORT, COUCHDB_URL);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each test is a new start of the app's process: singletons built by the last one go. */
    private static void newProcess(Class<?> type, String field) {
        try {
            java.lang.reflect.Field singleton = type.getDeclaredField(field);
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int phones;

    /** A phone number no test has used yet. */
    public static String newPhoneNumber() {
        return String.format("137%08d", ++phones);
    }

    /** A SIM with this number; the user lets the app read it. */
    public static void insertSim(String number) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number(number);
        shadowOf(telephony).setSimOperator("46000");
    }

    /**
     * Runs the main looper until the condition holds, 15 s at most: the app's clock moves on with real time, so
     * delayed work runs too, and work on other threads finishes meanwhile.
     */
    public static void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 20);
    }

    /** As above, with the app's clock moving on clockStepMillis for each 20 ms of real time. */
    public static void waitUntil(BooleanSupplier condition, long clockStepMillis) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper(clockStepMillis, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
