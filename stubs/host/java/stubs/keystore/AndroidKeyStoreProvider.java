// Stand-in for the device's "AndroidKeyStore" JCA provider, which Robolectric does not have.
// security-crypto's MasterKey and Tink's Android keystore client (behind EncryptedSharedPreferences)
// use its KeyStore and its AES KeyGenerator. Keys are plain in-memory AES SecretKeySpecs, so the
// JDK's own "AES/GCM/NoPadding" cipher can use them.
package stubs.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * JCA provider named "AndroidKeyStore" with a KeyStore ("AndroidKeyStore") holding secret keys in
 * memory and an AES KeyGenerator that stores each generated key under the alias of its
 * KeyGenParameterSpec. Each provider instance has its own, initially empty, key store.
 */
public class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    //<editor-fold desc="Variables">
    private final Map<String, SecretKey> mKeys = new ConcurrentHashMap<>();
    private final Map<String, Date> mCreationDates = new ConcurrentHashMap<>();
    //</editor-fold>

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the device key store");
        putService(new Service(this, "KeyStore", NAME, InMemoryKeyStoreSpi.class.getName(),
                null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new InMemoryKeyStoreSpi(AndroidKeyStoreProvider.this);
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesKeyGeneratorSpi.class.getName(),
                null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new AesKeyGeneratorSpi(AndroidKeyStoreProvider.this);
            }
        });
    }

    private void storeKey(String alias, SecretKey key) {
        mKeys.put(alias, key);
        mCreationDates.put(alias, new Date());
    }

    //<editor-fold desc="KeyStore">
    /**
     * The key store view of the provider's keys. load(null) is all the loading there is.
     */
    public static class InMemoryKeyStoreSpi extends KeyStoreSpi {

        private final AndroidKeyStoreProvider mProvider;

        InMemoryKeyStoreSpi(AndroidKeyStoreProvider provider) {
            mProvider = provider;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return mProvider.mKeys.get(alias);
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            SecretKey key = mProvider.mKeys.get(alias);
            return key == null ? null : new KeyStore.SecretKeyEntry(key);
        }

        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry,
                KeyStore.ProtectionParameter protParam) throws KeyStoreException {
            if (!(entry instanceof KeyStore.SecretKeyEntry)) {
                throw new KeyStoreException("Only secret keys are kept: " + entry);
            }
            mProvider.storeKey(alias, ((KeyStore.SecretKeyEntry) entry).getSecretKey());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (!(key instanceof SecretKey)) {
                throw new KeyStoreException("Only secret keys are kept: " + key);
            }
            mProvider.storeKey(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert)
                throws KeyStoreException {
            throw new KeyStoreException("Certificates are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            mProvider.mKeys.remove(alias);
            mProvider.mCreationDates.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(mProvider.mKeys.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return mProvider.mKeys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return mProvider.mKeys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return mProvider.mKeys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return mProvider.mCreationDates.get(alias);
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // Nothing to read: the keys live in the provider for as long as it is registered.
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            // Nothing to write, as on a device.
        }
    }
    //</editor-fold>

    //<editor-fold desc="KeyGenerator">
    /**
     * AES key generator. init(KeyGenParameterSpec) names the alias and size; generateKey stores the
     * new key under that alias and returns it.
     */
    public static class AesKeyGeneratorSpi extends KeyGeneratorSpi {

        private final AndroidKeyStoreProvider mProvider;
        private SecureRandom mRandom = new SecureRandom();
        private String mAlias;
        private int mKeySizeBits = 128;

        AesKeyGeneratorSpi(AndroidKeyStoreProvider provider) {
            mProvider = provider;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException(
                    "A KeyGenParameterSpec naming the alias is required");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException(
                    "A KeyGenParameterSpec naming the alias is required");
        }

        /**
         * Reads getKeystoreAlias() and getKeySize() of android.security.keystore.KeyGenParameterSpec.
         * They are called by name because the spec's class may come from another class loader
         * (Robolectric's sandbox) than this provider.
         */
        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (params == null || !params.getClass().getName()
                    .equals("android.security.keystore.KeyGenParameterSpec")) {
                throw new InvalidAlgorithmParameterException(
                        "KeyGenParameterSpec required, got " + params);
            }
            try {
                Method getAlias = params.getClass().getMethod("getKeystoreAlias");
                Method getKeySize = params.getClass().getMethod("getKeySize");
                mAlias = (String) getAlias.invoke(params);
                int keySize = (Integer) getKeySize.invoke(params);
                // -1 means unset; AES keys then default to 128 bits.
                mKeySizeBits = keySize > 0 ? keySize : 128;
            } catch (ReflectiveOperationException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
            if (random != null) {
                mRandom = random;
            }
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (mAlias == null) {
                throw new IllegalStateException("Not initialised with a KeyGenParameterSpec");
            }
            byte[] keyBytes = new byte[mKeySizeBits / 8];
            mRandom.nextBytes(keyBytes);
            SecretKey key = new SecretKeySpec(keyBytes, "AES");
            mProvider.storeKey(mAlias, key);
            return key;
        }
    }
    //</editor-fold>
}
