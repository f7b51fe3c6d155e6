// Host-side stand-in for what a device does before Application.onCreate: the content providers
// FirebaseInitProvider (Firebase) and androidx.startup's WorkManagerInitializer (WorkManager) run
// first there, but Robolectric installs no content provider. A shadow of the app's own App (final
// in Kotlin), named with the instrumented package in src/test/resources/robolectric.properties.
package stubs.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.FirebaseApp;
import com.karumi.dexter.Dexter;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.files.FileProvider;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A ShadowApplication, as Robolectric expects of an application's shadow, that runs the app's
 * Application.onCreate with Firebase and WorkManager set up first, as on a device.
 */
@Implements(App.class)
public class HostApp extends ShadowApplication {

    @RealObject private App app;

    @Implementation
    public void onCreate() {
        startAsNewProcess();
        initializeFirebase();
        initializeWorkManager();
        reflector(AppReflector.class, app).onCreate();
    }

    /**
     * Static state that a device's new process starts without, but that the test JVM keeps from an
     * earlier test's app: the permission helper's pending request, the app's FileProvider and the
     * snackbar queue (an earlier test's snackbar would hold back this test's ones).
     */
    private void startAsNewProcess() {
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(app.getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }

    /**
     * Default FirebaseApp from the google_* string resources, as FirebaseInitProvider does. An app
     * left from an earlier test in this JVM is dropped first: it holds that test's context.
     */
    private void initializeFirebase() {
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
    }

    /**
     * WorkManager bound to this application, with its bookkeeping on the calling thread and its
     * database in memory (the form Room allows on the main thread). Workers are really run:
     * the greedy in-process scheduler starts them (after their initial delay, which passes when
     * the main looper is idled that far, and once their constraints are met); a CoroutineWorker's
     * doWork runs on its coroutine dispatcher. A fresh instance replaces any from an earlier test
     * in this JVM, which WorkManager.initialize would refuse to do.
     */
    private void initializeWorkManager() {
        // The device's package manager names the main process after the package when the manifest
        // names none; without it WorkManager takes this for a secondary process and runs no work.
        app.getApplicationInfo().processName = app.getPackageName();
        Executor direct = Runnable::run;
        Configuration configuration = new Configuration.Builder()
                .setExecutor(direct)
                .setTaskExecutor(direct)
                .build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    @ForType(App.class)
    interface AppReflector {
        @Direct
        void onCreate();
    }
}
