/*
 * Compares PluginDispatcher instances of different kind numbers with Tink's own global registries.
 * It covers key and parameter serialization for AES-SIV, AES-CMAC and HMAC, the MAC and
 * deterministic-AEAD primitives built from those keys, and the errors for rejected keys or FIPS
 * mode. A second test checks which extractors and constructors a few kinds yield. The registries
 * are process-wide, so registrations made here persist for later tests.
 */
package app.dispatch;

import static app.runtime.NativeUtilsTest.*;
import static org.junit.Assert.*;

import com.google.crypto.tink.*;
import com.google.crypto.tink.daead.*;
import com.google.crypto.tink.internal.*;
import com.google.crypto.tink.mac.*;
import com.google.crypto.tink.util.SecretBytes;
import java.nio.ByteBuffer;
import java.util.List;
import org.junit.Test;

public class LibraryKindsTest {
    /**
     * Grants access to secret key bytes, which serializing and parsing full keys require.
     */
    static final SecretKeyAccess A = InsecureSecretKeyAccess.get();
    static final MutableSerializationRegistry REG = MutableSerializationRegistry.globalInstance();
    static final MutablePrimitiveRegistry PR = MutablePrimitiveRegistry.globalInstance();
    static final byte[] MSG = "hello".getBytes();

    static PluginDispatcher p(int kind) { return new PluginDispatcher(kind); }

    /**
     * Lists a serialization's fields so that two serializations, key bytes included, can be
     * compared with assertEquals.
     */
    static List<?> d(ProtoKeySerialization s) {
        return List.of(s.getTypeUrl(), s.getOutputPrefixType(), s.getIdRequirementOrNull(), s.getKeyMaterialType(), s.getValue());
    }

    /** Tink's serializations parse back equal, ours are Tink's, our MACs Tink's. */
    static ProtoKeySerialization check(Parameters params, int ser, int parse, int pser, int pparse, int... macKinds) throws Exception {
        Key key = KeysetHandle.generateNew(params).getPrimary().getKey();
        var tink = REG.serializeKey(key, A);
        // The parse kind must turn Tink's bytes back into an equal key, and the ser kind must
        // write exactly Tink's fields.
        assertTrue(p(parse).parseKey(tink, A).equalsKey(key));
        assertEquals(d(tink), d(p(ser).serializeKey(key, A)));
        var tp = REG.serializeParameters(params);
        var ours = p(pser).serializeParameters(params);
        // This makes three checks at once: pparse reads Tink's parameter bytes back, Tink reads
        // ours back, and our bytes equal Tink's.
        assertEquals(List.of(params, params, tp.getValue()), List.of(p(pparse).parseParameters(tp), REG.parseParameters(ours), ours.getValue()));
        for (int k : macKinds) {
            byte[] tag = PR.getPrimitive(key, Mac.class).computeMac(MSG);
            // Only kind 19 builds its primitive from a LegacyProtoKey wrapping the serialization;
            // every other kind gets the parsed key.
            Object m = p(k).constructPrimitive(k == 19 ? new LegacyProtoKey(tink, A) : key);
            // A chunked MAC gets the whole message in one update, so its tag must equal Tink's
            // one-shot tag.
            ChunkedMacComputation c = m instanceof ChunkedMac ? ((ChunkedMac) m).createComputation() : null;
            if (c != null) c.update(ByteBuffer.wrap(MSG));
            assertArrayEquals(tag, c != null ? c.computeMac() : ((Mac) m).computeMac(MSG));
        }
        return tink;
    }

