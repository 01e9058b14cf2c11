package com.edu.samaj.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.util.Base64
import android.util.Log

import java.nio.charset.StandardCharsets
import java.security.MessageDigest

/**
 * Computes the 11-character hash that an SMS must end with for the SMS Retriever API to hand it
 * to this app. The hash depends on the package name and the signing certificate, so a debug and a
 * release build have different ones.
 */
class AppSignatureHelper(context: Context) : ContextWrapper(context) {

    private val TAG = AppSignatureHelper::class.java.simpleName
    private val HASH_TYPE = "SHA-256"
    private val NUM_HASHED_BYTES = 9
    private val NUM_BASE64_CHAR = 11

    /**
     * Returns one hash for each signature of this package, and logs each one so it can be read
     * from logcat and given to the server that sends the OTP.
     */
    @Suppress("DEPRECATION")
    fun getAppSignatures(): ArrayList<String> {
        val appCodes = ArrayList<String>()
        val appPackageName = packageName
        val signatures = packageManager.getPackageInfo(
            appPackageName,
            PackageManager.GET_SIGNATURES
        ).signatures
        if (signatures != null) {
            for (signature in signatures) {
                val hash = hash(appPackageName, signature.toCharsString())
                appCodes.add(hash)
                Log.d(TAG, "Package: $appPackageName -- Hash: $hash")
            }
        }
        return appCodes
    }

    /**
     * SHA-256 of "packageName signature", cut to its first 9 bytes, Base64 encoded without padding
     * or line breaks and cut to 11 characters.
     */
    private fun hash(packageName: String, signature: String): String {
        val appInfo = "$packageName $signature"
        val messageDigest = MessageDigest.getInstance(HASH_TYPE)
        messageDigest.update(appInfo.toByteArray(StandardCharsets.UTF_8))
        val hashSignature = messageDigest.digest().copyOfRange(0, NUM_HASHED_BYTES)
        val base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING or Base64.NO_WRAP)
        return base64Hash.substring(0, NUM_BASE64_CHAR)
    }
}
