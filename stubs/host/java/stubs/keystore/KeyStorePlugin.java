// Host-side stand-in for the device: registers the "AndroidKeyStore" JCA provider that Robolectric
// lacks, before the Application is created (listed in
// META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin).
package stubs.keystore;

import java.security.Security;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Gives every Robolectric application start a fresh, empty AndroidKeyStore, as its app data is
 * fresh too: keys left from an earlier test would not match that test's stored key sets.
 */
public class KeyStorePlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
    }
}
