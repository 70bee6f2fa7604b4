// Stand-in for the AndroidKeyStore provider (secure key hardware): an in-memory store of HmacSHA256 keys.
package host;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public final class FakeKeyStore extends Provider {
    /** Whether the device has StrongBox; without it a StrongBox request throws. */
    public static volatile boolean strongBox;
    /** Whether keys come out software-only whatever was asked (the "refused" path). */
    public static volatile boolean softwareOnly;
    static final Map<String, HwKey> keys = new ConcurrentHashMap<>();

    public FakeKeyStore() {
        super("AndroidKeyStore", "1.0", "in-memory AndroidKeyStore stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.HmacSHA256", Generator.class.getName());
        put("SecretKeyFactory.HmacSHA256", Factory.class.getName());
    }

    /** Empties the store, sets the device's hardware and puts the provider first. */
    public static void install(boolean hasStrongBox, boolean keysSoftwareOnly) {
        keys.clear();
        strongBox = hasStrongBox;
        softwareOnly = keysSoftwareOnly;
        // A provider left by an earlier sandbox has another class loader: replace it.
        Security.removeProvider("AndroidKeyStore");
        Security.insertProviderAt(new FakeKeyStore(), 1);
    }

    /** A stored key with the security level it was made at. */
    public static final class HwKey extends SecretKeySpec {
        public final String alias;
        public final int level;
        public final int purposes;

        HwKey(byte[] bytes, String alias, int level, int purposes) {
            // These keys keep readable bytes, so getEncoded returns them. The real AndroidKeyStore
            // keeps key material inside the keystore, and its keys return null from getEncoded.
            super(bytes, KeyProperties.KEY_ALGORITHM_HMAC_SHA256);
            this.alias = alias;
            this.level = level;
            this.purposes = purposes;
        }
    }

    public static final class Generator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
            if (random != null) this.random = random;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (spec.isStrongBoxBacked() && !strongBox) throw new StrongBoxUnavailableException("no StrongBox");
            int level = softwareOnly ? KeyProperties.SECURITY_LEVEL_SOFTWARE
                    : spec.isStrongBoxBacked() ? KeyProperties.SECURITY_LEVEL_STRONGBOX
                    : KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT;
            byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 256) / 8];
            random.nextBytes(bytes);
            HwKey key = new HwKey(bytes, spec.getKeystoreAlias(), level, spec.getPurposes());
            keys.put(key.alias, key);
            return key;
        }
    }

    public static final class Factory extends SecretKeyFactorySpi {
        @Override
        protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) {
            // The requested spec class is ignored and a KeyInfo is always returned. The real
            // AndroidKeyStore factory throws InvalidKeySpecException for any spec class other than
            // KeyInfo.
            HwKey k = (HwKey) key;
            return new KeyInfo(k.alias, k.level > 0, KeyProperties.ORIGIN_GENERATED, k.getEncoded().length * 8,
                    null, null, null, k.purposes, new String[0], new String[0], new String[0], new String[0],
                    false, 0, 0, false, false, false, false, false, false, k.level, -1);
        }

        @Override
        protected SecretKey engineGenerateSecret(KeySpec keySpec) {
            throw new UnsupportedOperationException("keys are only generated");
        }

        @Override
        protected SecretKey engineTranslateKey(SecretKey key) {
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return keys.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(keys.keySet());
        }

        @Override
        public int engineSize() {
            return keys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        // Certificates and import are not part of the stand-in.
        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are only generated");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are only generated");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("no certificates");
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("in memory only");
        }
    }
}
