/*
 * Checks HollowHwKey over FakeKeyStore. create answers the security level reached: 2 with
 * StrongBox, 1 without, and 0 when the key comes out software-only and is removed. exists, list
 * and delete act on aliases. apply returns an HMAC-SHA256 of its input under the stored key, or
 * null for an unknown alias.
 */
package com.fenreren.hollow;

import static org.junit.Assert.*;

import host.FakeKeyStore;
import java.security.Key;
import java.security.KeyStore;
import java.security.Security;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HollowHwKeyTest {
    @Test
    public void strongBoxKeyMacsItsInput() throws Exception {
        FakeKeyStore.install(true, false);
        assertEquals(2, HollowHwKey.create("hollow.a"));
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        // The fake store exposes the key bytes, so the HMAC can be computed independently and
        // compared.
        Key key = store.getKey("hollow.a", null);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getEncoded(), "HmacSHA256"));
        assertArrayEquals(mac.doFinal(new byte[] {1, 2}), HollowHwKey.apply("hollow.a", new byte[] {1, 2}));
    }

    @Test
    public void levelsAndStoreCalls() {
        FakeKeyStore.install(false, false);
        assertEquals(1, HollowHwKey.create("hollow.tee"));
        assertEquals(1, HollowHwKey.exists("hollow.tee"));
        // list filters aliases by prefix.
        assertArrayEquals(new String[] {"hollow.tee"}, HollowHwKey.list("hollow."));
        assertEquals(0, HollowHwKey.list("other.").length);
        assertNull(HollowHwKey.apply("hollow.none", new byte[1]));
        // Deleting a missing alias does not throw.
        HollowHwKey.delete("hollow.none");
        HollowHwKey.delete("hollow.tee");
        assertEquals(0, HollowHwKey.exists("hollow.tee"));
        // A software-only key is refused and removed.
        FakeKeyStore.install(true, true);
        assertEquals(0, HollowHwKey.create("hollow.sw"));
        assertEquals(0, HollowHwKey.exists("hollow.sw"));
        // Without a keystore at all.
        Security.removeProvider("AndroidKeyStore");
        assertEquals(-1, HollowHwKey.exists("hollow.sw"));
        assertNull(HollowHwKey.list("hollow."));
    }
}
