/*
 * Stands in for the platform keystore under the provider name AndroidKeyStore. The JCA looks up
 * the class names registered below and creates a Store for KeyStore requests and a Generator for
 * AES KeyGenerator requests. Both work on one in-memory map of keys by alias held by this object,
 * so a key generated for a spec's alias can be read back through the KeyStore by that alias within
 * the same process. install must run before the first lookup under that name.
 */
package com.ixlatix.storagesmartentry

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Robolectric has no Android Keystore: for the tests, a provider under its name that keeps
 * generated AES keys in memory by alias, so that the app's CredentialHelper runs its real path.
 */
object TestAndroidKeyStore : Provider("AndroidKeyStore", 1.0, "in-memory Android Keystore for tests") {
    /**
     * Provider is serializable, and returning the object keeps a deserialized copy from becoming a
     * second provider with its own empty key map.
     */
    private fun readResolve(): Any = TestAndroidKeyStore
    /**
     * Shared by every Store and Generator the JCA creates. Keys live only as long as the process
     * and are never written anywhere.
     */
    private val storedKeys = HashMap<String, Key>()

    /**
     * The JCA creates these nested classes by name, through their no-argument constructors, when a
     * KeyStore or an AES KeyGenerator is requested from this provider.
     */
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    /**
     * Checks by provider name, so repeated calls across tests register it once. addProvider places
     * it last in the preference order.
     */
    fun install() {
        if (Security.getProvider(name) == null) Security.addProvider(this)
    }

    class Store : KeyStoreSpi() {
        /**
         * The password is ignored. An alias that was never generated or set gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = storedKeys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        /**
         * Only this overload stores anything. Raw key bytes and certificate entries throw, and
         * certificate queries answer null or false.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { storedKeys[alias] = key }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { storedKeys.remove(alias) }
        /**
         * Copies the aliases to a list first, so the enumeration does not see keys added or
         * removed afterwards.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(storedKeys.keys.toList())
        override fun engineContainsAlias(alias: String) = storedKeys.containsKey(alias)
        override fun engineSize() = storedKeys.size
        override fun engineIsKeyEntry(alias: String) = storedKeys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        /**
         * Loading and storing do nothing, so the usual load(null) call before reading keys
         * succeeds.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class Generator : KeyGeneratorSpi() {
        private var alias = ""
        override fun engineInit(random: SecureRandom?) {}
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        /**
         * Requires a KeyGenParameterSpec; any other spec fails the cast. The other init overloads
         * leave the alias as it was.
         */
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        /**
         * Makes a 256-bit AES key with the JDK's SunJCE provider. It stores the key under the
         * alias from the last spec init, replacing any key already there.
         */
        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES", "SunJCE").apply { init(256) }.generateKey().also { storedKeys[alias] = it }
    }
}