    @Test
    public void keyFormatsAndPrimitivesMatchTink() throws Exception {
        // Both configs are registered first so the global registries can serialize, parse and
        // build these key types.
        MacConfig.register();
        DeterministicAeadConfig.register();
        var sivS = check(PredefinedDeterministicAeadParameters.AES256_SIV, 10, 11, 8, 9);
        Key siv = REG.parseKey(sivS, A);
        byte[] ct = PR.getPrimitive(siv, DeterministicAead.class).encryptDeterministically(MSG, MSG);
        // Deterministic encryption makes ciphertexts directly comparable. Kind 6 is given the key
        // and kind 7 the legacy wrapper of its serialization.
        assertArrayEquals(ct, ((DeterministicAead) p(6).constructPrimitive(siv)).encryptDeterministically(MSG, MSG));
        assertArrayEquals(ct, ((DeterministicAead) p(7).constructPrimitive(new LegacyProtoKey(sivS, A))).encryptDeterministically(MSG, MSG));
        // For CMAC, 23, 24, 21 and 22 are the ser, parse, pser and pparse kinds, and 15 and 16 are
        // checked as MACs.
        Key cmac = REG.parseKey(check(AesCmacParameters.builder().setKeySizeBytes(32).setTagSizeBytes(16).setVariant(AesCmacParameters.Variant.CRUNCHY).build(), 23, 24, 21, 22, 15, 16), A);
        var hmacS = check(HmacParameters.builder().setKeySizeBytes(32).setTagSizeBytes(32)
            .setHashType(HmacParameters.HashType.SHA512).setVariant(HmacParameters.Variant.LEGACY).build(), 19, 20, 19, 20, 17, 18, 19);
        Key hmac = REG.parseKey(hmacS, A);

        // As the expected strings show, err renders a failure as class name and message. The SIV
        // parse kind must reject the HMAC serialization on its type URL.
        assertEquals("IllegalArgumentException: Wrong type URL in call to AesSivParameters.parseParameters", err(() -> p(11).parseKey(hmacS, A)));
        // This is the SIV key with its proto version set to 1, which Tink and kind 11 must reject
        // with the same error.
        var v1 = ProtoKeySerialization.create(sivS.getTypeUrl(), com.google.crypto.tink.proto.AesSivKey.parseFrom(sivS.getValue())
            .toBuilder().setVersion(1).build().toByteString(), sivS.getKeyMaterialType(), sivS.getOutputPrefixType(), sivS.getIdRequirementOrNull());
        assertEquals(err(() -> REG.parseKey(v1, A)), err(() -> p(11).parseKey(v1, A)));
        // Whatever Tink's primitive registry does with these key sizes, kinds 6 and 15 must do the
        // same; the two results are compared as one joined string.
        Key siv32 = AesSivKey.builder().setParameters(AesSivParameters.builder().setKeySizeBytes(32).build()).setKeyBytes(SecretBytes.randomBytes(32)).build();
        Key cmac16 = AesCmacKey.builder().setParameters(AesCmacParameters.builder().setKeySizeBytes(16).setTagSizeBytes(16).build())
            .setAesKeyBytes(SecretBytes.randomBytes(16)).build();
        assertEquals(err(() -> PR.getPrimitive(siv32, DeterministicAead.class)) + err(() -> PR.getPrimitive(cmac16, Mac.class)),
            err(() -> p(6).constructPrimitive(siv32)) + err(() -> p(15).constructPrimitive(cmac16)));
        // The finally turns FIPS mode off even when an assertion fails, so the mode cannot leak
        // into other tests.
        fips(true);
        try {
            assertEquals("GeneralSecurityException: Cannot use AES-CMAC in FIPS-mode.", err(() -> p(15).constructPrimitive(cmac)));
            assertEquals("GeneralSecurityException: Can not use HMAC in FIPS-mode, as BoringCrypto module is not available.",
                err(() -> p(17).constructPrimitive(hmac)));
        } finally {
            fips(false);
        }
    }

    @Test
    public void extractorKinds() throws Exception {
        var first = p(5).createExtractors();
        // Each call must return a fresh extractor array rather than a cached instance.
        assertTrue(first.length == 1 && first[0] instanceof D0.a_2 && p(5).createExtractors()[0] != first[0]);
        assertTrue(p(14).createExtractors()[0] instanceof H0.d_2 && p(0).createExtractors()[0] instanceof I0.b_2);
        // Kind 0 yields no constructor, whereas kind 1 fails to load one.
        assertNull(p(0).getConstructor());
        assertThrows(ClassNotFoundException.class, () -> p(1).getConstructor());
    }
}
