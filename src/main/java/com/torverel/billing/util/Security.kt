package com.torverel.billing.util

import android.util.Base64
import java.io.IOException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Checks Play purchase signatures: the store signs each purchase's JSON with the app's private
 * key (SHA1withRSA), and the app holds the matching public key.
 */
object Security {

    /**
     * True only when signature is a valid signature of signedData under base64PublicKey (a base64
     * X.509 RSA public key). An empty key, data or signature gives false. Throws IOException when
     * the key cannot be read.
     */
    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) {
            return false
        }
        val key = generatePublicKey(base64PublicKey)
        val signatureBytes = try {
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return false
        }
        val verifier = Signature.getInstance("SHA1withRSA")
        verifier.initVerify(key)
        verifier.update(signedData.toByteArray())
        return try {
            verifier.verify(signatureBytes)
        } catch (e: java.security.SignatureException) {
            false
        }
    }

    @Throws(IOException::class)
    private fun generatePublicKey(base64PublicKey: String): PublicKey {
        try {
            val decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT)
            return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: IllegalArgumentException) {
            throw IOException("Invalid public key", e)
        } catch (e: InvalidKeySpecException) {
            throw IOException("Invalid public key", e)
        }
    }
}
