package com.fenreren.hollow

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import android.security.keystore.StrongBoxUnavailableException
import android.util.Log
import java.security.KeyStore
import java.util.Collections
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory

object HollowHwKey {

    private const val TAG = "HOLLOW-HWKEY"
    private const val STORE = "AndroidKeyStore"

    /** what the key came to. */
    private const val REFUSED = 0
    private const val TEE = 1
    private const val STRONGBOX = 2

    fun register() {
        try {
            // if the library or native call fails, we only log it and go on.
            System.loadLibrary("hollow_core")
            nativeRegister()
        } catch (e: Throwable) {
            Log.w(TAG, "hardware key unavailable: ${e.javaClass.simpleName}")
        }
    }

    @JvmStatic private external fun nativeRegister()

    /**
     * make the key, or say what we got.
     * we try strongbox first. if the phone lets us have it, ok; if not,
     * we fall back to tee and we SAY so by value
     * (read back the hardware tag).
     *
     * returns one of the constants.
     * fail and software-only collapse to REFUSED and we do not keep the key.
     */
    @JvmStatic
    fun create(alias: String): Int {
        return runCatching {
            // make a fresh one. if there was an old one, take it out, so a second run says true truth.
            delete(alias)

            val keySecret = try {
                generate(alias, withStrongBox = true)
            } catch (e: StrongBoxUnavailableException) {
                // strongbox is not on this phone. go to tee, and say so.
                generate(alias, withStrongBox = false)
            }

            // level comes from the key's own info, not from what we asked for, so a silent
            // fallback still shows up.
            val level = levelOf(keySecret)
            if (level == REFUSED) {
                // a software-only key is no hardware key - take it out.
                delete(alias)
            }
            Log.i(
                TAG,
                "key made, level=${
                    when (level) {
                        TEE -> "tee"
                        STRONGBOX -> "strongbox"
                        else -> "software (refused)"
                    }
                }"
            )
            level
        }.onFailure {
            Log.w(TAG, "key not made: ${it.javaClass.simpleName}")
            // any throw after generate would leave a key we did not rate; take it out too.
            delete(alias)
        }.getOrElse { REFUSED }
    }

    private fun generate(alias: String, withStrongBox: Boolean): SecretKey {
        val builder = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_SIGN
        )
            .setKeySize(256)
        // strongbox can only be asked for where the platform has it.
        if (withStrongBox && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder.setIsStrongBoxBacked(true)
        }
        val spec = builder.build()
        val gen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, STORE)
        gen.init(spec)
        return gen.generateKey()
    }

    /**
     * mac of the input under our hardware key.
     * null when there is no such key or it did not answer.
     */
    @JvmStatic
    fun apply(alias: String, input: ByteArray): ByteArray? = runCatching {
        // a missing alias returns null straight out of apply, without the warning log.
        val key = (keyStore().getKey(alias, null) as? SecretKey) ?: return null
        val mac = Mac.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256)
        mac.init(key)
        mac.doFinal(input)
    }.onFailure {
        Log.w(TAG, "key did not answer: ${it.javaClass.simpleName}")
    }.getOrNull()

    @JvmStatic
    fun exists(alias: String): Int = runCatching {
        // 1 present, 0 absent, -1 when the keystore itself failed.
        if (keyStore().containsAlias(alias)) 1 else 0
    }.onFailure {
        Log.w(TAG, "keystore did not answer: ${it.javaClass.simpleName}")
    }.getOrDefault(-1)

    @JvmStatic
    fun delete(alias: String) {
        // failures are swallowed, so deleting an absent alias is quiet.
        runCatching { keyStore().deleteEntry(alias) }
    }

    @JvmStatic
    fun list(prefix: String): Array<String>? = runCatching {
        // null means the keystore failed; an empty array means nothing matched the prefix.
        Collections.list(keyStore().aliases())
            .filter { it.startsWith(prefix) }
            .toTypedArray()
    }.onFailure {
        Log.w(TAG, "keystore did not list: ${it.javaClass.simpleName}")
    }.getOrNull()

    /**
     * what it answers by, real. we take the tag off the key, and say that back - 0 not, 1 tee, 2 strongbox.
     */
    private fun levelOf(key: SecretKey): Int {
        val factory = SecretKeyFactory.getInstance(key.algorithm, STORE)
        val info = factory.getKeySpec(key, KeyInfo::class.java) as KeyInfo
        // below S we can only ask "inside secure hardware", so a strongbox key there reads back as
        // TEE.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            when (info.securityLevel) {
                KeyProperties.SECURITY_LEVEL_STRONGBOX -> STRONGBOX
                KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT -> TEE
                else -> REFUSED
            }
        } else {
            if (info.isInsideSecureHardware) TEE else REFUSED
        }
    }

    private fun keyStore(): KeyStore = KeyStore.getInstance(STORE).apply { load(null) }
}
